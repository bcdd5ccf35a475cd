/*
 * Maps request paths and HTTP methods onto three role tiers for a JWT-secured WebFlux chain.
 * Subclasses supply the admin, editor and reader authority lists. configureBase lets the inherited
 * base set up the chain first and then appends the path rules, each of which delegates to the
 * inherited hasAnyAuthority with the matching tier.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.security.jwt.config.WebFluxSecurityBase;

import org.springframework.http.HttpMethod;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.authorization.AuthorizationContext;

import reactor.core.publisher.Mono;

public abstract class DefaultWebFluxSecurityJwt extends WebFluxSecurityBase {
    /**
     * Each access rule calls these on every request it evaluates rather than once at startup, so a
     * subclass may return lists that change.
     */
    protected abstract String[] adminRoles();

    protected abstract String[] editorRoles();

    protected abstract String[] readerRoles();

    @Override
    protected ServerHttpSecurity configureBase(ServerHttpSecurity http) {
        // super.configureBase runs first so the base setup is in place before the path rules are
        // added to the same builder.
        return configurePatterns(super.configureBase(http));
    }

    /**
     * Rules are tried top to bottom and the first match decides, so name-based rules override
     * method rules: a DELETE to /orders/find checks reader roles, not editor roles. A PATCH to a
     * path that matches none of the names falls through to anyExchange and needs an admin role.
     */
    protected ServerHttpSecurity configurePatterns(ServerHttpSecurity authConfigurer) {
        return authConfigurer
            .authorizeExchange(a -> a
                .pathMatchers("/admin/**").access((mono, context) -> this.hasAnyAuthority(mono, adminRoles()))
                .pathMatchers("/**/admin/**").access((mono, context) -> this.hasAnyAuthority(mono, adminRoles()))
                .pathMatchers("/**/edit*").access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers("/**/delete*").access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers("/**/cancel*").access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers("/**/create*").access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers("/**/send*").access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers("/**/find*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/find*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/query*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/load*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/suggest*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/report*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/search*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers("/**/request*").access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .pathMatchers(HttpMethod.PUT).access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers(HttpMethod.DELETE).access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers(HttpMethod.POST).access((mono, context) -> this.hasAnyAuthority(mono, editorRoles()))
                .pathMatchers(HttpMethod.GET).access((mono, context) -> this.hasAnyAuthority(mono, readerRoles()))
                .anyExchange().access((mono, context) -> hasAnyAuthority(mono, adminRoles()))
            );
    }
}
