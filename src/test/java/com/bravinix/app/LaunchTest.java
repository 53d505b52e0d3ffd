package com.bravinix.app;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void welcomeOpensTheMainScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity main = AppHost.follow(welcome);
		assertTrue(main instanceof ImuMainActivity);
		AppHost.screenshot(main, "main");
	}
}
