/*
 * Turns on the inherited external-auth beans only when chain.security.externalAuth.enabled is true
 * and the default, token-auth-aspect or all-aspects profile is active.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.security.externalauth.config.ExternalAuthConfigBase;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@ConditionalOnProperty(prefix = "chain.security.externalAuth", name = "enabled", havingValue = "true")
@Profile({"token-auth-aspect", "all-aspects", "default"})
public class ExternalAuthConfig extends ExternalAuthConfigBase {
}
