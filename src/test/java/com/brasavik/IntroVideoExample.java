package com.brasavik;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;

/**
 * The start: plays the intro the way a Unity game's script does, with FakeDevice doing Unity's and
 * the device's part. Not a test, and not in the default test run:
 * mvn -B test -Dtest=IntroVideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class IntroVideoExample {

	@Test
	public void playIntro() throws Exception {
		// Sends the log to stdout, so the plug-in's and Unity's messages show in the run.
		ShadowLog.stream = System.out;
		Activity activity = FakeDevice.startUnity();
		FakeDevice.addApkAsset(activity, Files.createTempDirectory("game").toFile(), "intro.mp4");

		// Nothing plays until showSurface hands the view its surface.
		TPIntroVideoPlayer.PlayVideo("intro.mp4", false, 1280, 720, true, "IntroScreen", "OnVideoComplete", -1);
		FakeDevice.showSurface();
		FakeDevice.idle(1000);
		System.out.println("SeekTo(2000) returned " + TPIntroVideoPlayer.SeekTo(2000));
		// Idles past the video's end, so completion is reported before the fade starts.
		FakeDevice.idle(FakeDevice.VIDEO_MS);

		TPIntroVideoPlayer.AnimateOut(500, "OnFadeComplete");
		FakeDevice.idle(600);
		TPIntroVideoPlayer.Dispose();
		// Runs what Dispose queued on the UI thread.
		FakeDevice.idle(0);
		System.out.println("Unity got: " + FakeDevice.unityMessages());
	}
}
