/*
 * Chooses the token backend from configuration. When the token settings are stateless, a JWT-based
 * service is built with a JwtHelper made from the configured secret; otherwise TokenServiceImpl is
 * used.
 */
package io.github.tordavia.security.config;

import io.github.tordavia.security.core.support.token.JwtTokenServiceImpl;
import io.github.tordavia.security.core.support.token.TokenService;
import io.github.tordavia.security.core.support.token.TokenServiceImpl;
import io.github.tordavia.security.principal.Authentication;
import io.github.tordavia.security.properties.SecurityProperties;
import io.github.tordavia.security.utils.JwtHelper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@EnableConfigurationProperties(SecurityProperties.class)
@Configuration
public class TokenAutoConfiguration {

    private final SecurityProperties securityProperties;

    public TokenAutoConfiguration(SecurityProperties securityProperties) {
        this.securityProperties = securityProperties;
    }

    @Bean
    public JwtHelper jwtHelper() {
        return new JwtHelper(securityProperties.getJwt().getSecret());
    }


    @ConditionalOnMissingBean
    @Bean
    public TokenService tokenService() {
        // The direct jwtHelper() call goes through the @Configuration proxy and returns the same
        // JwtHelper bean. The lambda always yields Authentication.class, and the expiry from the
        // token settings is passed in seconds.
        if (securityProperties.getTokenInfo().isStateless()) {
            return new JwtTokenServiceImpl(()-> Authentication.class,jwtHelper(),securityProperties.getTokenInfo().getExpireSeconds());
        }
        return new TokenServiceImpl();
    }

}
