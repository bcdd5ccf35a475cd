package inc.yukawa.chain.security.kafka.dao;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.security.domain.Account;

import org.springframework.boot.autoconfigure.kafka.KafkaProperties;

/**
 * The accounts, keyed by username.
 */
public class AccountRepository2 extends KafkaTableDao<Account> {
    public AccountRepository2(KafkaProperties properties, String topic, ObjectMapper mapper) {
        super(properties, topic, Account.class, mapper);
    }
}
