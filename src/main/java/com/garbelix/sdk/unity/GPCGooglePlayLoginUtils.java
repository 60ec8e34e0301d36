package com.garbelix.sdk.unity;

public class GPCGooglePlayLoginUtils {

    /**
     * Implemented by the Unity side; resultCode is an Activity result code and token is empty on
     * failure.
     */
    public interface GoogleAccountTokenListener {
        void onComplete(int resultCode, String token);
    }
}
