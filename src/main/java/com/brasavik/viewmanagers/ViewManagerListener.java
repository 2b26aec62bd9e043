package com.brasavik.viewmanagers;

/**
 * Receives a view manager's events: onReady once its surface can take the video, onAnimationEnd
 * once animateOut has finished.
 */
public interface ViewManagerListener {
    void onReady();
    void onAnimationEnd();
}
