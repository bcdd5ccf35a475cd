/*
 * Extends the Kafka DAO configuration with a reactive user-details service for Spring Security,
 * backed by the account load DAO.
 */
package inc.yukawa.chain.security.boot.config;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.flux.security.ReactiveAccountUserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;

@Configuration
public class DaoConfig extends inc.yukawa.chain.security.kafka.config.DaoConfig {
    /**
     * Whatever MonoLoadDao of String to Account the context holds is injected here.
     */
    @Bean
    public ReactiveUserDetailsService userDetailsService(MonoLoadDao<String, Account> loadDao) {
        return new ReactiveAccountUserService(loadDao);
    }
}
