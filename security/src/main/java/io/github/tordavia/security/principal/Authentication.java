package io.github.tordavia.security.principal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.security.Principal;

/**
 * 身份信息，可继承扩展，无状态模式下以JSON保存在token中
 */
public class Authentication implements Principal {

    /**
     * 用户id
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The userId is the principal's name; kept out of the JSON, which holds userId already.
     */
    @JsonIgnore
    @Override
    public String getName() {
        return userId;
    }

    @Override
    public String toString() {
        return userId;
    }
}
