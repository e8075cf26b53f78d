/*
 * Produces the X-Api-Signature value. buildCanonicalString lays out the method, URL and sorted
 * parameters as text, createSignature runs HMAC-SHA256 over that text with the secret key, and
 * toHex writes out the digest. Everything is static, with no shared state.
 */
package com.norrolio.commonslib.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an API request for the X-Api-Signature header.
 * <p>
 * The signature is the lower-case hex HMAC-SHA256, keyed by the UTF-8 bytes of the secret key, of
 * this canonical string (UTF-8):
 * <pre>
 *   HTTP_METHOD + "\n" + URL + "\n" + PARAMS
 * </pre>
 * where HTTP_METHOD is the verb as given (e.g. "POST"), URL is the full request URL exactly as sent
 * (query string included), and PARAMS is every form parameter sorted by key (String natural order),
 * written as key=value and joined with "&amp;", with keys and values raw (not URL-encoded) and a
 * null value written as the empty string. No params gives an empty PARAMS part, so the string ends
 * with "\n".
 * <p>
 * Example: POST to https://host/api/v1/auth/logout with {amcatId=12, logoutCode=3} signs
 * "POST\nhttps://host/api/v1/auth/logout\namcatId=12&amp;logoutCode=3".
 * <p>
 * The API token is not part of the signed text (it travels in X-Api-AuthToken). Headers and files
 * are not signed. A null secret counts as empty; an empty key gives the same HMAC as a key of one
 * zero byte, which is what is used, since the JCE refuses empty keys.
 */
public class ApiSignature {

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private ApiSignature() {
    }

    public static String createSignature(String apiToken, String secretKey, HashMap<String, String> params,
                                         String url, String httpMethod) {
        // The canonical text is built first and does not depend on the key.
        String canonical = buildCanonicalString(params, url, httpMethod);
        byte[] keyBytes = (secretKey == null ? "" : secretKey).getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0) {
            keyBytes = new byte[1];
        }
        try {
            // A new Mac instance for each call keeps calls on different threads apart, since a Mac
            // object holds state.
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(keyBytes, HMAC_ALGORITHM));
            byte[] digest = mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            AMLog.e(e);
            return "";
        }
    }

    /**
     * The exact text that is signed; see the class comment.
     */
    static String buildCanonicalString(HashMap<String, String> params, String url, String httpMethod) {
        StringBuilder paramText = new StringBuilder();
        if (params != null) {
            // TreeMap sorts keys by String.compareTo, so upper case comes before lower case, e.g.
            // "Zeta" before "amcatId".
            TreeMap<String, String> sorted = new TreeMap<>(params);
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                // The separator is written only before the second and later pairs: {b=null, a=1}
                // gives "a=1&b=".
                if (paramText.length() > 0) {
                    paramText.append('&');
                }
                paramText.append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // A null method or URL is written as empty: with "GET", a null URL and no params the
        // result is "GET\n\n".
        return (httpMethod == null ? "" : httpMethod) + "\n" + (url == null ? "" : url) + "\n" + paramText;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff" and 10 as "0a";
            // the 32-byte digest becomes 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
