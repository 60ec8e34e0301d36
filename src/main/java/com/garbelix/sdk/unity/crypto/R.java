package com.garbelix.sdk.unity.crypto;

public final class R {
    private R() {
    }
}
