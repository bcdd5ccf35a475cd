/*
 * Under the init or init-roles profile, reads a JSON list of roles from the classpath at startup
 * and publishes each role to the injected role topic, keyed by its id. Parsing and sending come
 * from the base class, and the template is the one qualified as the init template.
 */
package inc.yukawa.chain.security.boot.config.init;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.config.KafkaInitConfigBase;
import inc.yukawa.chain.security.domain.RoleInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.io.Resource;
import org.springframework.kafka.core.reactive.ReactiveKafkaProducerTemplate;

@Profile({"init", "init-roles"})
@Configuration
public class InitRolesConfig extends KafkaInitConfigBase<String> {

    private final NewTopic topic;

    @Autowired
    public InitRolesConfig(ObjectMapper mapper,
                           @Qualifier("initTemplate") ReactiveKafkaProducerTemplate<String, Object> template,
                           @Qualifier("main.RoleInfoTopic") NewTopic roleTopic) {
        super(mapper, template);
        topic = roleTopic;
    }

    @Bean
    protected ApplicationRunner sendRoles(
            @Value("classpath:/META-INF/init/init-roles-config.json") Resource res) {

        // The runner executes once the application context has started, so the topic bean and
        // template are ready.
        return (ApplicationArguments args) -> {
            // roles without an explicit id fall back to their short name
            final List<RoleInfo> dataList = super.parseObject(res, new TypeReference<List<RoleInfo>>() {})
                    .parallelStream()
                    .peek(data -> {
                        // The peek only runs because collect consumes the stream, so every id is
                        // set before any send; a role with short name "ADMIN" and no id is keyed
                        // "ADMIN".
                        if (data.getId() == null) {
                            data.setId(data.getShortName());
                        }
                    })
                    .collect(Collectors.toList());


            // Sends happen one by one after parsing finishes; roles sharing an id share a record
            // key.
            dataList.forEach(data -> super.sendObject(topic.name(), data.getId(), data));

        };
    }


}
