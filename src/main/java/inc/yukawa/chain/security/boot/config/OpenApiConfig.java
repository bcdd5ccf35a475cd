/*
 * Builds the OpenAPI description: the title comes from the application name and the description
 * from the build version and startup time. It also sets one external server URL and a global
 * requirement on an OAuth2 password-flow scheme. The class annotation declares that scheme with
 * token and refresh URLs from login properties, and springOpenAPI refers to it by
 * SECURITY_SCHEME_NAME.
 */
package inc.yukawa.chain.security.boot.config;

import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.security.OAuthFlow;
import io.swagger.v3.oas.annotations.security.OAuthFlows;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Contact;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.servers.Server;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

@Configuration
@SecurityScheme(
    name = OpenApiConfig.SECURITY_SCHEME_NAME,
    type = SecuritySchemeType.OAUTH2,
    flows = @OAuthFlows(
        password = @OAuthFlow(
            tokenUrl = "${chain.security.login.form}",
            refreshUrl = "${chain.security.login.refresh}"
        )
    )
)
public class OpenApiConfig {
    // Must equal the scheme name used in the annotation and in the security requirement, or the
    // requirement points at no scheme.
    public static final String SECURITY_SCHEME_NAME = "security_auth";

    // Falls back to a dash when no build version is set, for example when release.properties is
    // absent.
    @Value("${release.build.version:-}")
    protected String version;
    @Value("${spring.application.name}")
    private String applicationName;
    @Value("${external.schemes}")
    private String scheme;
    @Value("${external.host}")
    private String host;
    @Value("${external.port}")
    private Integer port;
    @Value("${external.path}")
    private String path;

    /*
     * This Bean Object is to configure the Open API(was Swagger) information
     */
    @Bean
    public OpenAPI springOpenAPI() {
    	return new OpenAPI().info(new Info().title(applicationName)
            .contact(new Contact().name("Example Vendor").email("info@vendor.example").url("https://www.vendor.example"))
            .description(String.format("%s (%s)", version, new Date())))
            .servers(servers())
            .addSecurityItem(new SecurityRequirement().addList(SECURITY_SCHEME_NAME));
    }

    private List<Server> servers() {
        Server server = new Server();
        server.setUrl(externalServerUrl());
        return List.of(server);
    }

    // A port of zero or below is replaced by -1, which UriComponentsBuilder treats as no port, so
    // port 0 produces a URL of scheme, host and path with no explicit port.
    protected String externalServerUrl() {
        return UriComponentsBuilder.newInstance()
            .scheme(scheme)
            .host(host)
            .port(port > 0 ? port : -1)
            .path(path)
            .build().toUriString();
    }
}
