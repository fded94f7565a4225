// Stand-in for the maker's core library, which can't be had: only what the listener module calls.
package io.github.tordavia.core.event;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 定时任务执行前事件
 * @param joinPoint 定时任务方法
 * @param localIpInfo 本机IP
 */
public record ScheduledHandleBeforeEvent(ProceedingJoinPoint joinPoint, String localIpInfo) {
}
