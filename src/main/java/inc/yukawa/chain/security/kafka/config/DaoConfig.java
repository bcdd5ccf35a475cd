package inc.yukawa.chain.security.kafka.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.security.kafka.dao.AccountRepository2;
import inc.yukawa.chain.security.kafka.dao.KafkaTableDao;

import java.time.Instant;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Profile;

public class DaoConfig {
    @Bean("security.AccountRepository")
    public AccountRepository2 accountRepository(KafkaProperties properties, ObjectMapper mapper,
                                                @Qualifier("security.AccountTopic") NewTopic topic) {
        return new AccountRepository2(properties, topic.name(), mapper);
    }

    /**
     * Revoked token ids, each with the subject of its token.
     */
    @Bean({"security.RevocationLoadDao", "security.RevocationWriteDao"})
    public KafkaTableDao<String> revocationDao(KafkaProperties properties, ObjectMapper mapper,
                                               @Qualifier("auth.RevocationTopic") NewTopic topic) {
        return new KafkaTableDao<>(properties, topic.name(), String.class, mapper);
    }

    /**
     * The last login time of each username.
     */
    @Bean("security.AccessEventWriteDao")
    @Profile("beta")
    public KafkaTableDao<Instant> accessEventDao(KafkaProperties properties, ObjectMapper mapper,
                                                 @Qualifier("security.AccessEventTopic") NewTopic topic) {
        return new KafkaTableDao<>(properties, topic.name(), Instant.class, mapper);
    }
}
