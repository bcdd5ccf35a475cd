package inc.yukawa.chain.security.boot.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;

@Configuration
@EnableWebFluxSecurity
public class WebFluxSecurityConfig extends DefaultWebFluxSecurityJwt {
    @Override
    protected String[] adminRoles() {
        return new String[]{"ADMIN"};
    }

    @Override
    protected String[] editorRoles() {
        return new String[]{"ADMIN", "EDITOR"};
    }

    @Override
    protected String[] readerRoles() {
        return new String[]{"ADMIN", "EDITOR", "READER"};
    }
}
