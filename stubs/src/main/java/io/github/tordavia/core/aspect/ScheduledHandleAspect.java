// Stand-in for the maker's core library, which can't be had: publishes ScheduledHandleBeforeEvent.
package io.github.tordavia.core.aspect;

import io.github.tordavia.core.event.ScheduledHandleBeforeEvent;

import java.net.InetAddress;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.ApplicationEventPublisher;

/**
 * 定时任务执行前发布ScheduledHandleBeforeEvent事件
 */
@Aspect
public class ScheduledHandleAspect {

    private final ApplicationEventPublisher publisher;

    public ScheduledHandleAspect(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Around("@annotation(org.springframework.scheduling.annotation.Scheduled)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        publisher.publishEvent(new ScheduledHandleBeforeEvent(joinPoint, InetAddress.getLocalHost().getHostAddress()));
        return joinPoint.proceed();
    }
}
