package inc.yukawa.chain.security.kafka.stream;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.security.domain.Account;

import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Function;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.KTable;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.kstream.Produced;
import org.apache.kafka.streams.state.Stores;
import org.springframework.context.SmartLifecycle;
import org.springframework.kafka.support.serializer.JsonSerde;

/**
 * Joins each access event (key: username) with its account; where the filter passes, the account is
 * written back with its password replaced by the encoding of a random value, so that the password
 * works for one login only.
 */
public class OneTimePasswordSupportStream implements SmartLifecycle {
    private final KafkaStreams streams;

    public OneTimePasswordSupportStream(Properties streamProps, NewTopic accessEventTopic, NewTopic accountTopic,
                                        Function<String, String> encoder, BiPredicate<String, Account> filter,
                                        ObjectMapper mapper) {
        JsonSerde<Account> accountSerde = new JsonSerde<>(Account.class, mapper).ignoreTypeHeaders();
        StreamsBuilder builder = new StreamsBuilder();
        KTable<String, Account> accounts = builder.table(accountTopic.name(), Consumed.with(Serdes.String(), accountSerde),
                Materialized.as(Stores.inMemoryKeyValueStore(accountTopic.name() + "-store")));
        builder.<String, String>stream(accessEventTopic.name())
                .join(accounts, (event, account) -> account)
                .filter(filter::test)
                .mapValues(account -> {
                    account.setPassword(encoder.apply(UUID.randomUUID().toString()));
                    return account;
                })
                .to(accountTopic.name(), Produced.with(Serdes.String(), accountSerde));
        streams = new KafkaStreams(builder.build(streamProps), streamProps);
    }

    public static BiPredicate<String, Account> notExcludedAndHeavingOneTimePassword(List<String> excludeUsers, String oneTimePasswordKey) {
        return (username, account) -> !excludeUsers.contains(username)
                && account.getDetails() != null
                && Boolean.parseBoolean(account.getDetails().get(oneTimePasswordKey));
    }

    @Override
    public void start() {
        streams.start();
    }

    @Override
    public void stop() {
        streams.close();
    }

    @Override
    public boolean isRunning() {
        return streams.state().isRunningOrRebalancing();
    }
}
