package standin;

import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * The check of a signed call's X-Api-Signature, as the client signs it (ApiSignature): lower-case
 * hex HMAC-SHA256, keyed by the session's secret, of METHOD \n URL-as-sent \n params sorted by key
 * as k=v joined with '&amp;'.
 * Every route that receives a signed call checks it through refusal (and ownTestRefusal when the
 * call names the candidate's test): a call without a live session or with a wrong signature is
 * refused as a bad token is.
 */
final class Signature {
    private Signature() {
    }

    /** The refusal of a call without a live session (X-Api-AuthToken) or without its signature, or null. */
    static Reply refusal(State state, Received r) {
        State.Session s = state.session(r);
        return s != null && matches(r, s.apiSecret) ? null : Reply.fail(401, state.message("sessionInvalid"), null);
    }

    /** refusal(), or the refusal of a call naming another candidate's test (amcatId, AMCAT or spoken-test login); or null. */
    static Reply ownTestRefusal(State state, Received r) {
        Reply refused = refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        JsonObject details = s.account.getAsJsonObject("svar".equals(s.kind) ? "svarDetails" : "userDetails");
        String own = details == null || !details.has("amcatId") ? null : details.get("amcatId").getAsString();
        return own != null && own.equals(r.param("amcatId")) ? null : Reply.fail(400, state.message("notYourTest"), null);
    }

    /** True when the request carries the signature of its method, URL and params under this secret. */
    static boolean matches(Received r, String secret) {
        String sent = r.header("X-Api-Signature");
        if (sent == null) {
            return false;
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) {
            params.append(params.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String url = (r.https ? "https://" : "http://") + r.host + r.path + (r.query.isEmpty() ? "" : "?" + r.query);
        String canonical = r.method + "\n" + url + "\n" + params;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = secret.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
            String expected = HexFormat.of().formatHex(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), sent.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
