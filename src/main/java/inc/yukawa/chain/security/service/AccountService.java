package inc.yukawa.chain.security.service;

import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.kafka.dao.AccountRepository2;

import org.springframework.security.crypto.password.PasswordEncoder;

import reactor.core.publisher.Mono;

public class AccountService {
    private final AccountRepository2 repository;
    private final PasswordEncoder encoder;

    public AccountService(AccountRepository2 repository, PasswordEncoder encoder) {
        this.repository = repository;
        this.encoder = encoder;
    }

    /**
     * Stores the account under its username, with its password encoded.
     */
    public Mono<Account> create(Account account) {
        account.setPassword(encoder.encode(account.getPassword()));
        return repository.put(account.getUsername(), account);
    }

    public Mono<Account> load(String username) {
        return repository.load(username);
    }
}
