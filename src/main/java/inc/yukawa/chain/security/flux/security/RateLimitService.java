package inc.yukawa.chain.security.flux.security;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bucket of tokens per key, full again once refillDuration has passed since its first use.
 */
public class RateLimitService {
    private final long tokens;
    private final long refillNanos;
    // per key: the start of its period and the tries in it
    private final Map<String, long[]> buckets = new ConcurrentHashMap<>();

    public RateLimitService(long tokens, Duration refillDuration) {
        this.tokens = tokens;
        this.refillNanos = refillDuration.toNanos();
    }

    public boolean tryConsume(String key) {
        long now = System.nanoTime();
        long[] bucket = buckets.compute(key, (k, b) -> b == null || now - b[0] >= refillNanos
                ? new long[]{now, 1} : new long[]{b[0], b[1] + 1});
        return bucket[1] <= tokens;
    }
}
