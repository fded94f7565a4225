/*
 * Keeps no sessions: the identity travels as the user_info claim of a signed JWT. createToken
 * signs an access token and derives a refresh token valid twice as long. refreshToken accepts only
 * a refresh token and issues a new pair, while readToken accepts only an access token. Claims are
 * mapped back to the configured Authentication type with Jackson.
 */
package io.github.tordavia.security.core.support.token;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.fusionauth.jwt.domain.JWT;
import io.github.tordavia.security.core.model.TokenInfo;
import io.github.tordavia.security.core.support.convert.AuthenticationConvert;
import io.github.tordavia.security.core.support.exception.SessionTimeOutException;
import io.github.tordavia.security.principal.Authentication;
import io.github.tordavia.security.utils.JwtHelper;

/**
 * 无状态token服务，身份信息保存在签名的JWT中，不保存会话
 */
public class JwtTokenServiceImpl implements TokenService {

    private final AuthenticationConvert authenticationConvert;

    private final JwtHelper jwtHelper;

    private final long expireSeconds;

    /**
     * The claim may hold fields of an Authentication subclass that the convert type lacks.
     */
    private final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public JwtTokenServiceImpl(AuthenticationConvert authenticationConvert, JwtHelper jwtHelper, long expireSeconds) {
        this.authenticationConvert = authenticationConvert;
        this.jwtHelper = jwtHelper;
        this.expireSeconds = expireSeconds;
    }

    @Override
    public TokenInfo createToken(Authentication authentication) {
        long now = System.currentTimeMillis();
        // With expireSeconds 7200 the access token expires 7,200,000 ms from now and the refresh
        // token 14,400,000 ms from now.
        String accessToken = jwtHelper.createToken(authentication, now + expireSeconds * 1000);
        // 刷新token有效期为访问token的两倍
        String refreshToken = jwtHelper.refreshToken(accessToken, now + expireSeconds * 2000);
        return new TokenInfo(accessToken, refreshToken, expireSeconds);
    }

    @Override
    public TokenInfo refreshToken(String refreshToken) {
        JWT jwt;
        try {
            jwt = jwtHelper.parseToken(refreshToken);
        } catch (Exception e) {
            // A bad signature, an expiry or malformed input all become the session timeout error.
            throw new SessionTimeOutException();
        }
        // 访问token不能用于刷新
        if (!jwtHelper.isRefreshToken(jwt)) {
            throw new SessionTimeOutException();
        }
        // The new pair is built only from the claims of the refresh token.
        return createToken(authentication(jwt));
    }

    /**
     * A wrong signature or a past expiry throws from parseToken.
     */
    @Override
    public Authentication readToken(String token) {
        JWT jwt = jwtHelper.parseToken(token);
        // 刷新token不能作为访问token
        if (jwtHelper.isRefreshToken(jwt)) {
            // Null makes the interceptor answer with the session timeout error.
            return null;
        }
        return authentication(jwt);
    }

    private Authentication authentication(JWT jwt) {
        return objectMapper.convertValue(jwt.getOtherClaims().get("user_info"), authenticationConvert.convertType());
    }
}
