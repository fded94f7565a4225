/*
 * Gates handler calls. An OPTIONS request, or one that already carries an identity, passes.
 * Otherwise the token found by TokenService must read to an Authentication, which is bound to the
 * thread and marked on the request. afterCompletion clears only an identity this interceptor
 * bound, leaving identities bound elsewhere to whoever bound them.
 */
package io.github.tordavia.security.core.interceptor;

import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.core.support.exception.SessionTimeOutException;
import io.github.tordavia.security.core.support.token.TokenService;
import io.github.tordavia.security.principal.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.NonNull;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 认证拦截器，无身份信息的请求不允许访问
 */
public class AuthenticationInterceptor implements HandlerInterceptor {

    /**
     * Marks a request whose identity this interceptor bound: on the error and async dispatches,
     * which AuthenticationFilter does not see.
     */
    private static final String BOUND = AuthenticationInterceptor.class.getName() + ".BOUND";

    private final TokenService tokenService;

    public AuthenticationInterceptor(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler) {
        // 预解析请求或已有身份信息直接通过
        if ("OPTIONS".equals(request.getMethod()) || SecurityContextHolder.get() != null) {
            // No BOUND mark here, so afterCompletion leaves an identity set by another component
            // alone.
            return true;
        }
        String token = tokenService.getToken(request);
        // A missing or blank token goes straight to the exception.
        if (StringUtils.hasText(token)) {
            // In-memory mode returns null for unknown or expired tokens; stateless mode returns
            // null for refresh tokens and can throw on bad or expired ones.
            Authentication authentication = tokenService.readToken(token);
            if (authentication != null) {
                SecurityContextHolder.set(authentication);
                // Marks ownership for afterCompletion, which Spring calls only after preHandle has
                // returned true.
                request.setAttribute(BOUND, Boolean.TRUE);
                return true;
            }
        }
        // AuthenticationFilter reports this as the 401 JSON body, and clears the identity afterwards.
        throw new SessionTimeOutException();
    }

    @Override
    public void afterCompletion(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler, Exception ex) {
        // 清除本拦截器绑定的身份信息，否则线程池中的下一个请求会继承它
        if (request.getAttribute(BOUND) != null) {
            SecurityContextHolder.clear();
        }
    }
}
