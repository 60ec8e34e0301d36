package com.garbelix.wrapper.sdk.account.LoggedInDevice.Listener;

/**
 * Implemented by the Unity side; told when the logged-in devices panel is dismissed.
 */
public interface GPCLoggedInDevicePanelListener {
    void onClose();
}
