package inc.yukawa.chain.security.kafka.config;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.streams.StreamsConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.KafkaAdmin;
import org.springframework.kafka.core.reactive.ReactiveKafkaProducerTemplate;

import reactor.kafka.sender.SenderOptions;

/**
 * Takes the place of Spring Boot's Kafka auto-configuration (excluded in application.yml, as its
 * kafkaTemplate bean clashes with the init template): the spring.kafka properties and the admin that
 * creates the NewTopic beans.
 */
@EnableConfigurationProperties(KafkaProperties.class)
public class KafkaConfig {
    @Value("${spring.application.name}")
    protected String appId;

    @Autowired
    protected KafkaProperties kafkaProperties;

    @Bean
    public KafkaAdmin kafkaAdmin() {
        return new KafkaAdmin(kafkaProperties.buildAdminProperties());
    }

    public static <K, V> ReactiveKafkaProducerTemplate<K, V> reactiveKafkaTemplate(
            KafkaProperties properties, Serializer<K> keySerializer, Serializer<V> valueSerializer) {
        return new ReactiveKafkaProducerTemplate<>(SenderOptions.<K, V>create(properties.buildProducerProperties())
                .withKeySerializer(keySerializer)
                .withValueSerializer(valueSerializer));
    }

    /**
     * String keys and values; the streams keep their state in memory stores.
     */
    protected Properties baseStreamsProps() {
        Properties props = new Properties();
        props.put(StreamsConfig.BOOTSTRAP_SERVERS_CONFIG, String.join(",", kafkaProperties.getBootstrapServers()));
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, appId);
        props.put(StreamsConfig.DEFAULT_KEY_SERDE_CLASS_CONFIG, Serdes.StringSerde.class);
        props.put(StreamsConfig.DEFAULT_VALUE_SERDE_CLASS_CONFIG, Serdes.StringSerde.class);
        return props;
    }
}
