package io.github.tordavia.security.event;

/**
 * 用户离线事件
 * @param userId 用户id
 */
public record UserOfflineEvent(String userId) {
}
