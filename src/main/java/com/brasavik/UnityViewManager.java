package com.brasavik;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * Finds the content view of Unity's activity, where the video views are laid over the game.
 */
public class UnityViewManager {

	public static FrameLayout GetUnityContentView()
	{
		Activity unityActivity = UnityPlayer.currentActivity;
		FrameLayout unityView = (FrameLayout) unityActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		return unityView;
	}
}
