package io.github.tordavia.security.core.support.web;

import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.principal.Authentication;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.security.Principal;

/**
 * HttpServletRequest 扩展，添加安全上下文中登录用户的获取方法
 * @see jakarta.servlet.http.HttpServletRequestWrapper
 */
public class AuthenticationHttpServletRequestWrapper extends HttpServletRequestWrapper {

    public AuthenticationHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getRemoteUser() {
        // Uses the Authentication's toString(), not the wrapped request's remote user.
        Authentication authentication = SecurityContextHolder.get();
        if (authentication != null){
            return authentication.toString();
        }
        return null;
    }

    @Override
    public Principal getUserPrincipal() {
        // Returns the context's Authentication as the Principal, or null without a login; the
        // wrapped request's principal is never used.
        return SecurityContextHolder.get();
    }

}
