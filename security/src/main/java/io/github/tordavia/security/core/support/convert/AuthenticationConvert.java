package io.github.tordavia.security.core.support.convert;

import io.github.tordavia.security.principal.Authentication;

/**
 * Authentication接口的返回值类型转换
 * 解析token时将指定Authentication接口的实现返回
 */
public interface AuthenticationConvert{

    /**
     * 自定义Authentication类型
     */
    Class<? extends Authentication> convertType();

}
