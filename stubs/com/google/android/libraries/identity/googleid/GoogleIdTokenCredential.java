/*
 * Stand-in for Google ID's token credential (a sign-in service, not rebuilt): a Credential whose
 * data holds the ID token.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.Credential;

public class GoogleIdTokenCredential extends Credential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID_TOKEN = "id_token";

    public GoogleIdTokenCredential(String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundleOf(idToken));
    }

    private static Bundle bundleOf(String idToken) {
        Bundle data = new Bundle();
        data.putString(KEY_ID_TOKEN, idToken);
        return data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(KEY_ID_TOKEN);
        // A bundle without the token throws IllegalArgumentException here, where the library's
        // createFrom throws GoogleIdTokenParsingException.
        if (idToken == null) {
            throw new IllegalArgumentException("The bundle holds no Google ID token");
        }
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }
}
