/*
 * Runs the app end to end once: starts the activity, waits for the version result, presses pay,
 * prints the screen after the payment result, then destroys the activity.
 */
package com.xm.aircraft.dangbeitv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, as the README runs it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		JobsTest.screen(app.get(), "Newest|error");
		app.get().findViewById(R.id.pay).performClick();
		System.out.print(JobsTest.screen(app.get(), "Order|failed"));
		// Destroying runs onDestroy, which stops the version client thread and the SDK.
		app.destroy();
	}
}
