/*
 * Contract for issuing, reading and revoking tokens. Only createToken and readToken must be
 * implemented; the other methods default to header parsing, no-ops, zero, or a
 * SessionTimeOutException for refresh.
 */
package io.github.tordavia.security.core.support.token;

import io.github.tordavia.security.core.model.TokenInfo;
import io.github.tordavia.security.core.support.exception.SessionTimeOutException;
import io.github.tordavia.security.principal.Authentication;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * token存储服务，存储身份信息，以及获取，删除等
 */
public interface TokenService {

    /**
     * 从请求头或请求参数中获取token
     *
     * @return token
     */
    default String getToken(HttpServletRequest request) {
        String token = request.getHeader("dc-token");
        if (!StringUtils.hasText(token)) {
            token = request.getParameter("tk");
        }
        // Precedence runs as follows: the dc-token header, else the tk parameter; a non-blank
        // Authorization header then overrides both; access_token is read only when nothing else
        // was found. For example, "Bearer abc" splits into "" and "abc", giving "abc", while a
        // header without "Bearer " is used whole.
        String authorization = request.getHeader("Authorization");
        if (StringUtils.hasText(authorization)) {
            String[] bearerParts = authorization.split("Bearer ");
            if (bearerParts.length > 1) {
                token = bearerParts[1];
            } else {
                token = authorization;
            }
        }
        if (!StringUtils.hasText(token)) {
            token = request.getParameter("access_token");
        }
        return token;
    }

    /**
     * 创建token，存储身份信息
     *
     * @return token
     */
    TokenInfo createToken(Authentication authentication);

    default TokenInfo refreshToken(String refreshToken){
        // Refreshing is unsupported unless an implementation overrides this method, so callers get
        // a 401 exception.
        throw new SessionTimeOutException();
    }

    /**
     * 获取携带的token中保存的身份信息
     *
     * @return 无实际身份则返回null
     */
    Authentication readToken(String token);

    /**
     * 删除会话中的token身份信息
     */
    default void removeToken(String token) {
    }

    /**
     * 使某用户身份信息下线，踢人下线
     */
    default void offline(String userId) {
    }

    /**
     * 获取当前在线人数
     */
    default long onlineNum(String token) {
        return 0;
    }

}
