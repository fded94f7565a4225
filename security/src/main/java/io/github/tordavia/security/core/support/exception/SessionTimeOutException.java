/*
 * Carries code 401, which the filter reports as an unauthorized response; the no-argument
 * constructor uses the default message.
 */
package io.github.tordavia.security.core.support.exception;

public class SessionTimeOutException extends BaseException {

    public static final Integer CODE = 401;

    public static final String DEFAULT_MESSAGE = "会话超时，请重新登录";

    public SessionTimeOutException(String message) {
        super(message, CODE);
    }

    public SessionTimeOutException() {
        super(DEFAULT_MESSAGE, CODE);
    }
}
