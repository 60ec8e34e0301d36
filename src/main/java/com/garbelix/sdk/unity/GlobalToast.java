package com.garbelix.sdk.unity;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Shows short toasts over the Unity activity; callers may be on any thread.
 */
public class GlobalToast {

    private static final GlobalToast INSTANCE = new GlobalToast();

    public static GlobalToast sharedInstance() {
        return INSTANCE;
    }

    public void show(final String text) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }
}
