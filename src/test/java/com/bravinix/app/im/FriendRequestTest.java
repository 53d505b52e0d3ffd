/*
 * Logs the app in as wangwu and goes from contacts through 新朋友 to user search. A search with no
 * match must open the result screen with its empty message; a search for "201" must list exactly
 * one user. From that user's profile it sends a request through the verify dialog, then acts as
 * zhaoliu over HTTP to find the pending record and confirm it. Finally it returns to contacts and
 * waits for 赵六 to appear there.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.contact.addFriend.AddFriendActivity;
import com.bravinix.app.im.contact.addFriend.SearchResultActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: search a user, send him a request; he accepts it, and both then see each other in contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendRequestTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/**
	 * Fills the search box, clicks search and polls until the top activity is of the wanted class;
	 * the result of settleUntil is returned as that activity.
	 */
	static <T extends Activity> T search(AppHost host, AddFriendActivity add, String text, Class<T> opens) {
		((EditText) add.findViewById(R.id.im_searchuser_txt)).setText(text);
		add.findViewById(R.id.im_searchuser_search).performClick();
		return host.settleUntil(5000, () -> opens.isInstance(host.top()));
	}

	/** userId's friendship record of friendId on the server, or null. */
	static JsonObject record(Peer user, long friendId) throws Exception {
		// Reads friendList.list from friend/List.html with the user's own session and returns the
		// first entry whose friendId matches.
		for (JsonElement f : user.call(Peer.APP + "friend/List.html").getAsJsonObject("friendList").getAsJsonArray("list"))
			if (f.getAsJsonObject().get("friendId").getAsLong() == friendId)
				return f.getAsJsonObject();
		return null;
	}

	@Test
	public void searchAddAndTheOtherAccepts() throws Exception {
		AppHost host = AppHost.launch();
		host.login("wangwu", "123456");
		host.settleUntil(10000, XmppTool::isAuthenticated);
		Ui.menu(host.top(), 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		Ui.click(contacts.findViewById(R.id.contact_lv), R.id.im_name_tv, "新朋友");
		AddFriendActivity add = host.settleUntil(3000, () -> host.top() instanceof AddFriendActivity);

		// A search with no match still opens SearchResultActivity, which then shows its empty-page
		// text.
		Activity none = search(host, add, "不存在的人", SearchResultActivity.class);
		assertEquals("没有相关信息哦~", ((TextView) none.findViewById(R.id.page_tv1)).getText().toString());
		host.back();
		SearchResultActivity found = search(host, add, "201", SearchResultActivity.class);
		ListView list = found.findViewById(R.id.im_search_result_lv);
		// Existing friends and the searcher himself are left out of the results, so "201" must
		// leave exactly one row.
		assertEquals("friends and himself left out", 1, list.getAdapter().getCount());
		assertTrue(Ui.tap(list, R.id.im_common_title, "赵六"));
		OtherPersonalData_OthersShow profile = host.settleUntil(5000, () -> host.top() instanceof OtherPersonalData_OthersShow);
		profile.findViewById(R.id.other_personal_data_others_add_rel).performClick();
		Dialog verify = ShadowDialog.getLatestDialog();
		EditText message = verify.findViewById(R.id.other_personal_data_add_verify_edit);
		// A luminance below 0.5 means a dark text colour for what is typed in the verify field.
		assertTrue("typed text readable", android.graphics.Color.luminance(message.getCurrentTextColor()) < 0.5f);
		verify.findViewById(R.id.other_personal_data_add_verify_button_confirm).performClick();
		// Confirming the dialog closes the profile screen, and the sent toast is checked once it
		// is gone.
		host.settleUntil(5000, () -> !(host.top() instanceof OtherPersonalData_OthersShow));
		assertEquals("请求已发送", ShadowToast.getTextOfLatestToast());

		Peer zhaoliu = Peer.login("zhaoliu");
		JsonObject request = record(zhaoliu, 1003);
		// friendStatus 3 on zhaoliu's side marks the pending request from user 1003.
		assertEquals("王五 asks 赵六", 3, request.get("friendStatus").getAsInt());
		// Confirm.html takes the record's own id, not the friend's user id.
		assertEquals(1, zhaoliu.call(Peer.APP + "friend/Confirm.html", "id", request.get("id").getAsString()).get("code").getAsInt());
		assertEquals(1, record(zhaoliu, 1003).get("friendStatus").getAsInt());

		// Two backs leave the search screens and return to the contacts activity captured earlier,
		// whose list is then watched for 赵六.
		host.back();
		host.back();
		ListView friends = contacts.findViewById(R.id.contact_lv);
		host.settleUntil(5000, () -> Ui.position(friends, R.id.im_name_tv, "赵六") >= 0);
		assertTrue("赵六 shows in 王五's contacts", Ui.position(friends, R.id.im_name_tv, "赵六") >= 0);
	}
}
