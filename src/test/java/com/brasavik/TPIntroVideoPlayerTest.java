/*
 * Drives TPIntroVideoPlayer's static calls the way Unity would, with FakeDevice giving the
 * activity, surface and clock, and checks what Unity is told by reading the messages UnityPlayer
 * logged. The cases cover playing from APK assets and from an OBB, videos that can't be opened,
 * seeking, fading out, disposing (including calls from another thread) and the SurfaceView path
 * below API 14. Each assertion on Unity's messages compares the whole list, so both the count and
 * the order of messages are checked.
 */
package com.brasavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brasavik.viewmanagers.ViewUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TPIntroVideoPlayerTest {

	/**
	 * The exact lines UnityPlayer logs for game object "Intro" with an empty message.
	 */
	static final String DONE = "UnitySendMessage Intro.OnVideoDone(\"\")";
	static final String FADED = "UnitySendMessage Intro.OnFaded(\"\")";

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	Activity activity;

	@Before
	public void setUp() throws Exception {
		// The player's state is static, so it is reset here; otherwise a video or state left by an
		// earlier test could carry into this one.
		TPIntroVideoPlayer.videoPlayer = null;
		TPIntroVideoPlayer.state = TPIntroVideoPlayer.State.UNINITIALIZED;
		activity = FakeDevice.startUnity();
		// Only intro.mp4 is packed in the APK, so missing.mp4 can never be opened.
		FakeDevice.addApkAsset(activity, folder.getRoot(), "intro.mp4");
	}

	@Test
	public void playsVideoFromApkAssetsToCompletion() {
		TPIntroVideoPlayer.PlayVideo("intro.mp4", false, 720, 1280, false, "Intro", "OnVideoDone", -1);

		TextureView video = (TextureView) FakeDevice.newestVideoView();
		Point size = new Point(720, 1280);
		Point offset = new Point();
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
		// The expected size and offset come from the same ViewUtil call on the real display size,
		// so the test holds whatever that fitting works out to.
		ViewUtil.FitSizeToScreen(size, offset, screen, false);
		assertEquals(size.x, video.getLayoutParams().width);
		assertEquals(size.y, video.getLayoutParams().height);
		assertEquals(offset.x, video.getX(), 0);
		assertEquals(offset.y, video.getY(), 0);
		// The video sits in a container one level below Unity's content view; that container is
		// the view that fades.
		assertSame(UnityViewManager.GetUnityContentView(), video.getParent().getParent());
		// No MediaPlayer exists until the surface is handed over.
		assertNull(TPIntroVideoPlayer.videoPlayer.mediaPlayer);

		assertPlaysToCompletion("intro.mp4");
	}

	/** Once the surface is ready, the player plays the named video, and Unity hears of its end only then. */
	static void assertPlaysToCompletion(String videoName) {
		FakeDevice.showSurface();
		// VIDEO_MS / 2 is 1500 ms, the middle of the 3000 ms video: it must be playing and Unity
		// must not have heard anything yet.
		FakeDevice.idle(FakeDevice.VIDEO_MS / 2);
		MediaPlayer player = TPIntroVideoPlayer.videoPlayer.mediaPlayer;
		assertTrue(player.isPlaying());
		// FakeDevice turns the descriptor into the header text written at the entry's offset, so
		// this shows which video was opened.
		assertEquals(DataSource.toDataSource(FakeDevice.videoHeader(videoName)), shadowOf(player).getDataSource());
		assertTrue(FakeDevice.unityMessages().isEmpty());

		// 1500 + 3000 ms is past the end, and exactly one DONE must have arrived.
		FakeDevice.idle(FakeDevice.VIDEO_MS);
		assertEquals(List.of(DONE), FakeDevice.unityMessages());
	}

	static void playToTheEnd(String url, boolean urlInOBB, String videoCompleteCallback, int obbVersion) {
		TPIntroVideoPlayer.PlayVideo(url, urlInOBB, 1280, 720, true, "Intro", videoCompleteCallback, obbVersion);
		FakeDevice.showSurface();
		// 3100 ms, just past the video's end.
		FakeDevice.idle(FakeDevice.VIDEO_MS + 100);
	}

	@Test
	public void playsVideoFromObbExpansionFile() throws Exception {
		String packageName = activity.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		// The 7 in the file name must match the obbVersion passed below; the entry is named
		// assets/obb_intro.mp4 while the call names obb_intro.mp4.
		FakeDevice.writeZip(new File(obbDir, "main.7." + packageName + ".obb"), "assets/obb_intro.mp4");

		TPIntroVideoPlayer.PlayVideo("obb_intro.mp4", true, 1280, 720, true, "Intro", "OnVideoDone", 7);
		assertPlaysToCompletion("obb_intro.mp4");
	}

	@Test
	public void videoThatCannotBeOpenedStillEndsInCompletion() {
		playToTheEnd("missing.mp4", false, "OnVideoDone", -1);
		assertEquals(List.of(DONE), FakeDevice.unityMessages());

		// No OBB of version 3 was written, so this open fails as well.
		playToTheEnd("intro.mp4", true, "OnVideoDone", 3);
		assertEquals(List.of(DONE, DONE), FakeDevice.unityMessages());

		// A null callback means the failed play sends nothing, so the count stays at two.
		playToTheEnd("missing.mp4", false, null, -1);
		assertEquals(List.of(DONE, DONE), FakeDevice.unityMessages());
	}

	@Test
	public void seekToMovesThePlayerOnlyWhilePlaying() {
		TPIntroVideoPlayer.PlayVideo("intro.mp4", false, 1280, 720, true, "Intro", "OnVideoDone", -1);
		// There is no player before the surface is shown, so the seek is refused.
		assertFalse(TPIntroVideoPlayer.SeekTo(1000));

		FakeDevice.showSurface();
		// idle(0) runs the work already posted to the main looper without moving the clock.
		FakeDevice.idle(0);
		assertTrue(TPIntroVideoPlayer.SeekTo(2000));
		FakeDevice.idle(0);
		assertEquals(2000, TPIntroVideoPlayer.videoPlayer.mediaPlayer.getCurrentPosition());
	}

	@Test
	public void animateOutFadesTheVideoThenTellsUnity() {
		// With no video playing, AnimateOut sends nothing, even after twice the fade time.
		TPIntroVideoPlayer.AnimateOut(500, "OnFaded");
		FakeDevice.idle(1000);
		assertTrue(FakeDevice.unityMessages().isEmpty());

		playToTheEnd("intro.mp4", false, "OnVideoDone", -1);
		View fadingContainer = (View) FakeDevice.newestVideoView().getParent();
		TPIntroVideoPlayer.AnimateOut(500, "OnFaded");
		// The animation is read straight after AnimateOut, while the container still holds it.
		Animation fade = fadingContainer.getAnimation();
		FakeDevice.idle(600);
		assertEquals(List.of(DONE, FADED), FakeDevice.unityMessages());

		Transformation alpha = new Transformation();
		// Alpha is 1 at the start and 0 at 500 ms, so the fade runs over the duration that was
		// passed in.
		fade.getTransformation(fade.getStartTime(), alpha);
		assertEquals(1f, alpha.getAlpha(), 0);
		fade.getTransformation(fade.getStartTime() + 500, alpha);
		assertEquals(0f, alpha.getAlpha(), 0);
	}

	@Test
	public void disposeReleasesThePlayerAndRemovesTheVideoViews() throws InterruptedException {
		TPIntroVideoPlayer.PlayVideo("intro.mp4", false, 1280, 720, true, "Intro", "OnVideoDone", -1);
		FakeDevice.showSurface();
		FakeDevice.idle(0);
		MediaPlayer player = TPIntroVideoPlayer.videoPlayer.mediaPlayer;

		TPIntroVideoPlayer.Dispose();
		FakeDevice.idle(0);
		// END is ShadowMediaPlayer's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(FakeDevice.videoViews().isEmpty());
		assertFalse(TPIntroVideoPlayer.SeekTo(1000));

		// From Unity's thread, a Dispose can come before the play it follows reaches the UI thread,
		// and can come twice.
		Thread unity = new Thread(() -> {
			TPIntroVideoPlayer.PlayVideo("intro.mp4", false, 1280, 720, true, "Intro", "OnVideoDone", -1);
			TPIntroVideoPlayer.Dispose();
			TPIntroVideoPlayer.Dispose();
		});
		unity.start();
		// join makes sure all three calls have been made before idle(0) runs what they posted.
		unity.join();
		FakeDevice.idle(0);
		assertTrue(FakeDevice.videoViews().isEmpty());
	}

	@Test
	public void belowApi14TheSurfaceViewManagerPlaysAndTimesTheFade() {
		int sdk = Build.VERSION.SDK_INT;
		// HONEYCOMB_MR2 is API 13, one below 14, so showSurface takes its SurfaceView branch here.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.HONEYCOMB_MR2);
		try {
			TPIntroVideoPlayer.PlayVideo("intro.mp4", false, 1280, 720, true, "Intro", "OnVideoDone", -1);
			FakeDevice.showSurface();
			FakeDevice.idle(1000);
			// The surface going away, as when the activity pauses, leaves the playback alone.
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) FakeDevice.newestVideoView()).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks())
				callback.surfaceDestroyed(holder);
			assertTrue(TPIntroVideoPlayer.videoPlayer.mediaPlayer.isPlaying());
			// 1000 + 3000 ms is past the video's end.
			FakeDevice.idle(FakeDevice.VIDEO_MS);
			assertEquals(List.of(DONE), FakeDevice.unityMessages());

			TPIntroVideoPlayer.AnimateOut(500, "OnFaded");
			FakeDevice.idle(600);
			assertEquals(List.of(DONE, FADED), FakeDevice.unityMessages());
		} finally {
			// Restored in finally so a failure doesn't leave the old API level for later tests.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void resumeOnlyLogs() {
		TPIntroVideoPlayer.Resume();
		// Resume only logs this line, with its trailing space, under the player's tag.
		assertEquals("TPIntroVideoPlayer call from Unity: Resume ", ShadowLog.getLogsForTag(TPIntroVideoPlayer.TAG).get(0).msg);
		assertTrue(FakeDevice.unityMessages().isEmpty());
	}
}
