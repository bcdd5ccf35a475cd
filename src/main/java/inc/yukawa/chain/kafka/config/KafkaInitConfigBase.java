package inc.yukawa.chain.kafka.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.Resource;
import org.springframework.kafka.core.reactive.ReactiveKafkaProducerTemplate;

/**
 * Base of the init configs: parses a JSON resource and sends its objects to a topic.
 */
public abstract class KafkaInitConfigBase<K> {
    private final ObjectMapper mapper;
    private final ReactiveKafkaProducerTemplate<K, Object> template;

    protected KafkaInitConfigBase(ObjectMapper mapper, ReactiveKafkaProducerTemplate<K, Object> template) {
        this.mapper = mapper;
        this.template = template;
    }

    protected <T> T parseObject(Resource res, TypeReference<T> typeRef) throws IOException {
        try (InputStream in = res.getInputStream()) {
            return mapper.readValue(in, typeRef);
        }
    }

    /**
     * Returns once the broker has acknowledged the record.
     */
    protected void sendObject(String topic, K key, Object value) {
        template.send(topic, key, value).block();
    }
}
