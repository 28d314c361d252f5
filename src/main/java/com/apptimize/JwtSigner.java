package com.apptimize;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/** Makes the JSON Web Token (HS256: HMAC-SHA256 over header.claims) that authenticates the dashboard connection. */
final class JwtSigner {
    private static final String ALGORITHM = "HmacSHA256";
    private static final long LIFETIME_SECONDS = 300;
    private final SecretKeySpec key;

    /** @param secret the key shared with the dashboard; must not be empty */
    JwtSigner(String secret) {
        this.key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), ALGORITHM);
    }

    /** Adds the issue and expiry times to the claims and returns the signed token. */
    String sign(JSONObject claims) throws JSONException, GeneralSecurityException {
        long now = System.currentTimeMillis() / 1000;
        claims.put("iat", now).put("exp", now + LIFETIME_SECONDS);
        JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
        String content = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + '.'
                + encode(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(key);
        return content + '.' + encode(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
