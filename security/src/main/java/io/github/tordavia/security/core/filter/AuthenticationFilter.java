/*
 * Resolves the caller's identity from a token once per request and publishes it through
 * SecurityContextHolder for the rest of the chain. Every path forwards a wrapped request.
 * Token-reading failures, and a SessionTimeOutException raised further down, become a 401 JSON
 * response. The thread-bound identity is cleared at the end so that a pooled thread does not carry
 * it into another request.
 */
package io.github.tordavia.security.core.filter;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.core.model.ErrorResult;
import io.github.tordavia.security.core.support.exception.SessionTimeOutException;
import io.github.tordavia.security.core.support.token.TokenService;
import io.github.tordavia.security.core.support.web.AuthenticationHttpServletRequestWrapper;
import io.github.tordavia.security.principal.Authentication;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.NestedExceptionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 认证过滤器
 *
 */
@Component
public class AuthenticationFilter extends OncePerRequestFilter {

    private final TokenService tokenService;
    /**
     * Used only to serialize the 401 ErrorResult body.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    public AuthenticationFilter(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        // Whether an exception comes from reading the token
        boolean readingToken = false;
        try {
            // 如果是预解析请求
            if (isPreflight(request)) {
                // OPTIONS requests skip the token lookup and continue with a wrapped request.
                doFilter(request, response, filterChain);
                return;
            }
            // 如果身份不为空继续下一步
            Authentication authentication = SecurityContextHolder.get();
            // An identity already on this thread is reused without reading the token again; the
            // finally block still clears it when this call returns.
            if (authentication != null) {
                doFilter(request, response, filterChain);
                return;
            }
            // 从token中获取身份信息
            readingToken = true;
            String token = tokenService.getToken(request);
            // A blank token, or a readToken result of null, leaves the context empty and the
            // request goes on without an identity.
            if (StringUtils.hasText(token)) {
                authentication = tokenService.readToken(token);
                if (authentication != null) {
                    SecurityContextHolder.set(authentication);
                }
            }
            // Reset before handing on, so an exception from later filters or handlers is rethrown
            // unless its root cause is a SessionTimeOutException.
            readingToken = false;
            doFilter(request, response, filterChain);
        } catch (Exception e) {
            // A failure to read the token, or a SessionTimeOutException thrown further down the
            // chain, is reported as a 401 JSON body; any other exception is thrown on.
            if (!readingToken && !(NestedExceptionUtils.getMostSpecificCause(e) instanceof SessionTimeOutException)) {
                throw e;
            }
            response.setContentType("application/json");
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            // The original message is wrapped in a new SessionTimeOutException, so the body
            // carries code 401 whatever exception was caught.
            objectMapper.writeValue(response.getOutputStream(), new ErrorResult(new SessionTimeOutException(e.getMessage())));
        } finally {
            // 请求结束清除身份信息
            SecurityContextHolder.clear();
        }
    }

    /**
     * 判断是否是预解析请求
     */
    private boolean isPreflight(HttpServletRequest request) {
        return "OPTIONS".equals(request.getMethod());
    }


    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        filterChain.doFilter(new AuthenticationHttpServletRequestWrapper(request), response);
    }
}
