/*
 * Opens a pay account for lisi, a user without one, from 设置, then changes its payment password
 * through a dialog. register checks a mismatch and a five-digit password before the valid one.
 * After success, settings is on top again and the row text changes from 开通支付账户 to 修改支付密码, which is
 * how the test sees that the account exists. The password change then runs in a single dialog that
 * stays open on a wrong old password and closes on success.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherSetting;
import com.bravinix.app.activity.setting.PayAccountRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: open the pay account from 设置 (a user without one), then change its password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayAccountTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	static String register(AppHost host, String pw, String repeat) {
		Me.type(host.top(), R.id.other_setting_pay_account_register_newpw, pw);
		Me.type(host.top(), R.id.other_setting_pay_account_register_repeatpw, repeat);
		return Me.toastAfter(host, R.id.other_setting_pay_account_register_confirm);
	}

	static String changeInDialog(AppHost host, Dialog d, String old, String pw) {
		((TextView) d.findViewById(R.id.other_setting_pay_password_old)).setText(old);
		((TextView) d.findViewById(R.id.other_setting_pay_password_new)).setText(pw);
		((TextView) d.findViewById(R.id.other_setting_pay_password_repeat)).setText(pw);
		return Me.toastAfter(host, d.findViewById(R.id.other_setting_pay_password_confirm));
	}

	@Test
	public void openPayAccountThenChangeItsPassword() {
		AppHost host = Me.login("lisi");
		// Waits for the main screen's view pb to be GONE before opening settings, so the profile's
		// first load is over.
		host.settleUntil(5000, () -> host.top().findViewById(R.id.pb).getVisibility() == View.GONE);
		Activity settings = Me.tap(host, R.id.rel_settings, OtherSetting.class);
		assertEquals("开通支付账户", Me.text(settings, R.id.other_setting_pay_account_txt));
		Me.tap(host, R.id.other_setting_pay_account, PayAccountRegister.class);
		assertEquals("两次输入的密码不一致!", register(host, "112233", "112234"));
		// The length check comes after the equality check: 11223 matches itself but has five
		// characters, one short of six.
		assertEquals("密码长度最少为6位!", register(host, "11223", "11223"));
		assertEquals("成功开通支付账户", register(host, "112233", "112233"));
		// settle returns the top activity, which must be the very settings instance opened before
		// registering.
		assertSame(settings, host.settle(300));
		host.settleUntil(3000, () -> "修改支付密码".equals(Me.text(host.top(), R.id.other_setting_pay_account_txt)));
		assertEquals("修改支付密码", Me.text(settings, R.id.other_setting_pay_account_txt));
		host.back();

		// the profile asks for the balance again (it shows 0 either way): the account is open now
		host.settle(2000);
		// U_total reads 0 for lisi whether or not the account exists, so the balance alone does
		// not prove the account. The settings text checked next does.
		assertEquals("0", Me.text(host.top(), R.id.U_total));
		settings = Me.tap(host, R.id.rel_settings, OtherSetting.class);
		assertEquals("修改支付密码", Me.text(settings, R.id.other_setting_pay_account_txt));
		settings.findViewById(R.id.other_setting_pay_account).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The same dialog object is used twice: the wrong old password 000000 leaves it showing
		// for the second try, and success closes it.
		assertEquals("原支付密码错误", changeInDialog(host, d, "000000", "445566"));
		assertEquals("支付密码修改成功", changeInDialog(host, d, "112233", "445566"));
		assertFalse(d.isShowing());
	}
}
