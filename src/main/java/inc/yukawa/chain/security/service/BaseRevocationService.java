/*
 * Stores revoked token ids through a write DAO and answers revocation checks through a separate
 * load DAO. A token counts as revoked as soon as any value is stored under its id.
 */
package inc.yukawa.chain.security.service;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.security.jwt.token.JwsTokenRevoker;

import reactor.core.publisher.Mono;

/**
 * Keeps the ids of revoked tokens, each with the subject of its token.
 */
public class BaseRevocationService implements JwsTokenRevoker {
    private final MonoWriteDao<String, String> writeDao;
    private final MonoLoadDao<String, String> loadDao;

    public BaseRevocationService(MonoWriteDao<String, String> writeDao, MonoLoadDao<String, String> loadDao) {
        this.writeDao = writeDao;
        this.loadDao = loadDao;
    }

    public Mono<Void> revoke(String tokenId, String subject) {
        return writeDao.put(tokenId, subject).then();
    }

    @Override
    public Mono<Boolean> isRevoked(String tokenId) {
        // An empty load means not revoked. The stored subject is never compared, only its
        // presence.
        return loadDao.load(tokenId).hasElement();
    }
}
