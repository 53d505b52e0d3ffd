/*
 * Logs in as zhangsan and checks the profile tab of ImuMainActivity: display name, student number,
 * avatar drawable and a balance of 1200. The wait for U_total to read 1200 comes first, and every
 * later assertion reads the activity that wait returns.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ImageView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: my profile on the "me" tab: name, number, avatar and the pay account's balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void profileShowsNameNumberAvatarAndBalance() {
		AppHost host = Me.login("zhangsan");
		Activity main = host.settleUntil(5000, () -> Me.text(host.top(), R.id.U_total).equals("1200"));
		assertTrue(main instanceof ImuMainActivity);
		assertEquals("张三", Me.text(main, R.id.other_txt_name));
		assertEquals("20120001", Me.text(main, R.id.other_txt_accountNum));
		assertEquals("1200", Me.text(main, R.id.U_total));
		assertNotNull(((ImageView) main.findViewById(R.id.img_head)).getDrawable());
		host.screenshot("settings-profile");
	}
}
