package inc.yukawa.chain.security.jwt.config;

import java.time.Duration;

/**
 * The HMAC secret (at least 32 bytes), the issuer and the lifetimes of access and refresh tokens.
 */
public class JwtSettings {
    private String secret;
    private String issuer;
    private Duration expiration;
    private Duration refreshExpiration;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public Duration getExpiration() {
        return expiration;
    }

    public void setExpiration(Duration expiration) {
        this.expiration = expiration;
    }

    public Duration getRefreshExpiration() {
        return refreshExpiration;
    }

    public void setRefreshExpiration(Duration refreshExpiration) {
        this.refreshExpiration = refreshExpiration;
    }
}
