/*
 * Starts SecurityModuleApp on embedded Kafka and uses a Kafka AdminClient to confirm that the
 * account and revocation topics exist after startup.
 */
package inc.yukawa.chain.security.boot;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.apache.kafka.clients.admin.AdminClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

@SpringBootTest(classes = SecurityModuleApp.class)
@EmbeddedKafka(bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class SecurityModuleAppTest {
    @Autowired
    EmbeddedKafkaBroker broker;

    @Test
    void startsAndCreatesTopics() throws Exception {
        // The try block closes the client. The get call blocks until the broker returns the topic
        // names, and contains also passes when further topics exist.
        try (AdminClient admin = AdminClient.create(Map.of("bootstrap.servers", broker.getBrokersAsString()))) {
            assertThat(admin.listTopics().names().get()).contains("chain-security-account", "chain-security-revocation");
        }
    }
}
