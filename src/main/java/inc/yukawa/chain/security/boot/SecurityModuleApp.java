/*
 * Boots the security service as a reactive Spring WebFlux application. It adds release.properties
 * from the classpath when that file is present and starts without it otherwise.
 */
package inc.yukawa.chain.security.boot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.reactive.config.EnableWebFlux;

/**
 * Component scanning covers only these two packages, and the empty exclusion list removes no
 * auto-configuration.
 */
@SpringBootApplication(scanBasePackages = {
    "inc.yukawa.chain.security.boot.config",
    "inc.yukawa.chain.security.flux.rest"
},
    excludeName = {
    }
)
@EnableWebFlux
@PropertySource(ignoreResourceNotFound = true, value = "classpath:/release.properties")
public class SecurityModuleApp {
    public static void main(String[] args) {
        SpringApplication.run(SecurityModuleApp.class, args);
    }
}
