/*
 * Immutable token pair handed back to clients after login or refresh.
 */
package io.github.tordavia.security.core.model;

/**
 * 创建或刷新token后返回给客户端的信息
 */
public class TokenInfo {

    private final String accessToken;

    /**
     * Null when the token service cannot refresh.
     */
    private final String refreshToken;

    /**
     * Access token lifetime in seconds; in stateless mode the refresh token lasts twice this.
     */
    private final long expireSeconds;

    public TokenInfo(String accessToken, String refreshToken, long expireSeconds) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expireSeconds = expireSeconds;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }
}
