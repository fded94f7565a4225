/*
 * Helpers shared by the HTTP tests: login posts a userId and returns the TokenInfo JSON as a map,
 * and call sends any method with an optional dc-token header.
 */
package io.github.tordavia.example;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Calls the example over HTTP, passing a token in the dc-token header.
 */
abstract class HttpTestSupport {

    @Autowired
    TestRestTemplate rest;

    @SuppressWarnings("unchecked")
    Map<String, Object> login(String userId) {
        return rest.postForObject("/login?userId=" + userId, null, Map.class);
    }

    ResponseEntity<Map> call(HttpMethod method, String path, Object token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("dc-token", token.toString());
        }
        // With no token no header is sent; TestRestTemplate returns 4xx responses rather than
        // throwing, so error bodies can be checked as maps.
        return rest.exchange(path, method, new HttpEntity<>(headers), Map.class);
    }
}
