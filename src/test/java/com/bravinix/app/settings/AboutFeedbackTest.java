/*
 * Covers the settings screens reached by a logged-in user. Checking for updates must show a
 * progress toast, then the up-to-date toast, and stay on the settings screen. The about and thanks
 * lists must load two items each under a pull-down header. Feedback sent with empty fields must be
 * refused. Typed feedback must be sent, the screen must close, and the server must have stored the
 * text, which the test reads back with a GET.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.UpdateActivity;
import com.bravinix.app.activity.setting.OtherAbout;
import com.bravinix.app.activity.setting.OtherPropose;
import com.bravinix.app.activity.setting.OtherSetting;
import com.bravinix.app.activity.setting.OtherThank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 10: 检查更新 and 关于本应用, 意见反馈 (stored by the server) and 致谢, from 设置. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutFeedbackTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** The text of view id in list row p (row 0 is the pull-down header). */
	static String cell(ListView lv, int p, int id) {
		// Draws row p fresh from the adapter; row 0 is the header, so data rows start at 1.
		return ((TextView) lv.getAdapter().getView(p, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void updateAboutFeedbackAndThanks() throws Exception {
		AppHost host = Me.login("zhangsan");
		Me.tap(host, R.id.rel_settings, OtherSetting.class);
		host.top().findViewById(R.id.other_setting_update).performClick();
		assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
		// Waits for either outcome, so an update screen opened by mistake ends the wait and the
		// asserts below fail.
		host.settleUntil(5000, () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())
				|| host.top() instanceof UpdateActivity);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof OtherSetting);

		Activity about = Me.tap(host, R.id.other_setting_about, OtherAbout.class);
		ListView lv = about.findViewById(R.id.im_groupinfo_size);
		// One header row plus two items.
		host.settleUntil(5000, () -> lv.getAdapter().getCount() == 1 + 2);
		// Row 2 is the second item of the about list.
		assertEquals("联系我们", cell(lv, 2, R.id.other_about_item_title));
		host.back();

		Activity thanks = Me.tap(host, R.id.other_setting_thank, OtherThank.class);
		ListView tl = thanks.findViewById(R.id.im_groupinfo_size);
		host.settleUntil(5000, () -> tl.getAdapter().getCount() == 1 + 2);
		assertEquals("感谢学校网络中心", cell(tl, 1, R.id.other_thank_item_title));
		host.back();

		Activity propose = Me.tap(host, R.id.other_setting_propose, OtherPropose.class);
		// The screen's submit view has the id np__numberpicker_input; with nothing typed, the app
		// answers with the empty-field toast.
		assertEquals("联系方式或意见内容为空！", Me.toastAfter(host, R.id.np__numberpicker_input));
		Me.type(propose, R.id.item_text, "希望增加夜间模式");
		// typed text is dark on the light page
		assertTrue(Color.luminance(((TextView) propose.findViewById(R.id.item_text)).getCurrentTextColor()) < 0.5f);
		assertEquals("发送成功！", Me.toastAfter(host, R.id.np__numberpicker_input));
		// settle returns the top activity after 300 ms; sending closes the feedback screen.
		assertTrue(host.settle(300) instanceof OtherSetting);
		String stored = Me.get("http://api.campusapp.example/__settings/feedback");
		// The stored body must hold both the typed text and the marker fankui.
		assertTrue(stored, stored.contains("希望增加夜间模式") && stored.contains("fankui"));
	}
}
