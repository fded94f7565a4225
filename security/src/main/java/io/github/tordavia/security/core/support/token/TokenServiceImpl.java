/*
 * Keeps sessions in an in-memory map keyed by a random token, each holding the Authentication and
 * an absolute expiry. Expired sessions stay until the next createToken sweeps them, and readToken
 * and onlineNum skip them meanwhile. offline drops every session of a user and publishes
 * UserOfflineEvent; no refresh token is issued.
 */
package io.github.tordavia.security.core.support.token;

import io.github.tordavia.security.core.model.TokenInfo;
import io.github.tordavia.security.event.UserOfflineEvent;
import io.github.tordavia.security.principal.Authentication;
import io.github.tordavia.security.properties.SecurityProperties;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;

/**
 * 默认token服务，会话保存在应用内存中
 */
public class TokenServiceImpl implements TokenService {

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /**
     * Read on every createToken, so a changed expiry applies to the next login.
     */
    @Autowired
    private SecurityProperties securityProperties;

    @Autowired
    private ApplicationEventPublisher publisher;

    @Override
    public TokenInfo createToken(Authentication authentication) {
        // 清除已过期的会话
        sessions.values().removeIf(Session::expired);
        // A random UUID comes from SecureRandom, so the token cannot be guessed.
        String token = UUID.randomUUID().toString().replace("-", "");
        long expireSeconds = securityProperties.getTokenInfo().getExpireSeconds();
        // With 7200 seconds the session ends 7,200,000 ms after now.
        sessions.put(token, new Session(authentication, System.currentTimeMillis() + expireSeconds * 1000));
        return new TokenInfo(token, null, expireSeconds);
    }

    @Override
    public Authentication readToken(String token) {
        Session session = sessions.get(token);
        if (session == null || session.expired()) {
            return null;
        }
        return session.authentication();
    }

    @Override
    public void removeToken(String token) {
        sessions.remove(token);
    }

    @Override
    public void offline(String userId) {
        // userId must not be null; the event is published even when no session matched.
        sessions.values().removeIf(session -> userId.equals(session.authentication().getUserId()));
        publisher.publishEvent(new UserOfflineEvent(userId));
    }

    @Override
    public long onlineNum(String token) {
        // Two live sessions for alice and one for bob count as 2; the token argument is unused.
        return sessions.values().stream().filter(session -> !session.expired())
                .map(session -> session.authentication().getUserId()).distinct().count();
    }

    private record Session(Authentication authentication, long expireAt) {
        boolean expired() {
            // A session is already expired at exactly expireAt.
            return System.currentTimeMillis() >= expireAt;
        }
    }
}
