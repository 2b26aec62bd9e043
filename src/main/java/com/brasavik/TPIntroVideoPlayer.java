/*
 * Plays one intro video over the Unity view and reports back to Unity through UnitySendMessage.
 * Unity calls the static methods, which store their arguments in static fields and hand the work
 * to the UI thread. InternalPlay builds the single instance kept in videoPlayer and picks a view
 * manager by API level. When that manager's surface is ready it calls onReady, which opens the
 * file, attaches the MediaPlayer and prepares it synchronously; onPrepared then starts playback.
 * Completion or any failure sends videoCompleteCallback, AnimateOut fades the view and leads to
 * fadeCompleteCallback, and Dispose releases everything.
 */
package com.brasavik;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.brasavik.viewmanagers.Android4ViewManager;
import com.brasavik.viewmanagers.AndroidPre4ViewManager;
import com.brasavik.viewmanagers.IViewManager;
import com.brasavik.viewmanagers.ViewManagerListener;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class TPIntroVideoPlayer implements  MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener , ViewManagerListener {

	public static final String TAG = "VideoPlayerActivity";

	enum State { UNINITIALIZED, INITIALIZING,  PLAYING };
	/**
	 * Shared across calls so that SeekTo does nothing until onPrepared has set PLAYING; Dispose
	 * resets it to UNINITIALIZED.
	 */
	static State state = State.UNINITIALIZED;

	/**
	 * Offset in milliseconds passed to seekTo once the player is prepared. It starts at 1 and is
	 * overwritten with the current position whenever the player is rebuilt for a new surface, so
	 * playback resumes where it stopped.
	 */
	int position = 1;

	static boolean touched = false;

	static String url;
	static boolean urlInOBB;
	static String gameObjectName;
	static String videoCompleteCallback;
	static String fadeCompleteCallback;
	static int width;
	static int height;
	static boolean isLandscape;
	static int obbVersion = -1;
	static int animationTime;

	MediaPlayer mediaPlayer;
	IViewManager viewManager;

	/**
	 * The one live instance: InternalPlay replaces it and Dispose clears it, and the static Unity
	 * entry points reach the player only through it.
	 */
	static TPIntroVideoPlayer videoPlayer;

	public static void PlayVideo (String _url, boolean _urlInOBB, int _width, int _height, boolean _isLandscape, String _gameObjectName, String _videoCompleteCallback, int _obbVersion )
	{
		Log.v(TAG, "TPIntroVideoPlayer call from Unity: Play "+_url+" "+_width+"x"+_height + "isLandscape"+_isLandscape+" "+_gameObjectName+" "+_videoCompleteCallback);
		url = _url;
		urlInOBB = _urlInOBB;
		width = _width;
		height = _height;
		isLandscape = _isLandscape;
		gameObjectName = _gameObjectName;
		videoCompleteCallback = _videoCompleteCallback;
		obbVersion = _obbVersion;

		// Set before the UI-thread hop, so the state reads INITIALIZING while the view and player
		// are still being built.
		state = State.INITIALIZING;
		// View creation and MediaPlayer setup run on the activity's UI thread rather than on the
		// thread Unity called from.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				InternalPlay(url);
			}
		});
	}


	public static void InternalPlay( String url )
	{
		Log.v (TAG,"TPIntroVideoPlayer.InternalPlay "+url);

		videoPlayer = new TPIntroVideoPlayer ();
		videoPlayer.CreateVideoView();
	}

	protected void CreateVideoView() {


		// API 14 (ICE_CREAM_SANDWICH) and later get the TextureView manager; older versions get
		// the SurfaceView manager.
		final boolean isAndroid4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);

		if ( isAndroid4 )
			viewManager = new Android4ViewManager ();
		else
			viewManager = new AndroidPre4ViewManager ();

		// The listener has to be set before initialize, because the managers call onReady from
		// their surface callbacks.
		viewManager.setListener(this);
		viewManager.initialize(width, height, isLandscape);
	}

	@Override
	public void onReady() {
		Log.v (TAG,"TPIntroVideoPlayer.onReady");
		initMediaPlayer();
	}

	/**
	 * Runs each time the view manager reports a ready surface. The first call creates the
	 * MediaPlayer; later calls save the current position and reset the existing player before
	 * loading the same url again.
	 */
	private void initMediaPlayer() {
		Log.v (TAG,"TPIntroVideoPlayer.initMediaPlayer ");
		try {
			AssetFileDescriptor afd = getAssetFileDescriptor(url);

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
					
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						String message = "MediaPlayerError" + Integer.toString(what) + Integer.toString(extra);
						Log.d(TAG, message);
						// An error is reported to Unity as a finished video, so the game is not
						// left waiting.
						OnCompleted();

						return false;
					}

				});
				
			} else {
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.reset();
			}

			// The video file could not be opened
			if (afd == null) {
				ErrorOccured ();
				return;
			}

			// The descriptor's offset and length select just the video bytes, which matters when
			// the file sits inside the APK assets or a zip rather than standing alone.
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setLooping(false);
			// The display surface is attached before prepare; prepare blocks until the media is
			// ready and then triggers onPrepared.
			viewManager.attachMediaPlayer(mediaPlayer);
			mediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			ErrorOccured ();
			Log.d(TAG, String.valueOf(e.getMessage()));
		} catch (SecurityException e) {
			ErrorOccured ();
			Log.d(TAG, String.valueOf(e.getMessage()));
		} catch (IllegalStateException e) {
			ErrorOccured ();
			Log.d(TAG, String.valueOf(e.getMessage()));
		} catch (IOException e) {
			ErrorOccured ();
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}



	/**
	 * Returns null instead of throwing when the file cannot be opened; any exception is logged and
	 * swallowed.
	 */
	AssetFileDescriptor getAssetFileDescriptor(String url) {
		Log.v (TAG,"TPIntroVideoPlayer.getAssetFileDescriptor: "+url+" "+urlInOBB);
		FrameLayout unityView = UnityViewManager.GetUnityContentView();

		AssetFileDescriptor afd = null;
		try{
			if ( urlInOBB ) {
            // Opens the main expansion zip for obbVersion, with 0 as the patch version; entries
            // inside it are looked up under the assets/ prefix.
            ZipResourceFile expansion = APKExpansionSupport.getAPKExpansionZipFile(unityView.getContext(), obbVersion, 0);
				expansion.getAllEntries();

				afd = expansion.getAssetFileDescriptor("assets/"+url);
			}
			else {
				afd = unityView.getContext().getAssets().openFd(url);
			}
		}
		catch( Exception e )
		{
			Log.d(TAG, "TPIntroVideoPlayer.getAssetFileDescriptor exception: "+e.getMessage());
		}

		return afd;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		View mainView = UnityViewManager.GetUnityContentView();
		Log.v (TAG,"TPIntroVideoPlayer.onPrepared: "+mp+" "+mainView.isFocusable()+" "+mainView.isFocused());
		mediaPlayer.seekTo(position);
		mediaPlayer.start();
	
		Log.v (TAG,"TPIntroVideoPlayer.onPrepared after requestFocus: "+mainView.isFocusable()+" "+mainView.isFocused());
		
		state = State.PLAYING;
	}


	public static void Resume () {
		Log.v(TAG, "TPIntroVideoPlayer call from Unity: Resume ");
	}

	/**
	 * Returns true whenever onPrepared has run, but moves the playhead only while the player is
	 * actually playing; time is in milliseconds.
	 */
	public static boolean SeekTo( int time ) {
		Log.v(TAG, "TPIntroVideoPlayer call from Unity: SeekTo "+time);
		boolean result = false;
		if ( state == State.PLAYING ) {
			if ( videoPlayer.mediaPlayer.isPlaying() )
				videoPlayer.mediaPlayer.seekTo(time);
			result = true;
		}

		return result;
	}


	private void ErrorOccured () {
        Log.e(TAG,"Error occured");
        OnCompleted();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.v (TAG,"TPIntroVideoPlayer.onCompletion "+mp);
        OnCompleted();
	}

    /**
     * Skipped when no callback name was given; Unity receives an empty string as the message
     * argument.
     */
    private void OnCompleted ()
    {
        if ( videoCompleteCallback != null )
            UnityPlayer.UnitySendMessage(gameObjectName, videoCompleteCallback,"");
    }


	/**
	 * Stores the fade settings even when no player exists; in that case no animation runs and
	 * fadeCompleteCallback is not sent.
	 */
	public static void AnimateOut (int _animationTime, String _fadeOutCallback)
	{
		Log.v (TAG,"TPIntroVideoPlayer call from Unity: FadeOut" );
		fadeCompleteCallback = _fadeOutCallback;
		animationTime = _animationTime;

		if ( videoPlayer != null )
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					videoPlayer.viewManager.animateOut(animationTime);
				}
			});
		}
	}

	@Override
	public void onAnimationEnd() {
		Log.v(TAG, "TPIntroVideoPlayer.onAnimationEnd ");
		if ( fadeCompleteCallback != null )
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run() {
					UnityPlayer.UnitySendMessage(gameObjectName, fadeCompleteCallback,"");
				}
			});
		}
	}

	/**
	 * The null check runs on the UI thread, so a second Dispose call does nothing.
	 */
	public static void Dispose () {
		Log.v(TAG, "TPIntroVideoPlayer call from Unity: Dispose");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				if ( videoPlayer != null )
				{
					videoPlayer.dispose();
					videoPlayer = null;
					state = State.UNINITIALIZED;
				}
			}
		});

	}

	/**
	 * Releases the MediaPlayer before the view manager removes its views and surface.
	 */
	private void dispose () {
		Log.v(TAG, "TPIntroVideoPlayer.dispose ");

		if ( mediaPlayer != null ) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
			viewManager.dispose();
            viewManager = null;
	}

}
