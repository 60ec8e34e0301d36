/*
 * Stand-in for Unity's player (the engine is not rebuilt here): only the activity that the host
 * sets before it calls the plug-in's static methods.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
