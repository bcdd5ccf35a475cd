/*
 * Builds Swagger 2 documentation for the WebFlux security endpoints when the prod profile is not
 * active. Both docket beans start from apiBase, which picks the handlers in the token-auth
 * controller's package and sets host, protocols, API info and type mappings. The secured docket
 * adds an OAuth password-grant scheme and one security context. That context covers every path
 * except the ant patterns in the optional permit-all list, and it refers to the scheme by its
 * name. When the open profile is inactive, a SecurityConfiguration bean supplies the UI's login
 * settings.
 */
package inc.yukawa.chain.security.boot.config;

import com.fasterxml.classmate.TypeResolver;

import inc.yukawa.chain.base.rest.config.SwaggerConfigBase;
import inc.yukawa.chain.base.webflux.springfox.RecursiveAlternateTypeRule;
import inc.yukawa.chain.kafka.util.StreamUtil;
import inc.yukawa.chain.security.flux.rest.TokenAuthFluxController;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.server.ServerWebExchange;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.OAuthBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.ResourceOwnerPasswordCredentialsGrant;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spi.service.contexts.SecurityContextBuilder;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger.web.SecurityConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebFlux;

@Configuration
@EnableSwagger2WebFlux
@Profile("!prod")
public class SwaggerConfig extends SwaggerConfigBase {

    /**
     * Optional injection: this stays null when no bean with this qualifier exists, so
     * securityContexts checks for null before using it.
     */
    @Autowired(required = false)
    @Qualifier("security.PermitEndpoints")
    private List<String> permitAllEndpoints;

    @Autowired
    private TypeResolver resolver;

    /**
     * Spring treats several profile values as OR, so this docket is created when jwt is active or
     * open is inactive.
     */
    @Bean
    @Profile({"jwt", "!open"})
    public Docket api() {
        return apiBase()
                .securitySchemes(securitySchemes())
                .securityContexts(securityContexts());
    }

    @Bean
    @Profile("open")
    public Docket apiOpen() {
        return apiBase();
    }

    /**
     * Shared by both dockets so the open and secured variants document the same endpoints and
     * types.
     */
    protected Docket apiBase() {
        return new Docket(DocumentationType.SWAGGER_2)
                .host(swaggerHost())
                .protocols(new HashSet<>(Arrays.asList(swaggerSchemes())))
                .apiInfo(apiInfo())
                .select()
                .apis(RequestHandlerSelectors.basePackage(TokenAuthFluxController.class.getPackage().getName()))
                .paths(PathSelectors.any())
                .build()
                .directModelSubstitute(Instant.class, String.class)
                .ignoredParameterTypes(ServerWebExchange.class)
                .alternateTypeRules(RecursiveAlternateTypeRule.ruleMono(resolver))
                .alternateTypeRules(RecursiveAlternateTypeRule.ruleFlux(resolver));
    }

    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .contact(contact())
                .title("CHAIN Security")
                .description(String.format("%s:%d (%s)", StreamUtil.initHostAddress("auto"), extPort, new Date()))
                .version(version)
                .build();
    }

    private Contact contact() {
        return new Contact("Acme Systems", "https://www.acme.example/chain", "info@chain.acme.example");
    }

    private List<SecurityScheme> securitySchemes() {
        return Arrays.asList(oauth());
    }

    private List<SecurityContext> securityContexts() {
        Predicate<String> any = PathSelectors.any();

        // endpoints that permit everyone are excluded from the token requirement
        if (permitAllEndpoints != null) {
            for (String endpoint : permitAllEndpoints) {
                any = any.and(PathSelectors.ant(endpoint).negate());
            }
        }

        SecurityContextBuilder scb = SecurityContext
                .builder()
                .securityReferences(tokenAuthRefs())
                .forPaths(any);
        // A single context applies the token reference to every path the predicate accepts.
        return Collections.singletonList(scb.build());
    }

    SecurityScheme oauth() {
        return new OAuthBuilder().name("OAuthLogin")
                .scopes(Arrays.asList(scopes()))
                .grantTypes(grantTypes())
                .build();
    }

    List<GrantType> grantTypes() {
        List<GrantType> grantTypes = new ArrayList<>();
        // Password grant whose token endpoint is the login form URL from the base class.
        grantTypes.add(new ResourceOwnerPasswordCredentialsGrant(swaggerLoginFormUrl()));
        return grantTypes;
    }

    private AuthorizationScope[] scopes() {
        // An empty array, so the scheme and its references declare no scopes.
        return new AuthorizationScope[0];
    }

    @Bean
    @Profile("!open")
    SecurityConfiguration securityConfiguration() {
        return SecurityConfigurationBuilder.builder().clientId(clientId()).realm("ChainRealm").appName(appPrefix + "security").scopeSeparator(",").useBasicAuthenticationWithAccessCodeGrant(false).build();
    }

    protected List<SecurityReference> tokenAuthRefs() {
        // The name must equal the scheme name set in oauth(), or the reference would not link to
        // that scheme.
        return Arrays.asList(new SecurityReference("OAuthLogin", scopes()));
    }

    protected String clientId() {
        // Returns null here, so no client id is set unless a subclass overrides this protected
        // method.
        return null;
    }
}
