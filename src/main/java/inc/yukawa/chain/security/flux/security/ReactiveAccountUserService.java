package inc.yukawa.chain.security.flux.security;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.security.domain.Account;

import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

import reactor.core.publisher.Mono;

/**
 * User details from the stored accounts; the authorities are the account's roles.
 */
public class ReactiveAccountUserService implements ReactiveUserDetailsService {
    private final MonoLoadDao<String, Account> loadDao;

    public ReactiveAccountUserService(MonoLoadDao<String, Account> loadDao) {
        this.loadDao = loadDao;
    }

    @Override
    public Mono<UserDetails> findByUsername(String username) {
        return loadDao.load(username).map(account -> User.withUsername(account.getUsername())
                .password(account.getPassword())
                .authorities(account.getRoles().toArray(new String[0]))
                .build());
    }
}
