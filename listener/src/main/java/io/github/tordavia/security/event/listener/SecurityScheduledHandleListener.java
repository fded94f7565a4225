/*
 * Before a scheduled task runs, builds a user ID from the event's local IP info and the task's
 * target class, adding the method name when needed, and stores it as the current authentication in
 * the security context.
 */
package io.github.tordavia.security.event.listener;

import io.github.tordavia.core.event.ScheduledHandleBeforeEvent;
import io.github.tordavia.security.core.context.SecurityContextHolder;
import io.github.tordavia.security.principal.Authentication;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * SecurityScheduledHandleListener
 * 定时任务执行前设置认证信息，用户ID由本机IP信息、任务类名（类中有多个方法时再加方法名）组成，最长64位
 *
 */
public class SecurityScheduledHandleListener {

    /**
     * Highest precedence makes this run before other listeners of the same event, which may read
     * the security context.
     */
    @Order(Ordered.HIGHEST_PRECEDENCE)
    @EventListener
    public void handle(ScheduledHandleBeforeEvent event) {
        ProceedingJoinPoint joinPoint = event.joinPoint();
        Class<?> clazz = joinPoint.getTarget().getClass();
        String userId;
        // Counts every method declared on the runtime class, private ones included; any count
        // other than one appends the invoked method's name.
        if (clazz.getDeclaredMethods().length == 1) {
            userId = event.localIpInfo() + ":task:" + clazz.getSimpleName();
        }else {
            userId = event.localIpInfo() + ":task:" + clazz.getSimpleName() + ":" + joinPoint.getSignature().getName();
        }
        Authentication authentication = new Authentication();
        // Keeps at most 64 characters, so a 70-character ID loses its last 6, possibly cutting the
        // method name.
        authentication.setUserId(userId.substring(0, Math.min(userId.length(), 64)));
        SecurityContextHolder.set(authentication);
    }

}
