/*
 * Starts the application with the "init" profile and reads the "chain-main-role" topic as plain
 * strings. It checks that startup published exactly the three roles ADMIN, EDITOR and READER. Each
 * record's key must be the role id, and its JSON value must carry that same id.
 */
package inc.yukawa.chain.security.boot;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

@SpringBootTest(classes = ChainSecurityApp.class, properties = "spring.profiles.active=init")
@EmbeddedKafka(bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class InitRolesTest {
    @Autowired
    EmbeddedKafkaBroker broker;

    @Test
    void publishesRolesKeyedById() {
        // The consumer uses group "roles" with auto commit off. KafkaTestUtils sets the offset
        // reset to earliest, so records published before subscribe are still read.
        Map<String, Object> props = KafkaTestUtils.consumerProps("roles", "false", broker);
        Map<String, String> roles = new HashMap<>();
        try (Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(), new StringDeserializer()).createConsumer()) {
            consumer.subscribe(List.of("chain-main-role"));
            // Polls at most ten times for one second each, stopping early once three distinct keys
            // have arrived. A key sent twice simply overwrites its earlier value.
            for (int i = 0; i < 10 && roles.size() < 3; i++) {
                KafkaTestUtils.getRecords(consumer, 1000).forEach(r -> roles.put(r.key(), r.value()));
            }
        }
        assertThat(roles).containsOnlyKeys("ADMIN", "EDITOR", "READER");
        // Each value must contain "id":"<key>"; for example, key READER needs "id":"READER" in its
        // JSON.
        roles.forEach((key, json) -> assertThat(json).contains("\"id\":\"" + key + "\""));
    }
}
