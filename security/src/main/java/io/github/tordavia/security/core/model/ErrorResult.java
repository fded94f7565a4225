/*
 * Immutable error body that copies a BaseException's code and message, so a 401 failure is
 * answered as code 401 with its message.
 */
package io.github.tordavia.security.core.model;

import io.github.tordavia.security.core.support.exception.BaseException;

/**
 * 错误响应体
 */
public class ErrorResult {

    private final Integer code;

    private final String message;

    public ErrorResult(BaseException exception) {
        this.code = exception.getCode();
        this.message = exception.getMessage();
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
