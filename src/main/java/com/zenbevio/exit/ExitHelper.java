package com.zenbevio.exit;

import android.content.Context;

/**
 * Holds only static members and keeps no state between calls.
 */
public class ExitHelper {
	public static void exitApp(Context context) {
	}
}
