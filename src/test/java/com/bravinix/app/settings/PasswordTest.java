/*
 * Changes the login password on the modify-password screen and checks the toasts for a mismatch, a
 * wrong old password and success. It then logs out and shows that the old password fails, while
 * the new one reaches ImuMainActivity with isLanding true. change fills the old, new and repeat
 * fields of the top activity and returns Me.toastAfter's result for the view photo_relativeLayout.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_ModifyPassword;
import com.bravinix.app.activity.setting.OtherSetting;
import com.bravinix.app.data.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: change the password from 设置; the next login needs the new one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	static String change(AppHost host, String old, String pw, String repeat) {
		Activity a = host.top();
		Me.type(a, R.id.photo_bt_del, old);
		Me.type(a, R.id.sv, pw);
		Me.type(a, R.id.mategroups_selectimg_edit_lin, repeat);
		return Me.toastAfter(host, R.id.photo_relativeLayout);
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		AppHost host = Me.login("zhangsan");
		Me.tap(host, R.id.rel_settings, OtherSetting.class);
		Me.tap(host, R.id.other_setting_modify_password, OtherPersonalData_ModifyPassword.class);
		// Calls go in order: a mismatched repeat first, then a wrong old password. That leaves the
		// third call as the one expected to change the password to abcdef.
		assertEquals("新旧密码不相同！请核对后重试！", change(host, "123456", "abcdef", "abcdeg"));
		assertEquals("旧密码错误！", change(host, "654321", "abcdef", "abcdef"));
		assertEquals("密码修改成功！", change(host, "123456", "abcdef", "abcdef"));
		host.back();
		host.back();

		// Logging out goes through a confirmation dialog whose positive button must be pressed.
		// After the settle, isLanding reads false.
		host.top().findViewById(R.id.img_login_off).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(500);
		assertFalse(Service.getInstance().isLanding());
		// host.login with the old password stays on LoginActivity and shows 密码错误. The new password
		// is then typed on that same screen and submitted.
		Activity login = host.login("zhangsan", "123456");
		assertTrue(login instanceof LoginActivity);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		Me.type(login, R.id.login_password, "abcdef");
		login.findViewById(R.id.login_button).performClick();
		assertTrue(host.settleUntil(8000, () -> host.top() instanceof ImuMainActivity) instanceof ImuMainActivity);
		assertTrue(Service.getInstance().isLanding());
	}
}
