/*
 * Checks where TokenServiceImpl looks for a token: the Authorization header first, with a Bearer
 * prefix stripped, then the dc-token header, then the tk parameter, then the access_token
 * parameter.
 */
package io.github.tordavia.security.core.support.token;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class TokenServiceTest {

    /**
     * Built without Spring, so its injected fields stay null; getToken needs none of them here.
     */
    private final TokenService tokenService = new TokenServiceImpl();

    @Test
    void getTokenFollowsLookupOrder() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("access_token", "last");
        assertThat(tokenService.getToken(request)).isEqualTo("last");

        request.setParameter("tk", "param");
        assertThat(tokenService.getToken(request)).isEqualTo("param");

        request.addHeader("dc-token", "header");
        assertThat(tokenService.getToken(request)).isEqualTo("header");

        // An Authorization value without Bearer is used as it is.
        request.addHeader("Authorization", "plain");
        assertThat(tokenService.getToken(request)).isEqualTo("plain");

        MockHttpServletRequest bearer = new MockHttpServletRequest();
        bearer.addHeader("dc-token", "header");
        bearer.addHeader("Authorization", "Bearer abc");
        // Bearer is stripped, and the Authorization header wins over dc-token.
        assertThat(tokenService.getToken(bearer)).isEqualTo("abc");
    }
}
