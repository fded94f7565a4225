/*
 * Checks the userId that SecurityScheduledHandleListener binds for a scheduled task. It is the
 * local IP, then ":task:", the class's simple name, and ":" plus the method name when the class
 * has more than one method, all cut to 64 characters. The bound identity is cleared after each
 * test.
 */
package io.github.tordavia.security.event.listener;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.github.tordavia.core.event.ScheduledHandleBeforeEvent;
import io.github.tordavia.security.core.context.SecurityContextHolder;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SecurityScheduledHandleListenerTest {

    private final SecurityScheduledHandleListener listener = new SecurityScheduledHandleListener();

    @AfterEach
    void clear() {
        SecurityContextHolder.clear();
    }

    @Test
    void userIdNamesTaskClassAndMethodWhenNeededCutAt64() {
        assertThat(userId(new OneMethod(), "10.0.0.1")).isEqualTo("10.0.0.1:task:OneMethod");
        assertThat(userId(new TwoMethods(), "10.0.0.1")).isEqualTo("10.0.0.1:task:TwoMethods:run");

        String longIp = "x".repeat(50);
        // 50 characters plus ":task:TwoMethods:run" (20) make 70, so the last 6 are dropped,
        // leaving ":task:TwoMetho".
        assertThat(userId(new TwoMethods(), longIp)).hasSize(64).isEqualTo(longIp + ":task:TwoMetho");
    }

    /**
     * Mocks a join point whose target is the given object and whose method name is run, calls the
     * listener directly, then reads the identity it bound to this thread.
     */
    private String userId(Object target, String ip) {
        ProceedingJoinPoint joinPoint = mock(ProceedingJoinPoint.class);
        Signature signature = mock(Signature.class);
        when(joinPoint.getTarget()).thenReturn(target);
        when(joinPoint.getSignature()).thenReturn(signature);
        when(signature.getName()).thenReturn("run");
        listener.handle(new ScheduledHandleBeforeEvent(joinPoint, ip));
        return SecurityContextHolder.get().getUserId();
    }

    /**
     * A single declared method, so the expected userId omits the method name.
     */
    static class OneMethod {
        void run() {
        }
    }

    static class TwoMethods {
        void run() {
        }

        void other() {
        }
    }
}
