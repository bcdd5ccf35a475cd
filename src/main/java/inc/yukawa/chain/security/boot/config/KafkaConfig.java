/*
 * Adds two things to the inherited Kafka configuration: a reactive producer for the init profiles
 * and, under the one-time-password profile, a streams setup. The streams properties bean feeds
 * invalidatePassStream, which wires the access-event and account topics, the password encoder, a
 * user filter and the JSON mapper into OneTimePasswordSupportStream.
 */
package inc.yukawa.chain.security.boot.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.kafka.stream.OneTimePasswordSupportStream;

import java.util.List;
import java.util.Properties;
import java.util.function.BiPredicate;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.serialization.Serdes;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.core.reactive.ReactiveKafkaProducerTemplate;
import org.springframework.kafka.support.serializer.JsonSerializer;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class KafkaConfig extends inc.yukawa.chain.security.kafka.config.KafkaConfig {

    /**
     * Registered under two names; keys are written as strings and values as JSON through the
     * application's ObjectMapper.
     */
    @Bean({"kafkaTemplate", "initTemplate"})
    @Profile({"init", "init-roles"})
    public ReactiveKafkaProducerTemplate<String, Object> kafkaTemplate(KafkaProperties properties, ObjectMapper mapper) {
        return reactiveKafkaTemplate(properties, Serdes.String().serializer(), new JsonSerializer(mapper));
    }

    @Bean("security.invalidatePassStreamsProps")
    @Profile("one-time-password")
    public Properties invalidatePassStreamsProps() {
        Properties props = baseStreamsProps();
        props.put("topology.optimization", "all");
        // A distinct application id keeps this stream's consumer group and internal topics apart
        // from other streams; with appId security it becomes security-invalidatePass.
        props.put("application.id", appId + "-invalidatePass");
        return props;
    }

    /**
     * The beta profile must be active as well, because the access-event topic bean is declared
     * only there; without it, startup fails on the missing qualifier.
     */
    @Bean
    @Profile("one-time-password")
    public OneTimePasswordSupportStream invalidatePassStream(
            @Qualifier("security.invalidatePassStreamsProps") Properties streamProps,
            @Qualifier("security.AccessEventTopic") NewTopic authEventTopic,
            @Qualifier("security.AccountTopic") NewTopic accountTopic,
            PasswordEncoder encoder,
            @Value("${chain.security.stream.invalidatePass.excludeUsers:admin}") List<String> excludeUsers,
            @Value("${chain.security.account.details.oneTimePasswordKey:oneTimePassword}") String oneTimePasswordKey,
            ObjectMapper mapper
    ) {
        // Excluded users default to admin, and a comma-separated property value becomes several
        // list entries.
        BiPredicate<String, Account> filter = OneTimePasswordSupportStream.notExcludedAndHeavingOneTimePassword(excludeUsers, oneTimePasswordKey);
        return new OneTimePasswordSupportStream(
            streamProps,
            authEventTopic,
            accountTopic,
            encoder::encode,
            filter,
            mapper
        );
    }

}
