/*
 * Starts the security and token auto-configurations in a bare web context and checks the default
 * beans: the AuthenticationFilter registered first, the in-memory token service, a JwtHelper,
 * bound properties and a BCrypt encoder. It also checks that an encoder from the application wins
 * and that the filter lets unexpected failures through. A last test shows that stateless mode
 * without a secret gets its own key in each context.
 */
package io.github.tordavia.security.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.fusionauth.jwt.InvalidJWTSignatureException;
import io.github.tordavia.security.core.filter.AuthenticationFilter;
import io.github.tordavia.security.core.support.password.PasswordEncoder;
import io.github.tordavia.security.core.support.token.TokenService;
import io.github.tordavia.security.core.support.token.TokenServiceImpl;
import io.github.tordavia.security.principal.Authentication;
import io.github.tordavia.security.properties.SecurityProperties;
import io.github.tordavia.security.utils.JwtHelper;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.core.Ordered;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SecurityAutoConfigurationTest {

    private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(SecurityAutoConfiguration.class, TokenAutoConfiguration.class));

    @Test
    void startsWithDefaults() {
        runner.withPropertyValues("dc.security.resource.permit-path=/open/**").run(context -> {
            FilterRegistrationBean<?> registration = context.getBean(FilterRegistrationBean.class);
            assertThat(registration.getFilter()).isInstanceOf(AuthenticationFilter.class);
            // Highest precedence puts the filter ahead of filters with lower precedence in the
            // chain.
            assertThat(registration.getOrder()).isEqualTo(Ordered.HIGHEST_PRECEDENCE);
            // The JwtHelper bean is present even though stateless mode is off.
            assertThat(context).hasSingleBean(TokenServiceImpl.class).hasSingleBean(JwtHelper.class);
            assertThat(context.getBean(SecurityProperties.class).getResource().getPermitPath()).containsExactly("/open/**");

            PasswordEncoder encoder = context.getBean(PasswordEncoder.class);
            String hash = encoder.encode("secret");
            // $2a$ marks BCrypt and 04 the default strength of 4.
            assertThat(hash).startsWith("$2a$04$");
            assertThat(encoder.matches("secret", hash)).isTrue();
            assertThat(encoder.matches("wrong", hash)).isFalse();
        });
    }

    @Test
    void applicationPasswordEncoderReplacesDefault() {
        PasswordEncoder own = new PasswordEncoder(5);
        // The default encoder backs off when the application defines one.
        runner.withBean(PasswordEncoder.class, () -> own)
                .run(context -> assertThat(context.getBean(PasswordEncoder.class)).isSameAs(own));
    }

    @Test
    void filterThrowsOnFailuresOtherThanSessionTimeOut() {
        runner.run(context -> {
            MockHttpServletResponse response = new MockHttpServletResponse();
            // The chain throws something other than the session timeout error.
            assertThatThrownBy(() -> context.getBean(FilterRegistrationBean.class).getFilter().doFilter(new MockHttpServletRequest(), response, (req, res) -> {
                throw new IllegalStateException("broken");
            })).isInstanceOf(IllegalStateException.class);
            // The filter wrote nothing, leaving the default 200 status.
            assertThat(response.getStatus()).isEqualTo(200);
        });
    }

    @Test
    void statelessWithoutSecretSignsWithItsOwnKey() {
        WebApplicationContextRunner stateless = runner.withPropertyValues("dc.security.token-info.stateless=true");
        // Two contexts are open at once, each generating its own signing key.
        stateless.run(first -> stateless.run(second -> {
            Authentication bob = new Authentication();
            bob.setUserId("bob");
            String token = first.getBean(TokenService.class).createToken(bob).getAccessToken();
            assertThat(first.getBean(TokenService.class).readToken(token).getUserId()).isEqualTo("bob");
            // The second context rejects the first context's token with a signature error instead
            // of returning null.
            assertThatThrownBy(() -> second.getBean(TokenService.class).readToken(token)).isInstanceOf(InvalidJWTSignatureException.class);
        }));
    }
}
