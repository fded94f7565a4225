/*
 * Holds the settings bound under the dc.security prefix, grouped into three nested objects: paths
 * exempt from authentication, token lifetime and mode, and the JWT signing secret. Each group is
 * created at construction, so a getter returns a non-null group unless a setter replaces it with
 * null. Unset values keep the defaults given in the nested field initialisers.
 */
package io.github.tordavia.security.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 安全组件配置参数
 */
@ConfigurationProperties(prefix = "dc.security")
public class SecurityProperties {
    /**
     * 资源配置
     */
    private Resource resource = new Resource();
    /**
     * token配置
     */
    private TokenInfo tokenInfo = new TokenInfo();
    /**
     * jwt配置
     */
    private Jwt jwt = new Jwt();

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public Jwt getJwt() {
        return jwt;
    }

    public void setJwt(Jwt jwt) {
        this.jwt = jwt;
    }

    /**
     * The list starts empty and mutable, so with no configuration no path is exempt.
     */
    public static class Resource{
        /**
         * 允许访问不进行认证的路径
         */
        private List<String> permitPath = new ArrayList<>();

        public List<String> getPermitPath() {
            return permitPath;
        }

        public void setPermitPath(List<String> permitPath) {
            this.permitPath = permitPath;
        }
    }

    /**
     * Token settings; the default lifetime of 7200 seconds is two hours, and the mode is stateful
     * unless stateless is set true.
     */
    public static class TokenInfo{
        /**
         * token过期秒数(秒)
         */
        private long expireSeconds = 7200L;
        /**
         * 是否使用无状态模式
         */
        private boolean stateless = false;

        public long getExpireSeconds() {
            return expireSeconds;
        }

        /**
         * This value is in seconds, while JwtHelper takes an absolute epoch-millisecond instant,
         * so a caller must convert it: for the default 7200, add 7,200,000 to the current epoch
         * millis.
         */
        public void setExpireSeconds(long expireSeconds) {
            this.expireSeconds = expireSeconds;
        }

        public boolean isStateless() {
            return stateless;
        }

        public void setStateless(boolean stateless) {
            this.stateless = stateless;
        }
    }

    /**
     * Bound from dc.security.jwt.secret. When no value is set, a random secret is drawn at each start,
     * so tokens last only as long as the process.
     */
    public static class Jwt{
        /**
         * 密钥
         */
        private String secret = UUID.randomUUID().toString();

        public String getSecret() {
            return secret;
        }

        /**
         * Tokens signed with one secret fail verification once the secret is replaced, since
         * JwtHelper signs and verifies with the same value.
         */
        public void setSecret(String secret) {
            this.secret = secret;
        }
    }
}
