package inc.yukawa.chain.base.mono.dao;

import reactor.core.publisher.Mono;

/**
 * Writes one value under its key and emits it once stored.
 */
public interface MonoWriteDao<K, V> {
    Mono<V> put(K key, V value);
}
