package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's engine class, which the game's own Unity build brings and which can't be
 * had here. It holds the two members the plug-in uses: the activity Unity runs in, and
 * UnitySendMessage, which logs each message so the game side's receipt can be seen.
 */
public class UnityPlayer {

	public static final String TAG = "Unity";

	/** Set by Unity to the activity the game runs in. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// This only logs; Unity delivers the message to the GameObject.
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
	}
}
