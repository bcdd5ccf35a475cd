/*
 * Registers the JWT settings and the token factory the service issues tokens with.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.security.jwt.config.JwtConfigBase;
import inc.yukawa.chain.security.jwt.config.JwtSettings;
import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.jwt.token.JwsTokenRevoker;
import inc.yukawa.chain.security.jwt.token.json.JsonWebTokenFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class JwtConfig extends JwtConfigBase {
    /**
     * Overridden so that the object from the base class becomes a bean whose fields are bound from
     * chain.security.jwt properties.
     */
    @Override
    @Bean
    @ConfigurationProperties(prefix = "chain.security.jwt")
    public JwtSettings jwtSettings() {
        return super.jwtSettings();
    }

    /**
     * Primary makes this factory win where several JwsTokenFactory beans exist; the revoker is
     * optional and is passed as null when none is defined.
     */
    @Bean("security.TokenFactory")
    @Primary
    public JwsTokenFactory tokenFactory(JwtSettings settings, @Autowired(required = false) JwsTokenRevoker revocationHandler) {
        return new JsonWebTokenFactory(settings, revocationHandler);
    }
}
