package com.zenbevio.exit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

	@Test
	public void exitAppQueuesTheExitOnTheMainThread() {
		// Drains the tasks queued at startup, so the exit is the head of the queue.
		shadowOf(getMainLooper()).idle();
		ExitHelper.exitApp(RuntimeEnvironment.getApplication());

		// mMessages is MessageQueue's private head field, read by reflection since there is no
		// public accessor.
		Message head = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages");
		Runnable queued = head.getCallback();
		// The exit would end the test's JVM: it is taken off the queue before it can run.
		shadowOf(getMainLooper().getQueue()).reset();
		assertTrue(queued instanceof ExitRunnable);
	}
}
