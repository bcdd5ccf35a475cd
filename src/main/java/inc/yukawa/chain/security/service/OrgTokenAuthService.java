/*
 * Turns either a username and password or a refresh token into the map that the token factory's
 * createTokens builds. Login loads the user by name and keeps it only if the encoder matches the
 * raw password against the stored encoded one. Refresh parses the token with the flag set to true,
 * then loads the user named by the claims' subject. In both cases the freshly loaded user details
 * feed createTokens.
 */
package inc.yukawa.chain.security.service;

import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;

import java.util.Map;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

import reactor.core.publisher.Mono;

/**
 * Issues token pairs for valid credentials and for valid refresh tokens; a BadCredentialsException
 * otherwise.
 */
public class OrgTokenAuthService {
    private final ReactiveUserDetailsService userDetailsService;
    private final JwsTokenFactory tokenFactory;
    private final PasswordEncoder encoder;

    public OrgTokenAuthService(ReactiveUserDetailsService userDetailsService, JwsTokenFactory tokenFactory, PasswordEncoder encoder) {
        this.userDetailsService = userDetailsService;
        this.tokenFactory = tokenFactory;
        this.encoder = encoder;
    }

    public Mono<Map<String, Object>> login(String username, String password) {
        // An unknown user and a wrong password both reach the same empty Mono, so the caller
        // cannot tell which of them failed.
        return userDetailsService.findByUsername(username)
                .filter(user -> encoder.matches(password, user.getPassword()))
                .switchIfEmpty(Mono.error(() -> new BadCredentialsException("Bad credentials")))
                .map(tokenFactory::createTokens);
    }

    /**
     * The roles are loaded anew, so the new tokens carry the account's current roles.
     */
    public Mono<Map<String, Object>> refresh(String refreshToken) {
        // An empty parse or a subject that no longer exists ends in "Unknown user". An error
        // raised by parse itself passes through switchIfEmpty unchanged.
        return tokenFactory.parse(refreshToken, true)
                .flatMap(claims -> userDetailsService.findByUsername(claims.getSubject()))
                .switchIfEmpty(Mono.error(() -> new BadCredentialsException("Unknown user")))
                .map(tokenFactory::createTokens);
    }
}
