/*
 * Stand-in for Credential Manager with Google's sign-in provider (a sign-in service, not rebuilt).
 * It answers from the device's own state, on the given executor: the first "com.google" account in
 * the AccountManager gets an unsigned Google ID token (a JWT with alg "none") whose payload names
 * the requested client id (aud) and the account (email); with no such account it reports
 * NoCredentialException.
 */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class CredentialManager {
    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            String clientId = null;
            for (CredentialOption option : request.getCredentialOptions()) {
                if (option instanceof GetSignInWithGoogleOption) {
                    clientId = ((GetSignInWithGoogleOption) option).getServerClientId();
                }
            }
            if (accounts.length == 0) {
                callback.onError(new NoCredentialException("No Google account on this device"));
                return;
            }
            try {
                JSONObject payload = new JSONObject().put("aud", clientId).put("email", accounts[0].name);
                String idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
                callback.onResult(new GetCredentialResponse(new GoogleIdTokenCredential(idToken)));
            } catch (JSONException e) {
                callback.onError(new GetCredentialException(e.getMessage()));
            }
        });
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
