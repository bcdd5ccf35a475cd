package inc.yukawa.chain.security.jwt.config;

import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.jwt.token.json.JsonWebTokenFactory;

import io.jsonwebtoken.Claims;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authorization.AuthorityReactiveAuthorizationManager;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.authentication.AuthenticationWebFilter;
import org.springframework.security.web.server.authentication.HttpStatusServerEntryPoint;
import org.springframework.security.web.server.context.NoOpServerSecurityContextRepository;

import reactor.core.publisher.Mono;

/**
 * Stateless bearer-token security: the principal is the token's subject, its credentials the token's
 * claims and its authorities the token's roles.
 */
public abstract class WebFluxSecurityBase {
    private static final String BEARER = "Bearer ";

    @Autowired
    protected JwsTokenFactory tokenFactory;
    @Value("${chain.security.login.form}")
    protected String loginForm;
    @Value("${chain.security.login.refresh}")
    protected String loginRefresh;

    @Bean
    public SecurityWebFilterChain securityWebFilterChain(ServerHttpSecurity http) {
        return configureBase(http).build();
    }

    protected ServerHttpSecurity configureBase(ServerHttpSecurity http) {
        ReactiveAuthenticationManager manager = token -> tokenFactory.parse((String) token.getCredentials(), false)
                .map(this::authentication);
        AuthenticationWebFilter bearerFilter = new AuthenticationWebFilter(manager);
        bearerFilter.setServerAuthenticationConverter(exchange -> Mono
                .justOrEmpty(exchange.getRequest().getHeaders().getFirst(HttpHeaders.AUTHORIZATION))
                .filter(header -> header.startsWith(BEARER))
                .map(header -> new UsernamePasswordAuthenticationToken(null, header.substring(BEARER.length()))));
        return http
                .csrf().disable()
                .httpBasic().disable()
                .formLogin().disable()
                .logout().disable()
                .securityContextRepository(NoOpServerSecurityContextRepository.getInstance())
                .exceptionHandling(e -> e.authenticationEntryPoint(new HttpStatusServerEntryPoint(HttpStatus.UNAUTHORIZED)))
                .addFilterAt(bearerFilter, SecurityWebFiltersOrder.AUTHENTICATION)
                .authorizeExchange(a -> a
                        .pathMatchers(loginForm, loginRefresh, "/v3/api-docs/**", "/swagger-ui.html", "/swagger-ui/**", "/webjars/**").permitAll()
                        .pathMatchers("/auth/logout").authenticated());
    }

    private Authentication authentication(Claims claims) {
        List<SimpleGrantedAuthority> roles = ((List<?>) claims.get(JsonWebTokenFactory.ROLES)).stream()
                .map(role -> new SimpleGrantedAuthority(role.toString()))
                .collect(Collectors.toList());
        return new UsernamePasswordAuthenticationToken(claims.getSubject(), claims, roles);
    }

    protected Mono<AuthorizationDecision> hasAnyAuthority(Mono<Authentication> authentication, String[] roles) {
        return AuthorityReactiveAuthorizationManager.hasAnyAuthority(roles).check(authentication, null);
    }
}
