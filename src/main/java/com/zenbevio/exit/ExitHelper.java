/*
 * Posts an exit task to the main looper, so the process ends after queued messages run.
 */
package com.zenbevio.exit;

import android.content.Context;
import android.os.Handler;

public class ExitHelper {
	public static void exitApp(Context context) {
		new Handler(context.getMainLooper()).post(new ExitRunnable());
	}
}
