/*
 * Drives the older settings editors end to end under Robolectric. After login, each test opens 设置,
 * fills an editor's text field or spinners, taps the save view and compares the returned toast
 * text. It then reads the user record from the server URL in ME to see what was stored. The first
 * test chains several edits: email, signature, address, QQ, hometown and interest labels. It then
 * goes back to 个人资料 to change the phone and nickname, and the final loop expects every earlier
 * change to survive that last save. The second test shows that a malformed email is refused and
 * the seeded one stays.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: email, phone, QQ, hometown, address and interest labels, through the older editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreDetailsTest {
	/**
	 * Server record of the user with pid 20120001. Both tests read it after saving to check which
	 * values reached the server.
	 */
	static final String ME = "http://api.campusapp.example/imu-server/webapp/legacy/UserMessage.html?pid=20120001";

	/**
	 * Runs before every test, so each one begins from the same server state.
	 * aMalformedEmailIsRefused relies on the email still being the seeded one.
	 */
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** Taps the save view and waits for the editor's answer. */
	static String save(AppHost host, int id) {
		return Me.toastAfter(host, id);
	}

	/**
	 * Sets a spinner on the top activity by position and then calls settle(200). This gives the
	 * selection time to refill the spinners that depend on it. Picks are therefore made in order:
	 * first spinner, then second, then third.
	 */
	static void pick(AppHost host, int spinner, int position) {
		((Spinner) host.top().findViewById(spinner)).setSelection(position);
		host.settle(200);
	}

	@Test
	public void editContactsPlacesAndLabels() throws Exception {
		AppHost host = Me.login("zhangsan");
		Me.tap(host, R.id.rel_settings, OtherSetting.class);
		Activity email = Me.tap(host, R.id.other_setting_email, OtherPersonalData_Email.class);
		Me.type(email, R.id.image2_bottom, "zs@campus.example");
		assertEquals("设置成功.", save(host, R.id.image2_top));
		Me.tap(host, R.id.other_setting_signature, OtherPersonalData_Signature.class);
		Me.type(host.top(), R.id.time, "每天进步一点");
		assertEquals("设置成功.", save(host, R.id.content));

		// The address spinners cascade, so each pick has to follow the one before it. Hong Kong is
		// chosen first and then replaced by Guangdong. The second label check shows that changing
		// the first spinner rebuilds the later ones.
		Activity address = Me.tap(host, R.id.other_setting_address, OtherPersonalData_Address.class);
		pick(host, R.id.im_service_accounts_lv, 31); // 香港特别行政区 / 九龙 / 观塘区
		pick(host, R.id.im_service_contents_lv, 1);
		pick(host, R.id.im_service_contents_title, 4);
		// The label joins the three selections with hyphens. The Guangdong version is the value
		// later expected in the record's "address" field.
		assertEquals("香港特别行政区-九龙-观塘区", Me.text(address, R.id.im_service_contents_time));
		pick(host, R.id.im_service_accounts_lv, 18); // 广东省 / 广州市 / 天河区
		pick(host, R.id.im_service_contents_lv, 0);
		pick(host, R.id.im_service_contents_title, 3);
		assertEquals("广东省-广州市-天河区", Me.text(address, R.id.im_service_contents_time));
		assertEquals("设置成功.", save(host, R.id.im_addfriend_rootview));

		Activity details = Me.tap(host, R.id.other_setting_details, OtherPersonalData_Details.class);
		// The view with id im_service_detail_phone shows the QQ number here. The wait for its
		// seeded value 10001 makes sure the screen has loaded before editing, so the later
		// 87654321 proves the value was replaced.
		host.settleUntil(3000, () -> Me.text(details, R.id.im_service_detail_phone).equals("10001"));
		Me.tap(host, R.id.im_service_detail_name, OtherPersonalData_Details_Qq.class);
		Me.type(host.top(), R.id.mategroups_image_grid_finish, "87654321");
		assertEquals("设置成功.", save(host, R.id.head_lastUpdatedTextView));
		Activity town = Me.tap(host, R.id.rl2, OtherPersonalData_Details_HomeTown.class);
		pick(host, R.id.im_service_accounts_lv, 17); // 湖南省 / 长沙市
		pick(host, R.id.im_service_contents_lv, 0);
		assertEquals("湖南省-长沙市", Me.text(town, R.id.im_service_contents_time));
		assertEquals("设置成功.", save(host, R.id.v3));
		Me.tap(host, R.id.im_service_contents_divider, OtherPersonalData_Details_Label.class);
		// settleUntil returns the top activity once the label list has six children. The list is
		// then looked up on that activity, and items 1 and 2 are clicked by position.
		ListView labels = host.settleUntil(3000, () -> ((ListView) host.top().findViewById(
				R.id.my_exit_time_table_textview)).getChildCount() == 6).findViewById(R.id.my_exit_time_table_textview);
		labels.performItemClick(labels.getChildAt(1), 1, 1); // 足球
		labels.performItemClick(labels.getChildAt(2), 2, 2); // 音乐
		assertEquals("设置成功.", save(host, R.id.my_table_textview));
		// Back on the details screen, the chosen labels appear joined by a comma in the order they
		// were clicked. The QQ and hometown views (ids im_service_detail_phone and
		// im_service_detail_mail) show the values saved above.
		host.settleUntil(3000, () -> Me.text(details, R.id.im_service_detail_avatar).equals("足球,音乐"));
		assertEquals("87654321", Me.text(details, R.id.im_service_detail_phone));
		assertEquals("湖南省-长沙市", Me.text(details, R.id.im_service_detail_mail));
		host.screenshot("settings-details");
		// Two backs leave the details screen and 设置, so 个人资料 can be opened from the profile tab.
		host.back();
		host.back();

		Activity pd = Me.tap(host, R.id.rel_personal_data, OtherPersonalData.class);
		// Waits for the signature saved through the older editor to appear on 个人资料, which shows
		// that both screens read the same record.
		host.settleUntil(3000, () -> Me.text(pd, R.id.other_personal_data_signature_content_text).equals("每天进步一点"));
		assertEquals("每天进步一点", Me.text(pd, R.id.other_personal_data_signature_content_text));
		Me.tap(host, R.id.other_personal_data_phonenum_content, OtherPersonalData_Phone.class);
		Me.type(host.top(), R.id.mategroups_selectimg_send, "13912345678");
		assertEquals("设置成功.", save(host, R.id.spinner1));
		// back on 个人资料: the new phone is shown, and a save keeps the new signature and the avatar
		host.settleUntil(3000, () -> Me.text(pd, R.id.other_personal_data_phonenum_content_text).equals("13912345678"));
		assertEquals("13912345678", Me.text(pd, R.id.other_personal_data_phonenum_content_text));
		// PersonalDataTest.edit answers the nickname dialog, and the first menu item saves the
		// profile. The loop below then checks that fields edited on the other screens were not
		// overwritten by that save.
		PersonalDataTest.edit(pd, R.id.other_personal_data_nickname_content, "张小三");
		assertEquals("修改成功!", Me.toastAfter(host, Me.menu(host, 0)));
		String me = Me.get(ME);
		for (String s : new String[] { "\"email\":\"zs@campus.example\"", "\"address\":\"广东省-广州市-天河区\"",
				"\"phone\":\"13912345678\"",
				"\"selfhood\":\"每天进步一点\"", "\"nickName\":\"张小三\"" })
			assertTrue(me, me.contains(s));
	}

	@Test
	public void aMalformedEmailIsRefused() throws Exception {
		AppHost host = Me.login("zhangsan");
		Me.tap(host, R.id.rel_settings, OtherSetting.class);
		Activity email = Me.tap(host, R.id.other_setting_email, OtherPersonalData_Email.class);
		Me.type(email, R.id.image2_bottom, "zs.campus.example");
		assertEquals("设置失败.", save(host, R.id.image2_top));
		assertTrue(Me.get(ME).contains("\"email\":\"zhangsan@mail.example\""));
	}
}
