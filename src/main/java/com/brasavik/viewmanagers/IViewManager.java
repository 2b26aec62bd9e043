/*
 * Contract between the video player and a view backend: setListener, initialize, attachMediaPlayer
 * once the surface is ready, animateOut, then dispose.
 */
package com.brasavik.viewmanagers;

import android.media.MediaPlayer;

public interface IViewManager {
    void initialize(int width, int height, boolean isLandscape);
    void attachMediaPlayer(MediaPlayer mediaPlayer);
    void animateOut(int _animationTime);
    void dispose();
    void setListener (ViewManagerListener listener);
}
