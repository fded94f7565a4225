/*
 * Signs and verifies HMAC-SHA256 JWTs with one shared secret given to the constructor. createToken
 * stores the authentication as the user_info claim with an absolute expiry. parseToken verifies
 * the signature while decoding. refreshToken re-signs a parsed token with a new expiry and an ati
 * claim, which isRefreshToken looks for.
 */
package io.github.tordavia.security.utils;

import io.fusionauth.jwt.JWTExpiredException;
import io.fusionauth.jwt.Signer;
import io.fusionauth.jwt.Verifier;
import io.fusionauth.jwt.domain.JWT;
import io.fusionauth.jwt.hmac.HMACSigner;
import io.fusionauth.jwt.hmac.HMACVerifier;
import io.github.tordavia.security.principal.Authentication;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.UUID;

public class JwtHelper {

    Signer signer;
    Verifier verifier;

    public JwtHelper(String secret) {
        this.signer = HMACSigner.newSHA256Signer(secret);
        this.verifier = HMACVerifier.newVerifier(secret);
    }

    public String createToken(Authentication authentication, long expiresIn) {
        JWT jwt = new JWT();
        // expiresIn is an epoch-millisecond instant, not a duration: 1,000,000 means 1000 seconds
        // after the epoch; the UTC+8 offset changes only how it reads.
        jwt.setExpiration(ZonedDateTime.ofInstant(new Date(expiresIn).toInstant(), ZoneOffset.ofHours(8)));
        jwt.addClaim("user_info", authentication);
        return JWT.getEncoder().encode(jwt, this.signer);
    }

    public JWT parseToken(String token) {
        return JWT.getDecoder().decode(token, this.verifier);
    }

    public boolean isTokenExpired(String token) {
        try {
            JWT jwt = parseToken(token);
            return jwt.isExpired(ZonedDateTime.now(ZoneOffset.ofHours(8)));
        } catch (JWTExpiredException e) {
            // The decoder throws for a token past its expiry.
            return true;
        }
    }

    /**
     * 刷新Token
     * @param token token
     * @param expiresIn 过期时间戳(毫秒)
     */
    public String refreshToken(String token, long expiresIn) {
        try {
            JWT jwt = parseToken(token);
            jwt.setExpiration(ZonedDateTime.ofInstant(new Date(expiresIn).toInstant(), ZoneOffset.ofHours(8)));
            // The random ati value is a UUID without dashes, so 32 hex characters.
            jwt.addClaim("ati", UUID.randomUUID().toString().replace("-", ""));
            return JWT.getEncoder().encode(jwt, this.signer);
        } catch (Exception e) {
            // Any failure, including a bad signature or an input token already past expiry, yields
            // null, so callers must check for it.
            return null;
        }
    }

    public boolean isRefreshToken(JWT jwt) {
        return jwt.getOtherClaims().containsKey("ati");
    }

}
