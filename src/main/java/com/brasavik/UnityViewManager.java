package com.brasavik;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * Finds the content view of Unity's activity, where the video views are laid over the game.
 */
public class UnityViewManager {

	public static FrameLayout GetUnityContentView()
	{
		// Needs UnityPlayer.currentActivity set; the generic findViewById result is taken as a
		// FrameLayout.
		return UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
	}
}
