/*
 * Adds three service beans to the inherited aspects configuration, all active under the
 * token-auth-aspect or all-aspects profile, or when no profile is set. They draw on the
 * user-details service from DaoConfig, the primary token factory from JwtConfig, the password
 * encoder, and account and revocation DAOs looked up by qualifier.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.security.jwt.token.JwsTokenFactory;
import inc.yukawa.chain.security.kafka.dao.AccountRepository2;
import inc.yukawa.chain.security.service.AccountService;
import inc.yukawa.chain.security.service.BaseRevocationService;
import inc.yukawa.chain.security.service.OrgTokenAuthService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class SecurityAspectsConfig extends inc.yukawa.chain.security.kafka.config.SecurityAspectsConfig {
    @Bean("security.TokenAuthAspect")
    @Profile({"token-auth-aspect", "all-aspects", "default"})
    public OrgTokenAuthService tokenAuthService(ReactiveUserDetailsService userDetailsService, JwsTokenFactory tokenFactory, PasswordEncoder encoder) {
        return new OrgTokenAuthService(userDetailsService, tokenFactory, encoder);
    }

    /**
     * The account repository must exist under the qualifier security.AccountRepository, or the
     * context fails to start.
     */
    @Bean("security.AccountAspect")
    @Profile({"token-auth-aspect", "all-aspects", "default"})
    public AccountService accountService(
        @Qualifier("security.AccountRepository") AccountRepository2 accountRepos,
        PasswordEncoder encoder) {
        return new AccountService(accountRepos, encoder);
    }

    /**
     * The constructor takes the write DAO first and the load DAO second, the reverse of this
     * method's parameter order.
     */
    @Bean("security.RevocationAspect")
    @Profile({"token-auth-aspect", "all-aspects", "default"})
    public BaseRevocationService revocationService(
            @Qualifier("security.RevocationLoadDao") MonoLoadDao<String, String> revocationLoadDao,
            @Qualifier("security.RevocationWriteDao") MonoWriteDao<String, String> revocationWriteDao) {
        return new BaseRevocationService(revocationWriteDao, revocationLoadDao);
    }
}
