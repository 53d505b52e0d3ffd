package com.bravinix.app;

import static org.junit.Assert.*;

import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.data.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
	public void welcomeOpensTheMainScreenAndLogsIn() {
		AppHost host = AppHost.launch();
		assertTrue(host.top() instanceof ImuMainActivity);
		host.screenshot("main");
		host.login("zhangsan", "123456");
		assertTrue(host.top() instanceof ImuMainActivity);
		assertTrue(Service.getInstance().isLanding());
		host.screenshot("main-logged-in");
	}
}
