/*
 * Exposes the token service over HTTP. Login issues a token for a userId, and me echoes the
 * identity bound to the request. Logout, refresh, offline and online pass the request's token or
 * parameters straight to TokenService. Configuration, not this class, picks whether in-memory
 * sessions or stateless JWTs answer.
 */
package io.github.tordavia.example;

import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.core.model.TokenInfo;
import io.github.tordavia.security.core.support.token.TokenService;
import io.github.tordavia.security.principal.Authentication;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    private final TokenService tokenService;

    public ExampleController(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @PostMapping("/login")
    public TokenInfo login(@RequestParam String userId) {
        // Only userId is set; in default mode the returned refreshToken is null.
        Authentication authentication = new Authentication();
        authentication.setUserId(userId);
        return tokenService.createToken(authentication);
    }

    @GetMapping("/me")
    public Map<String, String> me(HttpServletRequest request) {
        // The identity comes from the thread-bound context the interceptor set; Map.of rejects
        // null values, so both the userId and the remote user must be present.
        return Map.of("userId", SecurityContextHolder.get().getUserId(), "remoteUser", request.getRemoteUser());
    }

    @PostMapping("/logout")
    public void logout(HttpServletRequest request) {
        tokenService.removeToken(tokenService.getToken(request));
    }

    @PostMapping("/refresh")
    public TokenInfo refresh(@RequestParam String refreshToken) {
        // The tests expect 401 here in default mode and a new token pair in stateless mode.
        return tokenService.refreshToken(refreshToken);
    }

    @PostMapping("/offline/{userId}")
    public void offline(@PathVariable String userId) {
        tokenService.offline(userId);
    }

    @GetMapping("/online")
    public long online(HttpServletRequest request) {
        // TokenServiceImpl ignores the token and counts distinct userIds that have unexpired
        // sessions.
        return tokenService.onlineNum(tokenService.getToken(request));
    }
}
