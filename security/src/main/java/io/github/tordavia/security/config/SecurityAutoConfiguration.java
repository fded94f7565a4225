/*
 * Wires the request authentication path. A servlet filter reads the token and stores the identity
 * on the current thread, and a Spring MVC interceptor built on the same TokenService guards
 * handler paths. Both run at highest precedence. The interceptor runs inside the filter chain, so
 * the filter's cleanup happens only after the interceptor and the handler have returned. A default
 * PasswordEncoder is also supplied.
 */
package io.github.tordavia.security.config;

import io.github.tordavia.security.core.filter.AuthenticationFilter;
import io.github.tordavia.security.core.interceptor.AuthenticationInterceptor;
import io.github.tordavia.security.core.support.password.PasswordEncoder;
import io.github.tordavia.security.core.support.token.TokenService;
import io.github.tordavia.security.properties.SecurityProperties;

import javax.servlet.Filter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@EnableConfigurationProperties(SecurityProperties.class)
@Configuration
public class SecurityAutoConfiguration implements WebMvcConfigurer {

    private final TokenService tokenService;

    private final SecurityProperties securityProperties;

    public SecurityAutoConfiguration(TokenService tokenService, SecurityProperties securityProperties) {
        this.tokenService = tokenService;
        this.securityProperties = securityProperties;
    }

    /**
     * Backs off when the application defines its own PasswordEncoder bean; the argument 4 is
     * passed to the encoder's constructor as is.
     */
    @ConditionalOnMissingBean
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new PasswordEncoder(4);
    }

    /**
     * 添加认证过滤器并配置过滤器顺序,默认最高优先级
     */
    @Bean
    public FilterRegistrationBean<Filter> authenticationFilter() {

        FilterRegistrationBean<Filter> filterRegistrationBean = new FilterRegistrationBean<>();

        // Built here with this class's TokenService, so the filter and the interceptor read tokens
        // through the same service instance.
        filterRegistrationBean.setFilter(new AuthenticationFilter(tokenService));
        filterRegistrationBean.setOrder(Ordered.HIGHEST_PRECEDENCE);

        return filterRegistrationBean;
    }

    /**
     * 添加拦截器并配置拦截器顺序
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new AuthenticationInterceptor(tokenService))
                .order(Ordered.HIGHEST_PRECEDENCE)
                .excludePathPatterns(securityProperties.getResource().getPermitPath())
                .excludePathPatterns("/favicon.ico", "/webjars/**", "/doc.html", "/swagger-resources")
                .excludePathPatterns("/io/github/tordavia/security/**", "/oauth/**")
                .addPathPatterns("/**");
    }
}
