/*
 * Stand-in for Unity's player (the engine that hosts the game): only the current activity, which
 * the game's scripts hand to the SDK.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
