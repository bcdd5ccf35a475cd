package inc.yukawa.chain.security.jwt.token.json;

import inc.yukawa.chain.security.jwt.config.JwtSettings;
import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.jwt.token.JwsTokenRevoker;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import reactor.core.publisher.Mono;

/**
 * HMAC-signed JWTs: id, subject, roles, issuer, expiry and whether it is an access or a refresh token.
 */
public class JsonWebTokenFactory implements JwsTokenFactory {
    public static final String ROLES = "roles";
    private static final String TYPE = "typ";

    private final JwtSettings settings;
    private final JwsTokenRevoker revoker;
    private final SecretKey key;

    public JsonWebTokenFactory(JwtSettings settings, JwsTokenRevoker revoker) {
        this.settings = settings;
        this.revoker = revoker;
        this.key = Keys.hmacShaKeyFor(settings.getSecret().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Map<String, Object> createTokens(UserDetails user) {
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("access_token", token(user, false, settings.getExpiration()));
        tokens.put("token_type", "bearer");
        tokens.put("expires_in", settings.getExpiration().getSeconds());
        tokens.put("refresh_token", token(user, true, settings.getRefreshExpiration()));
        return tokens;
    }

    private String token(UserDetails user, boolean refresh, Duration lifetime) {
        Instant now = Instant.now();
        return Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setSubject(user.getUsername())
                .setIssuer(settings.getIssuer())
                .claim(ROLES, user.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList()))
                .claim(TYPE, refresh ? "refresh" : "access")
                .setIssuedAt(Date.from(now))
                .setExpiration(Date.from(now.plus(lifetime)))
                .signWith(key)
                .compact();
    }

    @Override
    public Mono<Claims> parse(String token, boolean refresh) {
        return Mono.fromCallable(() -> Jwts.parserBuilder()
                        .setSigningKey(key)
                        .requireIssuer(settings.getIssuer())
                        .require(TYPE, refresh ? "refresh" : "access")
                        .build()
                        .parseClaimsJws(token)
                        .getBody())
                .filterWhen(claims -> revoker == null ? Mono.just(true) : revoker.isRevoked(claims.getId()).map(revoked -> !revoked))
                .switchIfEmpty(Mono.error(() -> new BadCredentialsException("Token revoked")))
                .onErrorMap(e -> !(e instanceof AuthenticationException), e -> new BadCredentialsException("Invalid token", e));
    }
}
