/*
 * Keeps the current request's Authentication in a ThreadLocal so that code on the same thread can
 * read it; the filter sets it and clears it when the request ends.
 */
package io.github.tordavia.security.core.context;

import io.github.tordavia.security.principal.Authentication;

/**
 * 身份信息赋值线程上下文中使其可以在Controller、Service、Mapper中使用
 */
public class SecurityContextHolder {

    private static final ThreadLocal<Authentication> holder = new ThreadLocal<>();

    public static void set(Authentication authentication) {
        holder.set(authentication);
    }

    public static Authentication get() {
        return holder.get();
    }

    public static void clear() {
        holder.remove();
    }

}
