/*
 * Declares the Kafka topics the service needs as NewTopic beans, each named by a property, with
 * partition and replication defaults of 2 and 1. The account, revocation and role topics are
 * compacted. The access-event topic exists only under the beta profile and the role topic only
 * under the init profiles. The helpers give a topic a mutable config map before setting
 * cleanup.policy.
 */
package inc.yukawa.chain.security.boot.config;

import java.util.HashMap;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class KafkaAdminConfig {

    @Bean("security.AccountTopic")
    public NewTopic accountTopic(
        @Value("${chain.security.account.topic}") String topicName,
        @Value("${chain.security.topic.partitions:2}") int partitions,
        @Value("${chain.security.topic.replication:1}") short replication
    ) {
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }

    /**
     * Without an explicit name, the topic is the app prefix plus security-access-event; a prefix
     * of dev- gives dev-security-access-event.
     */
    @Bean("security.AccessEventTopic")
    @Profile("beta")
    public NewTopic accessEventTopic(
        @Value("${chain.security.access.event.topic:${app.prefix}security-access-event}") String topicName,
        @Value("${chain.security.topic.partitions:2}") int partitions,
        @Value("${chain.security.topic.replication:1}") short replication
    ) {
        return initTopic(new NewTopic(topicName, partitions, replication));
    }

    @Bean("auth.RevocationTopic")
    public NewTopic revocationTopic(
        @Value("${chain.security.revocation.topic}") String topicName,
        @Value("${chain.security.topic.partitions:2}") int partitions,
        @Value("${chain.security.topic.replication:1}") short replication
    ) {
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }

    /**
     * Reads the chain.main settings, not chain.security, for the name, partitions and replication.
     */
    @Bean("main.RoleInfoTopic")
    @Profile({"init", "init-roles"})
    public NewTopic rolesTopic(
            @Value("${chain.main.role.topic}") String topicName,
            @Value("${chain.main.topic.partitions:2}") int partitions,
            @Value("${chain.main.topic.replication:1}") short replication
    ) {
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }

    protected NewTopic initTopic(NewTopic topic) {
        // A new NewTopic has no config map, so one is created here; otherwise the put calls in the
        // helpers below would have no map to write into.
        if(topic.configs() == null) {
            topic.configs(new HashMap<>());
        }
        return topic;
    }

    protected NewTopic initCompactTopic(NewTopic topic) {
        initTopic(topic).configs().put("cleanup.policy", "compact");
        return topic;
    }

    protected NewTopic initEventTopic(NewTopic topic) {
        initTopic(topic).configs().put("cleanup.policy", "delete");
        return topic;
    }
}
