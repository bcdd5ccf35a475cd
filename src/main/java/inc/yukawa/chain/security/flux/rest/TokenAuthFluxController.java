package inc.yukawa.chain.security.flux.rest;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.security.flux.security.RateLimitService;
import inc.yukawa.chain.security.service.BaseRevocationService;
import inc.yukawa.chain.security.service.OrgTokenAuthService;

import io.jsonwebtoken.Claims;

import java.time.Instant;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * The OAuth2 password flow: form login, refresh and logout. Logins are rate limited per username
 * when authRateLimitService exists, and write an access event when security.AccessEventWriteDao does.
 */
@RestController
@Profile({"token-auth-aspect", "all-aspects", "default"})
public class TokenAuthFluxController {
    private final OrgTokenAuthService authService;
    private final BaseRevocationService revocationService;

    @Autowired(required = false)
    @Qualifier("authRateLimitService")
    private RateLimitService rateLimitService;

    @Autowired(required = false)
    @Qualifier("security.AccessEventWriteDao")
    private MonoWriteDao<String, Instant> accessEventDao;

    public TokenAuthFluxController(OrgTokenAuthService authService, BaseRevocationService revocationService) {
        this.authService = authService;
        this.revocationService = revocationService;
    }

    @PostMapping(value = "${chain.security.login.form}", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public Mono<Map<String, Object>> login(ServerWebExchange exchange) {
        return exchange.getFormData().flatMap(form -> {
            String username = form.getFirst("username");
            if (rateLimitService != null && !rateLimitService.tryConsume(username)) {
                return Mono.error(new ResponseStatusException(HttpStatus.TOO_MANY_REQUESTS));
            }
            return unauthorizedOnBadCredentials(authService.login(username, form.getFirst("password")))
                    .flatMap(tokens -> accessEventDao == null ? Mono.just(tokens)
                            : accessEventDao.put(username, Instant.now()).thenReturn(tokens));
        });
    }

    @PostMapping(value = "${chain.security.login.refresh}", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public Mono<Map<String, Object>> refresh(ServerWebExchange exchange) {
        return exchange.getFormData()
                .flatMap(form -> unauthorizedOnBadCredentials(authService.refresh(form.getFirst("refresh_token"))));
    }

    @PostMapping("/auth/logout")
    public Mono<Void> logout(Authentication authentication) {
        Claims claims = (Claims) authentication.getCredentials();
        return revocationService.revoke(claims.getId(), claims.getSubject());
    }

    private static <T> Mono<T> unauthorizedOnBadCredentials(Mono<T> result) {
        return result.onErrorMap(BadCredentialsException.class,
                e -> new ResponseStatusException(HttpStatus.UNAUTHORIZED, e.getMessage()));
    }
}
