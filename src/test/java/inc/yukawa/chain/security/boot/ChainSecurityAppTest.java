/*
 * Runs the whole application on a random port against embedded Kafka and drives it over HTTP with
 * WebTestClient. Before each test the admin, editor and reader accounts are written straight into
 * the account repository, each with one role. Tests then log in through /auth/login for tokens and
 * assert the status code for each combination of path, method and role. The static helpers account
 * and login are shared with OneTimePasswordTest.
 */
package inc.yukawa.chain.security.boot;

import static org.assertj.core.api.Assertions.assertThat;

import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.kafka.dao.AccountRepository2;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

@SpringBootTest(classes = ChainSecurityApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@EmbeddedKafka(bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class ChainSecurityAppTest {
    @Autowired
    WebTestClient client;
    @Autowired
    AccountRepository2 accounts;

    /**
     * The password is stored exactly as given. Direct repository writes therefore pass a "{noop}"
     * value, while accounts sent through /account/create pass a plain one.
     */
    static Account account(String username, String password, String role) {
        Account account = new Account();
        account.setUsername(username);
        account.setPassword(password);
        account.setRoles(Set.of(role));
        return account;
    }

    static WebTestClient.ResponseSpec login(WebTestClient client, String username, String password) {
        return client.post().uri("/auth/login")
                .body(BodyInserters.fromFormData("username", username).with("password", password)).exchange();
    }

    /**
     * Demands a 200 response and returns one entry of the JSON body, such as "access_token" or
     * "refresh_token". A key that is absent yields null.
     */
    static String token(WebTestClient client, String username, String password, String key) {
        return (String) login(client, username, password).expectStatus().isOk()
                .expectBody(Map.class).returnResult().getResponseBody().get(key);
    }

    @BeforeEach
    void seed() {
        for (String role : new String[]{"ADMIN", "EDITOR", "READER"}) {
            // The username and repository key are the lowercased role, so "ADMIN" becomes account
            // "admin" with role ADMIN. Blocking makes sure every write has finished before the
            // test body runs.
            accounts.put(role.toLowerCase(), account(role.toLowerCase(), "{noop}secret", role)).block();
        }
    }

    /**
     * Returns the raw status code instead of asserting. A null token sends no Authorization
     * header, which tests anonymous access.
     */
    int status(HttpMethod method, String path, String token) {
        return client.method(method).uri(path).headers(h -> {
            if (token != null) {
                h.setBearerAuth(token);
            }
        }).exchange().returnResult(String.class).getStatus().value();
    }

    @Test
    void loginRefreshLogout() {
        String refresh = token(client, "reader", "secret", "refresh_token");
        // A refresh token must not be accepted as a bearer access token.
        assertThat(status(HttpMethod.GET, "/orders/find", refresh)).as("refresh token as access token").isEqualTo(401);
        String access = (String) client.post().uri("/auth/refresh").body(BodyInserters.fromFormData("refresh_token", refresh))
                .exchange().expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody().get("access_token");
        // A 404 here counts as allowed: the request got past security and only the route itself
        // was not found.
        assertThat(status(HttpMethod.GET, "/orders/find", access)).isEqualTo(404);
        // The reverse must fail as well: an access token is refused by /auth/refresh.
        client.post().uri("/auth/refresh").body(BodyInserters.fromFormData("refresh_token", access))
                .exchange().expectStatus().isUnauthorized();
        assertThat(status(HttpMethod.POST, "/auth/logout", access)).isEqualTo(200);
        // After logout the same access token, which worked just before, now gets 401.
        assertThat(status(HttpMethod.GET, "/orders/find", access)).isEqualTo(401);
    }

    @Test
    void pathRules() {
        String reader = token(client, "reader", "secret", "access_token");
        String editor = token(client, "editor", "secret", "access_token");
        String admin = token(client, "admin", "secret", "access_token");
        login(client, "admin", "wrong").expectStatus().isUnauthorized();
        assertThat(status(HttpMethod.GET, "/orders/find", null)).isEqualTo(401);
        assertThat(status(HttpMethod.GET, "/orders/find", reader)).isEqualTo(404);
        // A reader may GET /orders/find but is refused delete under either method, and refused
        // PATCH on any orders path.
        assertThat(status(HttpMethod.POST, "/orders/delete", reader)).isEqualTo(403);
        assertThat(status(HttpMethod.GET, "/orders/delete", reader)).isEqualTo(403);
        assertThat(status(HttpMethod.PATCH, "/orders/x", reader)).isEqualTo(403);
        assertThat(status(HttpMethod.POST, "/orders/delete", editor)).isEqualTo(404);
        // Admin paths need ADMIN both at the root and when nested under /orders. An editor gets
        // 403 on both, and an admin passes to 404 on both.
        assertThat(status(HttpMethod.GET, "/admin/x", editor)).isEqualTo(403);
        assertThat(status(HttpMethod.GET, "/orders/admin/x", editor)).isEqualTo(403);
        assertThat(status(HttpMethod.GET, "/admin/x", admin)).isEqualTo(404);
        assertThat(status(HttpMethod.GET, "/orders/admin/x", admin)).isEqualTo(404);
        // Repeated failed logins trip rate limiting: five bad attempts for the unseeded user still
        // get 401, and the sixth gets 429.
        for (int i = 0; i < 5; i++) {
            login(client, "burst", "any").expectStatus().isUnauthorized();
        }
        login(client, "burst", "any").expectStatus().isEqualTo(429);
    }

    @Test
    void accounts() {
        String editor = token(client, "editor", "secret", "access_token");
        String reader = token(client, "reader", "secret", "access_token");
        // An editor may create accounts, and the new account can log in at once with its plain
        // password.
        client.post().uri("/account/create").headers(h -> h.setBearerAuth(editor))
                .bodyValue(account("carol", "pw", "READER")).exchange().expectStatus().isOk();
        token(client, "carol", "pw", "access_token");
        // The loaded password carries the "{bcrypt}" prefix, showing that create encoded the plain
        // "pw" before storing it.
        client.get().uri("/account/load/carol").headers(h -> h.setBearerAuth(reader)).exchange()
                .expectStatus().isOk().expectBody().jsonPath("$.password").value(p -> assertThat((String) p).startsWith("{bcrypt}"));
        // An unknown username gives 404 rather than an empty 200.
        client.get().uri("/account/load/nobody").headers(h -> h.setBearerAuth(reader)).exchange().expectStatus().isNotFound();
        // A reader is refused account creation.
        client.post().uri("/account/create").headers(h -> h.setBearerAuth(reader))
                .bodyValue(account("dave", "pw", "READER")).exchange().expectStatus().isForbidden();
    }

    @Test
    void apiDocsWithoutToken() {
        // The API document is reachable without a token and names /auth/login as the token URL of
        // the password flow.
        client.get().uri("/v3/api-docs").exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.info.title").isEqualTo("chain-security")
                .jsonPath("$.servers[0].url").isEqualTo("http://localhost:8080/")
                .jsonPath("$.components.securitySchemes.security_auth.flows.password.tokenUrl").isEqualTo("/auth/login");
    }
}
