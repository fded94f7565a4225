/*
 * Drives the running example over HTTP with the in-memory token service. It checks the
 * authentication gate, logout and forced offline, expiry, the refused refresh and the identity
 * given to scheduled tasks. All tests share one application context, so session counts are
 * measured against a baseline and changed properties are restored. The single Tomcat thread makes
 * any identity left over from one request visible to the next.
 */
package io.github.tordavia.example;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.event.UserOfflineEvent;
import io.github.tordavia.security.properties.SecurityProperties;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.config.ScheduledTaskHolder;

// One server thread, so that each request runs on the thread of the one before.
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.tomcat.threads.max=1")
class ExampleApplicationTests extends HttpTestSupport {

    /**
     * Collects the userId of every UserOfflineEvent published in the shared context.
     */
    @Autowired
    OfflineListener offlineListener;

    @Autowired
    SecurityProperties securityProperties;

    @Autowired
    ScheduledTaskHolder scheduledTaskHolder;

    @Test
    void gateLetsInOnlyRequestsWithIdentity() {
        // /login is a permit path, so it answers without a token.
        Object token = login("alice").get("accessToken");

        ResponseEntity<Map> me = call(HttpMethod.GET, "/me", token);
        assertThat(me.getStatusCodeValue()).isEqualTo(200);
        // remoteUser equal to the userId shows that the servlet request also reports the bound
        // user as its remote user.
        assertThat(me.getBody()).containsEntry("userId", "alice").containsEntry("remoteUser", "alice");

        ResponseEntity<Map> anonymous = call(HttpMethod.GET, "/me", null);
        assertThat(anonymous.getStatusCodeValue()).isEqualTo(401);
        // The gate answers with 401 and a JSON body whose code is 401.
        assertThat(anonymous.getBody()).containsEntry("code", 401);

        // A missing page is answered on an error dispatch, which leaves no identity behind.
        assertThat(call(HttpMethod.GET, "/missing", token).getStatusCodeValue()).isEqualTo(404);
        // This runs on the same thread as the 404, so a 401 here proves the error dispatch left no
        // identity bound.
        assertThat(call(HttpMethod.GET, "/me", null).getStatusCodeValue()).isEqualTo(401);

        // OPTIONS passes the interceptor without a token.
        assertThat(call(HttpMethod.OPTIONS, "/me", null).getStatusCodeValue()).isEqualTo(200);
    }

    @Test
    void logoutAndOfflineEndSessions() {
        // Baseline, since other tests may leave sessions in the shared map.
        long before = rest.getForObject("/online", Long.class);
        Object first = login("u1").get("accessToken");
        Object second = login("u2").get("accessToken");
        assertThat(call(HttpMethod.GET, "/me", second).getBody()).containsEntry("userId", "u2");
        // Two distinct new users add two to the distinct-user count.
        assertThat(rest.getForObject("/online", Long.class)).isEqualTo(before + 2);

        call(HttpMethod.POST, "/logout", first);
        assertThat(call(HttpMethod.GET, "/me", first).getStatusCodeValue()).isEqualTo(401);

        call(HttpMethod.POST, "/offline/u2", second);
        assertThat(call(HttpMethod.GET, "/me", second).getStatusCodeValue()).isEqualTo(401);
        // Only this test takes a user offline, so the listener holds just u2.
        assertThat(offlineListener.heard).containsExactly("u2");
        // u1 logged out and u2's sessions were removed, so the count is back to the baseline.
        assertThat(rest.getForObject("/online", Long.class)).isEqualTo(before);
    }

    @Test
    void sessionExpires() throws InterruptedException {
        // TokenServiceImpl reads the expiry on each createToken, so the next login gets a
        // one-second session; the finally block restores 7200 for the shared context.
        securityProperties.getTokenInfo().setExpireSeconds(1);
        try {
            Object token = login("brief").get("accessToken");
            assertThat(call(HttpMethod.GET, "/me", token).getStatusCodeValue()).isEqualTo(200);
            // 1100 ms passes the 1000 ms expiry.
            Thread.sleep(1100);
            assertThat(call(HttpMethod.GET, "/me", token).getStatusCodeValue()).isEqualTo(401);
        } finally {
            securityProperties.getTokenInfo().setExpireSeconds(7200);
        }
    }

    @Test
    void defaultModeRefusesRefresh() {
        assertThat(call(HttpMethod.POST, "/refresh?refreshToken=any", null).getStatusCodeValue()).isEqualTo(401);
    }

    @Test
    void scheduledTaskRunsWithTaskIdentity() throws Exception {
        // Runs the task that Spring's scheduler holds for ScheduledTask.report(), on this thread.
        scheduledTaskHolder.getScheduledTasks().iterator().next().getTask().getRunnable().run();
        try {
            // The listener left this identity bound to the test thread, so it is cleared
            // afterwards.
            assertThat(SecurityContextHolder.get().getUserId())
                    .isEqualTo(InetAddress.getLocalHost().getHostAddress() + ":task:ScheduledTask");
        } finally {
            SecurityContextHolder.clear();
        }
    }

    @TestConfiguration
    static class OfflineListener {

        /**
         * Thread-safe list, since the event is published on a server thread while the test thread
         * reads the list.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        @EventListener
        void on(UserOfflineEvent event) {
            heard.add(event.userId());
        }
    }
}
