package com.brasavik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the host's and the device's part for the tests and the example: Unity's activity, the
 * video where the game's APK holds it, the decoder, the compositor's surface and the clock.
 */
final class FakeDevice {

	/**
	 * Every video lasts this long, so tests idle past it to reach completion.
	 */
	static final int VIDEO_MS = 3000;

	/**
	 * Starts the activity Unity runs in. The decoder reads what a file descriptor holds at the
	 * given offset, so a player's data source names the video it was given, and plays it for
	 * VIDEO_MS.
	 */
	static Activity startUnity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// A descriptor source becomes the text at its offset, so tests can compare it with
		// DataSource.toDataSource(videoHeader(name)).
		DataSource.setFileDescriptorTransform(FakeDevice::readVideoHeader);
		// Every source gets the same info: VIDEO_MS long, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
		return activity;
	}

	static String videoHeader(String name) {
		return "video:" + name;
	}

	static String readVideoHeader(FileDescriptor fd, long offset) {
		// Only 64 bytes are read, so a header longer than that is cut. The spaces padding the rest
		// are trimmed away below.
		ByteBuffer header = ByteBuffer.allocate(64);
		try {
			// A positional read leaves fd's own position alone. The stream is not closed, because
			// closing it would close fd, which the player still holds.
			new FileInputStream(fd).getChannel().read(header, offset);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// position() is the count actually read, so a read near the file's end gives a shorter
		// string.
		return new String(header.array(), 0, header.position(), StandardCharsets.US_ASCII).trim();
	}

	/** Writes a zip holding one uncompressed entry, the way an APK or an OBB holds a video. */
	static File writeZip(File file, String entryName) throws IOException {
		file.getParentFile().mkdirs();
		byte[] video = new byte[4096];
		// The spaces pad the entry so that readVideoHeader's trim yields exactly the header.
		Arrays.fill(video, (byte) ' ');
		// Only the last path segment is used: "assets/obb_intro.mp4" gives "video:obb_intro.mp4".
		byte[] header = videoHeader(entryName.substring(entryName.lastIndexOf('/') + 1)).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(header, 0, video, 0, header.length);
		CRC32 crc = new CRC32();
		crc.update(video);
		ZipEntry entry = new ZipEntry(entryName);
		// A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream throws.
		// Only stored entries can be played as a range of the file.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(video.length);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(entry);
			out.write(video);
			out.closeEntry();
		}
		return file;
	}

	/** Puts a video among the game's APK assets. */
	static void addApkAsset(Activity activity, File dir, String name) throws IOException {
		// Always "game.apk", so a second call with the same dir overwrites the first video.
		activity.getAssets().addAssetPath(writeZip(new File(dir, "game.apk"), "assets/" + name).getPath());
	}

	/** The compositor's part: hands the newest video view in Unity's content view its surface. */
	static void showSurface() {
		// Only the newest view gets a surface; older ones get nothing.
		View view = newestVideoView();
		if (view instanceof TextureView) {
			((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
		} else {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			// The loop runs over a copy, so a callback that adds or removes callbacks can't break
			// it.
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** The video views in Unity's content view, in the order they were laid out. */
	static List<View> videoViews() {
		List<View> views = new ArrayList<>();
		collectVideoViews(UnityViewManager.GetUnityContentView(), views);
		return views;
	}

	static View newestVideoView() {
		List<View> views = videoViews();
		// Throws IndexOutOfBoundsException when no video view is laid out.
		return views.get(views.size() - 1);
	}

	private static void collectVideoViews(View view, List<View> out) {
		// A parent comes before its children, depth first, which keeps the layout order.
		if (view instanceof TextureView || view instanceof SurfaceView)
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectVideoViews(((ViewGroup) view).getChildAt(i), out);
	}

	static void idle(long ms) {
		// Runs the main-looper tasks due within ms and advances the clock. idle(0) runs only what
		// is due now.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The messages Unity got, as the stand-in logged them. */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			messages.add(item.msg);
		return messages;
	}
}
