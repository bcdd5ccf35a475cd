/*
 * Registers the auth rate-limit service unless the noRateLimit profile is active.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.security.flux.security.RateLimitService;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("!noRateLimit")
public class RateLimitConfig {
    /**
     * Defaults are 5 tokens and a refill duration of 30 seconds, parsed from the ISO-8601 value
     * PT30S.
     */
    @Bean("authRateLimitService")
    public RateLimitService authRateLimitService(
            @Value("${chain.rateLimit.auth.tokens:5}") long tokens,
            @Value("${chain.rateLimit.auth.refillDuration:PT30S}") Duration refillDuration
    ) {
        return new RateLimitService(tokens, refillDuration);
    }
}
