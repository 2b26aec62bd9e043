/*
 * Shows the video on a TextureView for API 14 and later. initialize fits the video to the screen
 * and adds a full-screen FrameLayout over the Unity view, holding a full-size container and the
 * TextureView. When the SurfaceTexture exists it is wrapped in a Surface and the listener's
 * onReady is called; only after that can attachMediaPlayer send frames to that Surface. animateOut
 * fades the whole stack to transparent and passes the end on to the listener, and dispose removes
 * the views.
 */
package com.brasavik.viewmanagers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.brasavik.UnityViewManager;
import com.unity3d.player.UnityPlayer;

public class Android4ViewManager implements IViewManager, TextureView.SurfaceTextureListener ,Animation.AnimationListener {

    Surface surface;
    TextureView textureView;
    View container;
    FrameLayout mainContainer;
    ViewManagerListener listener;
    /**
     * True up to API 23 (M); the white backgrounds on the TextureView, the Unity view and the
     * container are applied only then.
     */
    boolean hasSupportTextureViewBackground;

    @Override
    public void initialize(int _width, int _height, boolean isLandscape) {
        Log.v ("VideoPlayerActivity","TPVideoViewManager.initialize size: "+_width+"x"+_height );

        hasSupportTextureViewBackground = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M);

        FrameLayout unityView = UnityViewManager.GetUnityContentView();
        Point videoPixelSize = new Point(_width, _height);
        Point videoPixelOffset = new Point(0,0);

        // Rewrites videoPixelSize and videoPixelOffset in place with the on-screen size and its
        // top-left corner. The corner can be negative when the video is wider than the screen.
        FitSizeToScreen(videoPixelSize, videoPixelOffset, UnityPlayer.currentActivity, isLandscape);

        // Opaque container at the bottom, texture view stacked on top of it
            textureView = new TextureView(unityView.getContext());
            textureView.setSurfaceTextureListener(this);

            if( hasSupportTextureViewBackground )
            {
                textureView.setBackgroundColor(Color.WHITE);
                textureView.setDrawingCacheBackgroundColor(Color.WHITE);
            }
       
            mainContainer = new FrameLayout(unityView.getContext());
            // The fade container covers the whole Unity content view.
            unityView.addView(mainContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            
            if ( hasSupportTextureViewBackground )
            unityView.setBackgroundColor(Color.WHITE);
            
            container = new FrameLayout(unityView.getContext());
            if(hasSupportTextureViewBackground)
            container.setBackgroundColor(Color.WHITE);
            container.setFocusable(false);
            
            // Added first, so it is drawn beneath the texture view that is added to the same
            // parent afterwards.
            mainContainer.addView(container, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.setY(0);

            textureView.setX(videoPixelOffset.x);
            textureView.setY(videoPixelOffset.y);
           
            textureView.setFocusable(false);
           
            // Sized in pixels from FitSizeToScreen and placed by the setX/setY calls above.
            mainContainer.addView(textureView, videoPixelSize.x, videoPixelSize.y);

    }

    /**
     * Uses the real display size on API 17 and later, which includes the system decoration areas;
     * older versions fall back to getSize.
     */
    public void FitSizeToScreen(Point outSize, Point outMargin, Activity activity, boolean isLandscape) {
        Point screenSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            activity.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        else
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        ViewUtil.FitSizeToScreen(outSize, outMargin, screenSize, isLandscape);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture tex, int width, int height) {
        Log.v ("VideoPlayerActivity","TPVideoViewManager.onSurfaceTextureAvailable "+tex );
        // Kept for attachMediaPlayer, which is reached only after onReady, so the surface is
        // already set when it is used.
        surface = new Surface(tex);
        if ( listener != null )
            listener.onReady();
    }

    @Override
    public void attachMediaPlayer(MediaPlayer mediaPlayer) {
        Log.v ("VideoPlayerActivity","AndroidPre4ViewManager.attachMediaPlayer "+mediaPlayer );
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void animateOut(int _animationTime) {

        if ( textureView != null )
        {
            Log.v("VideoPlayerActivity", "TPIntroVideoPlayer.fadeOutInternal ");

            // Fades from opaque to fully transparent, and setFillAfter keeps the view invisible
            // afterwards. Animating mainContainer hides the container and the video together.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(_animationTime);

            animation.setAnimationListener(this);
            animation.setFillAfter(true);
            mainContainer.startAnimation(animation);
        }

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if ( listener != null )
            listener.onAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void setListener(ViewManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        Log.v ("VideoPlayerActivity","TPVideoViewManager.dispose" );

        // Each view is detached from its current parent: textureView and container are children of
        // mainContainer, which is a child of the Unity view.
        if ( textureView != null )
        {
            ((ViewManager)textureView.getParent()).removeView(textureView);
            ((ViewManager)container.getParent()).removeView(container);
            ((ViewManager)mainContainer.getParent()).removeView(mainContainer);
            textureView.setSurfaceTextureListener(null);
            textureView =  null;
        }

        if ( surface != null )
            surface.release();


        listener = null;
    }
}
