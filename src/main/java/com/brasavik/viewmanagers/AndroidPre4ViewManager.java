/*
 * Shows the video on a SurfaceView for versions before API 14. initialize adds three views to the
 * Unity view: a zero-size SurfaceView, a white container the size of the screen, and the video
 * SurfaceView, centred and sized by ViewUtil. Each surfaceChanged stores the holder and calls the
 * listener's onReady, after which attachMediaPlayer hands that holder to the MediaPlayer.
 * animateOut only times an animation at fixed opacity so the listener learns when it ends, and
 * dispose detaches the views.
 */
package com.brasavik.viewmanagers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brasavik.UnityViewManager;
import com.unity3d.player.UnityPlayer;

public class AndroidPre4ViewManager implements IViewManager, SurfaceHolder.Callback, Animation.AnimationListener {

    SurfaceHolder holder;
    SurfaceView surfaceView;
    FrameLayout container;
    int height;
    ViewManagerListener listener;
    RelativeLayout layout;

    @Override
    public void initialize(int _width, int _height, boolean isLandscape) {

        Log.v ("VideoPlayerActivity","AndroidPre4ViewManager.initialize "+_width+"x"+_height );
        
        FrameLayout unityView = UnityViewManager.GetUnityContentView();

        SurfaceView dummyView = new SurfaceView(unityView.getContext());
        unityView.addView(dummyView, 0, 0);

        height = _height;
        Point videoPixelSize = new Point(_width, _height);
        Point videoPixelOffset = new Point(0,0);
        Activity activity = UnityPlayer.currentActivity;
        Point screenSize = GetScreenSize(activity);
        // Only the fitted size is used here; the offset is not applied, because Gravity.CENTER
        // centres the view.
        ViewUtil.FitSizeToScreen(videoPixelSize, videoPixelOffset, screenSize, isLandscape);

        surfaceView = new SurfaceView(unityView.getContext());
        // A deprecated setting that later versions apply automatically; it is set explicitly for
        // these older releases.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(this);
        // Places the surface above the window, so the video draws over the Unity view.
        surfaceView.setZOrderOnTop(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoPixelSize.x, videoPixelSize.y, Gravity.CENTER);

        // Opaque white full-screen container behind the surface view
        container = new FrameLayout(unityView.getContext());
        container.setBackgroundColor(Color.WHITE);
        // Added before the surface view, so it sits beneath the video.
        unityView.addView(container, screenSize.x, screenSize.y);

        unityView.addView(surfaceView, params);

    }

    @Override
    public void surfaceCreated(SurfaceHolder _holder) {
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) {
        Log.v ("VideoPlayerActivity","AndroidPre4ViewManager.surfaceChanged "+_holder );
        holder = _holder;
        if (listener != null)
            listener.onReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder _holder) {
        Log.v ("VideoPlayerActivity","AndroidPre4ViewManager.surfaceDestroyed "+_holder );
        holder = _holder;
    }

    Point GetScreenSize(Activity activity){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Point p = new Point();
        p.x =  displaymetrics.widthPixels;
        p.y =  displaymetrics.heightPixels;

        return p;
    }

    @Override
    public void attachMediaPlayer(MediaPlayer mediaPlayer) {
        Log.v ("VideoPlayerActivity","AndroidPre4ViewManager.attachMediaPlayer "+holder );
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void animateOut(int _animationTime) {
        if ( surfaceView != null )
        {
            Log.v("VideoPlayerActivity", "AndroidPre4ViewManager.animateOut ");

            // Both ends of the alpha range are 1, so the view stays fully visible; the animation
            // only delays onAnimationEnd by _animationTime milliseconds.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
            animation.setDuration(_animationTime);
            animation.setAnimationListener(this);
            animation.setFillAfter(true);

            surfaceView.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if ( listener != null ) {
            listener.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void setListener(ViewManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        if( surfaceView != null )
        {
            // The callback is removed first, so surface events during view removal no longer reach
            // onReady.
            surfaceView.getHolder().removeCallback(this);
            ((ViewManager)container.getParent()).removeView(container);
            ((ViewManager)surfaceView.getParent()).removeView(surfaceView);
            surfaceView = null;
            listener = null;
        }
    }
}
