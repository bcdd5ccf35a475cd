package inc.yukawa.chain.security.jwt.token;

import io.jsonwebtoken.Claims;

import java.util.Map;

import org.springframework.security.core.userdetails.UserDetails;

import reactor.core.publisher.Mono;

public interface JwsTokenFactory {
    /**
     * The OAuth2 token response: access_token, token_type, expires_in and refresh_token.
     */
    Map<String, Object> createTokens(UserDetails user);

    /**
     * The claims of a valid token of the given kind; a BadCredentialsException for any other token.
     */
    Mono<Claims> parse(String token, boolean refresh);
}
