package inc.yukawa.chain.security.flux.rest;

import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.service.AccountService;

import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;

@RestController
@RequestMapping("/account")
@Profile({"token-auth-aspect", "all-aspects", "default"})
public class AccountFluxController {
    private final AccountService accountService;

    public AccountFluxController(AccountService accountService) {
        this.accountService = accountService;
    }

    @PostMapping("/create")
    public Mono<Account> create(@RequestBody Account account) {
        return accountService.create(account);
    }

    @GetMapping("/load/{username}")
    public Mono<Account> load(@PathVariable String username) {
        return accountService.load(username)
                .switchIfEmpty(Mono.error(() -> new ResponseStatusException(HttpStatus.NOT_FOUND)));
    }
}
