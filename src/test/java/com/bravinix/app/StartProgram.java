package com.bravinix.app;

import static org.junit.Assert.assertTrue;

import com.bravinix.app.activity.ImuMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: runs the app from its launcher in Robolectric and does the host's part and no more (AppHost):
 * follows the activities and services the app starts, idles while background work finishes, and saves a screenshot of
 * each screen it reaches under target/screens/ (01-WelcomeActivity.png, 02-ImuMainActivity.png ..., and main.png
 * once the main screen has settled). The replacement servers must be running (the pom starts them first):
 * {@code mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	private int screens;

	@Test
	public void run() {
		AppHost host = AppHost.launch(
				a -> AppHost.screenshot(a, String.format("%02d-%s", ++screens, a.getClass().getSimpleName())));
		host.settle(3000);
		assertTrue("the main screen was not reached: " + host.top(), host.top() instanceof ImuMainActivity);
		host.screenshot("main");
	}
}
