package com.garbelix.sdk.unity;

public class GPCGooglePlayLoginUtils {

    /**
     * Implemented by the Unity side; errorCode is an Activity result code and token is empty on
     * failure.
     */
    public interface GoogleAccountTokenListener {
        void onComplete(int errorCode, String token);
    }
}
