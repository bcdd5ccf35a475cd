/*
 * Starts a Spring WebFlux application whose component scan covers only the configuration and
 * reactive REST packages. It loads release.properties from the classpath if present.
 */
package inc.yukawa.chain.security.boot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.reactive.config.EnableWebFlux;

/**
 * Beans outside these two packages are not picked up. A missing release.properties is skipped
 * rather than failing startup.
 */
@SpringBootApplication(scanBasePackages = {"inc.yukawa.chain.security.boot.config", "inc.yukawa.chain.security.flux.rest"})
@EnableWebFlux
@PropertySource(value = {"classpath:/release.properties"}, ignoreResourceNotFound = true)
public class ChainSecurityApp {

    public static void main(String[] args) {
        SpringApplication.run(ChainSecurityApp.class, args);
    }

}
