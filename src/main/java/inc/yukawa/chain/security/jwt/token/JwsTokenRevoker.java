package inc.yukawa.chain.security.jwt.token;

import reactor.core.publisher.Mono;

public interface JwsTokenRevoker {
    Mono<Boolean> isRevoked(String tokenId);
}
