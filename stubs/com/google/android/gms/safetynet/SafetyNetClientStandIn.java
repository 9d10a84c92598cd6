// Stand-in for the attestation call of com.google.android.gms.safetynet.SafetyNetClient
// (play-services-safetynet 17.0.0). attest() runs inside Google Play services and is answered by
// Google's attestation service, neither of which can be had here. This subclass (same package, to
// reach the package-private constructor) answers attest(nonce, apiKey) itself: a JWS compact token
// whose payload carries the nonce it was given (Base64, as SafetyNet does), the package name and a
// timestamp, so a backend stand-in can check the nonce against SHA-256(server nonce || public key).
// The token is unsigned ("alg":"none"): it proves nothing beyond carrying the nonce.
// Seam: attestation.SafetyNetClient obtains its client from SafetyNet.getClient(context); point that
// one call (or a Robolectric shadow of SafetyNet.getClient) at `new SafetyNetClientStandIn(context)`.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class SafetyNetClientStandIn extends SafetyNetClient {
    private final Context context;

    public SafetyNetClientStandIn(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        // The real service rejects a call without an API key or a nonce of fewer than 16 bytes.
        if (apiKey == null || apiKey.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("SafetyNet API key missing"));
        }
        if (nonce == null || nonce.length < 16) {
            return Tasks.forException(new IllegalArgumentException("SafetyNet nonce too short"));
        }
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"nonce\":\"" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                + "\",\"timestampMs\":" + System.currentTimeMillis()
                + ",\"apkPackageName\":\"" + context.getPackageName()
                + "\",\"ctsProfileMatch\":true,\"basicIntegrity\":true,\"evaluationType\":\"BASIC\"}";
        final String jws = part(header) + "." + part(payload) + ".";
        return Tasks.forResult(new SafetyNetApi.AttestationResponse() {
            @Override
            public String getJwsResult() {
                return jws;
            }
        });
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
