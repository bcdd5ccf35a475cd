/*
 * Checks that, with the one-time-password profile active, a password flagged one-time stops
 * working after use for an ordinary account. The account named "admin" keeps working with the same
 * flag. Both accounts get identical details, so only the username differs between them.
 */
package inc.yukawa.chain.security.boot;

import static inc.yukawa.chain.security.boot.ChainSecurityAppTest.account;
import static inc.yukawa.chain.security.boot.ChainSecurityAppTest.login;
import static org.assertj.core.api.Assertions.assertThat;

import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.kafka.dao.AccountRepository2;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.web.reactive.server.WebTestClient;

@SpringBootTest(classes = ChainSecurityApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.profiles.active=all-aspects,beta,one-time-password,noRateLimit")
@EmbeddedKafka(bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class OneTimePasswordTest {
    @Autowired
    WebTestClient client;
    @Autowired
    AccountRepository2 accounts;

    @Test
    void passwordWorksOnceUnlessExcluded() throws InterruptedException {
        // Both accounts share the password "once" and the "oneTimePassword" detail; only the
        // username differs.
        for (String username : new String[]{"otp", "admin"}) {
            Account account = account(username, "{noop}once", "READER");
            account.setDetails(Map.of("oneTimePassword", "true"));
            accounts.put(username, account).block();
        }
        login(client, "otp", "once").expectStatus().isOk();
        login(client, "admin", "once").expectStatus().isOk();
        // The lock-out is not immediate, so the loop logs in again every half second. It stops at
        // the first status other than 200, or after 60 × 500 ms = 30 seconds.
        int status = 200;
        for (int i = 0; i < 60 && status == 200; i++) {
            Thread.sleep(500);
            status = login(client, "otp", "once").returnResult(String.class).getStatus().value();
        }
        assertThat(status).isEqualTo(401);
        // Admin still succeeds after the other account has been refused, so the exclusion holds
        // beyond the first login.
        login(client, "admin", "once").expectStatus().isOk();
    }
}
