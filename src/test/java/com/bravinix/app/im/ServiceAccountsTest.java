/*
 * Walks one user through service accounts. The user goes from contacts to the grid of all
 * accounts, then to one account's detail, and follows it while the app is in the background. The
 * test then checks the notification, the account's articles, an article link, the news tab's
 * unread mark, and that the account still opens its articles after a reply. Loading is
 * asynchronous, so each step waits with settleUntil on the activity on top or on the adapter's
 * contents. Views are read from rows the adapters draw.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.campus.ArticlePage;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.contact.addServiceAccount.AddServiceAccountActivity;
import com.bravinix.app.im.serviceAccounts.ServiceAccountsActivity;
import com.bravinix.app.im.serviceAccounts.ServiceContentsActivity;
import com.bravinix.app.im.serviceAccounts.ServiceDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 7: service accounts; browse them, follow one, see its detail and the articles it pushed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceAccountsTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/**
	 * Casts the view to TextView, so an id that names another kind of view throws
	 * ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void followAnAccountAndReadWhatItPushed() throws Exception {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.login("zhangsan", "123456");
		// Waits for the XMPP log-in, so the articles pushed after following can arrive.
		host.settleUntil(10000, XmppTool::isAuthenticated);
		// Child 1 of the title bar's menu layout.
		Ui.menu(main, 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		// click, not tap: this row's own click listener opens the screen, not the list's item
		// listener.
		Ui.click(contacts.findViewById(R.id.contact_lv), R.id.im_name_tv, "服务号");
		AddServiceAccountActivity all = host.settleUntil(3000, () -> host.top() instanceof AddServiceAccountActivity);
		GridView grid = all.findViewById(R.id.im_gridview);
		host.settleUntil(5000, () -> grid.getAdapter() != null);
		// The servers' seed holds three accounts.
		assertEquals(3, grid.getAdapter().getCount());
		// tap returns false when no row shows the text; the grid shows each name cut to three
		// characters plus an ellipsis.
		assertTrue("names cut to three characters", Ui.tap(grid, R.id.im_commonItem_name, "华南大..."));

		// Waits for the long name as well, because the detail screen can be on top before its data
		// is loaded.
		ServiceDetailActivity detail = host.settleUntil(5000, () -> host.top() instanceof ServiceDetailActivity
				&& "华南大学教务处".equals(text(host.top(), R.id.im_service_detail_long_name)));
		assertEquals("发布选课、考试和成绩通知", text(detail, R.id.im_service_detail_content));
		detail.findViewById(R.id.im_service_detail_add).performClick();
		// Leaves the app before the follow completes, so the articles arrive while it is in the
		// background.
		host.home(); // the user leaves the app while the account's articles come
		host.settleUntil(5000, () -> "成功关注".equals(ShadowToast.getTextOfLatestToast()));
		// Once following succeeds, the cancel button is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.im_service_detail_cancle).getVisibility());
		// the two articles may come one by one; the notice counts both once the second is in
		host.settleUntil(5000, () -> shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().stream().anyMatch(n -> String.valueOf(n.extras.getCharSequence(
						Notification.EXTRA_TEXT)).startsWith("[2条消息]")));
		assertTrue("its articles come and show a notice", MuteTest.notificationTitles().contains("[服务号]教务处"));
		// Brings the app back to the front before the screenshot.
		host.reopen();
		host.screenshot("im-service-detail");

		detail.findViewById(R.id.im_service_detail_msg).performClick();
		ServiceContentsActivity contents = host.settleUntil(3000, () -> host.top() instanceof ServiceContentsActivity);
		ListView articles = contents.findViewById(R.id.im_service_contents_lv);
		// Waits until both pushed articles are listed.
		host.settleUntil(5000, () -> articles.getAdapter().getCount() == 2);
		assertTrue(Ui.position(articles, R.id.im_service_contents_title, "秋季学期选课通知") >= 0);
		// Opening the contents screen must have cleared the notifications posted while away.
		assertEquals("the screen in front clears the notices", List.of(), MuteTest.notificationTitles());
		int exams = Ui.position(articles, R.id.im_service_contents_title, "期末考试安排");
		host.screenshot("im-service-contents");
		// Clicks the "more" area inside the drawn row of the exams article.
		Ui.row(articles, exams).findViewById(R.id.im_service_contents_more_ll).performClick();
		// settleUntil returns the activity then on top, so its type is checked again.
		assertTrue("its link opens campus news", host.settleUntil(3000, () -> host.top() instanceof ArticlePage) instanceof ArticlePage);

		host.back();
		// Coming back from the link must not add the articles a second time: the count stays 2.
		assertEquals("back from the link, each article once", 2, articles.getAdapter().getCount());
		// Backs out screen by screen until the main activity is on top.
		while (host.top() != main)
			host.back();
		// Switches the main screen to the news tab.
		main.findViewById(R.id.ll2).performClick();
		ListView news = main.findViewById(R.id.im_news_lv);
		host.settleUntil(3000, () -> Ui.position(news, R.id.im_common_title, "校园服务号") >= 0);
		// unread gives "" when the row's dot is hidden, so the account's messages count as read.
		assertEquals("read already", "", Ui.unread(Ui.row(news, Ui.position(news, R.id.im_common_title, "校园服务号"))));
		Ui.tap(news, R.id.im_common_title, "校园服务号");
		ServiceAccountsActivity accounts = host.settleUntil(3000, () -> host.top() instanceof ServiceAccountsActivity);
		ListView list = accounts.findViewById(R.id.im_service_accounts_lv);
		assertTrue(Ui.tap(list, R.id.im_common_title, "华南大学教务处"));
		ServiceContentsActivity opened = host.settleUntil(3000, () -> host.top() instanceof ServiceContentsActivity);

		// after the user's reply, the account's row still opens the account's articles
		((EditText) opened.findViewById(R.id.im_chat_input_et)).setText("收到");
		opened.findViewById(R.id.im_chat_send_bt).performClick();
		// Gives the reply a second to be sent before leaving the screen.
		host.settle(1000);
		// Two backs leave the contents and accounts screens, returning to the news tab.
		host.back();
		host.back();
		Ui.tap(news, R.id.im_common_title, "校园服务号");
		ServiceAccountsActivity inbox = host.settleUntil(3000, () -> host.top() instanceof ServiceAccountsActivity);
		assertTrue(Ui.tap(inbox.findViewById(R.id.im_service_accounts_lv), R.id.im_common_title, "华南大学教务处"));
		ListView again = host.settleUntil(3000, () -> host.top() instanceof ServiceContentsActivity)
				.findViewById(R.id.im_service_contents_lv);
		// Waits for the list to load, then asserts, so a timeout still fails the test.
		host.settleUntil(3000, () -> Ui.position(again, R.id.im_service_contents_title, "秋季学期选课通知") >= 0);
		assertTrue(Ui.position(again, R.id.im_service_contents_title, "秋季学期选课通知") >= 0);
	}
}
