/*
 * Scales a video size to the screen width, keeping its aspect ratio, and centres it on the screen.
 */
package com.brasavik.viewmanagers;

import android.graphics.Point;

public class ViewUtil {

    public static void FitSizeToScreen(Point videoPixelSize, Point videoPixelOffset, Point screenSize, boolean isLandscape) {
        float videoAspect = (float) videoPixelSize.y / videoPixelSize.x;
        if( isLandscape ) {
            videoPixelSize.x = screenSize.x;
            videoPixelSize.y = (int) (videoPixelSize.x * videoAspect);
        }
        else
        {
            // Portrait uses 120% of the screen width, so the video is cropped at both sides. A
            // 1280x720 video on a 1080x1920 screen becomes 1296x729 at offset (-108, 596).
            videoPixelSize.x = (int) (screenSize.x * 1.2f);
            videoPixelSize.y = (int) (videoPixelSize.x * videoAspect);
        }

        videoPixelOffset.x = screenSize.x / 2 - videoPixelSize.x / 2;
        videoPixelOffset.y = screenSize.y / 2 - videoPixelSize.y / 2;
    }
}
