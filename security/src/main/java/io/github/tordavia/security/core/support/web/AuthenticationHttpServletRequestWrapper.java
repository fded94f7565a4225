/*
 * Wraps a servlet request so that getRemoteUser and getUserPrincipal report the authentication
 * held by SecurityContextHolder instead of the container's user; each call reads the holder
 * afresh.
 */
package io.github.tordavia.security.core.support.web;

import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.principal.Authentication;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 将当前认证信息暴露为请求的用户信息
 */
public class AuthenticationHttpServletRequestWrapper extends HttpServletRequestWrapper {

    public AuthenticationHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getRemoteUser() {
        Authentication authentication = SecurityContextHolder.get();
        if (authentication != null) {
            // The remote user name is the authentication's toString form; with nothing held, null
            // is returned.
            return authentication.toString();
        }
        return null;
    }

    @Override
    public Principal getUserPrincipal() {
        return SecurityContextHolder.get();
    }
}
