/*
 * BCrypt encoder whose only change is a required strength, the log2 cost of hashing.
 */
package io.github.tordavia.security.core.support.password;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * 密码加密，BCrypt算法
 */
public class PasswordEncoder extends BCryptPasswordEncoder {

    public PasswordEncoder(int strength) {
        super(strength);
    }
}
