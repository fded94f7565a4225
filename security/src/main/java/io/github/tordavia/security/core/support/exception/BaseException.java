/*
 * Runtime exception carrying an integer code beside its message; ErrorResult copies both into the
 * response body.
 */
package io.github.tordavia.security.core.support.exception;

/**
 * 带错误码的运行时异常
 */
public class BaseException extends RuntimeException {

    private final Integer code;

    public BaseException(String message, Integer code) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
