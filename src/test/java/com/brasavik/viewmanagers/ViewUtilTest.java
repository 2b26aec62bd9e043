/*
 * Checks ViewUtil.FitSizeToScreen's size and centring offset on one portrait and one landscape
 * case.
 */
package com.brasavik.viewmanagers;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;

public class ViewUtilTest {

	@Test
	public void portraitCropsTheSidesAndLandscapeMatchesTheScreenWidth() {
		Point size = new Point(720, 1280);
		Point offset = new Point();
		ViewUtil.FitSizeToScreen(size, offset, new Point(1080, 2400), false);
		assertEquals(new Point(1296, 2304), size);
		// (1080 − 1296) / 2 = −108 and (2400 − 2304) / 2 = 48: the video is centred.
		assertEquals(new Point(-108, 48), offset);

		size = new Point(1280, 720);
		ViewUtil.FitSizeToScreen(size, offset, new Point(2400, 1080), true);
		// 2400 / 1280 = 1.875, and 720 × 1.875 = 1350.
		assertEquals(new Point(2400, 1350), size);
		assertEquals(new Point(0, -135), offset);
	}
}
