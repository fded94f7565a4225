/*
 * Checks stateless JWT mode end to end. Only valid, unexpired access tokens signed with the
 * configured secret open /me, and only a refresh token yields a new pair.
 */
package io.github.tordavia.example;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.tordavia.security.principal.Authentication;
import io.github.tordavia.security.utils.JwtHelper;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;

/**
 * A fixed secret makes the injected JwtHelper sign with the same key as the server's token
 * service.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"dc.security.token-info.stateless=true", "dc.security.jwt.secret=example-test-secret"})
class StatelessModeTests extends HttpTestSupport {

    @Autowired
    JwtHelper jwtHelper;

    @Test
    void accessTokenIsReadAndOthersAreRefused() {
        Map<String, Object> pair = login("bob");
        assertThat(call(HttpMethod.GET, "/me", pair.get("accessToken")).getBody()).containsEntry("userId", "bob");

        // An Authentication subclass's own fields do not stop it being read as the base type.
        Authentication admin = new Authentication() {
            public String getRole() {
                return "admin";
            }
        };
        admin.setUserId("admin");
        // The user_info claim carries an extra role field, which the token service's mapper
        // ignores when reading.
        String subclassToken = jwtHelper.createToken(admin, System.currentTimeMillis() + 60000);
        assertThat(call(HttpMethod.GET, "/me", subclassToken).getBody()).containsEntry("userId", "admin");

        Authentication bob = new Authentication();
        bob.setUserId("bob");
        // This token is signed with a different key, so parsing fails the signature check.
        String otherSecret = new JwtHelper("another-secret").createToken(bob, System.currentTimeMillis() + 60000);
        // Expiry two seconds in the past.
        String expired = jwtHelper.createToken(bob, System.currentTimeMillis() - 2000);
        assertThat(jwtHelper.isTokenExpired(expired)).isTrue();
        // The refresh token is refused as an access token, and the other two fail parsing; each
        // must end in the 401 body.
        for (Object token : new Object[]{pair.get("refreshToken"), otherSecret, expired}) {
            assertThat(call(HttpMethod.GET, "/me", token).getBody()).containsEntry("code", 401);
        }
    }

    @Test
    void refreshTokenGivesNewPairAndAccessTokenCannotRefresh() {
        Map<String, Object> pair = login("carol");

        // A refresh token returns a fresh access token and refresh token for the same user.
        Map<?, ?> refreshed = call(HttpMethod.POST, "/refresh?refreshToken=" + pair.get("refreshToken"), null).getBody();
        assertThat(call(HttpMethod.GET, "/me", refreshed.get("accessToken")).getBody()).containsEntry("userId", "carol");
        assertThat(refreshed.get("refreshToken")).isNotNull();

        // An access token is not marked as a refresh token, so refresh answers 401.
        assertThat(call(HttpMethod.POST, "/refresh?refreshToken=" + pair.get("accessToken"), null).getStatusCodeValue()).isEqualTo(401);
    }
}
