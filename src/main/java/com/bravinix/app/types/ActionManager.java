package com.bravinix.app.types;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.contact.myGroups.GroupInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens what an Action points at, from the given activity:
 * <ul>
 * <li>"imu://…/search?userId=…" – the user's profile (OtherPersonalData_OthersShow, extra userId);</li>
 * <li>"imu://…/groupchat/join/action?friendId=…" – the group (GroupInfoActivity, extra friendId);</li>
 * <li>"imu://…/&lt;intent action&gt;?k=v…" – a segment with a dot is an intent action, started with
 * the query values as String extras (e.g. "com.bravinix.imu.mategroup.enter?groupId=7&amp;title=…");</li>
 * <li>"imu://…/&lt;screen&gt;?k=v…" – a top-level screen that no intent action names (see SCREENS), started with
 * the query values as String extras;</li>
 * <li>an http(s) link – the page, shown by the browser.</li>
 * </ul>
 * The profile and group screens need a login; while logged out the login screen opens instead.
 * Anything else shows a message.
 */
public class ActionManager {

	private final Activity activity;

	/** Top-level screens that nothing else in the app opens and that no intent action names. */
	static final Map<String, String> SCREENS = new HashMap<String, String>();
	static {
		SCREENS.put("news", "com.bravinix.app.activity.campus.ArticlePage");
		SCREENS.put("score", "com.bravinix.app.activity.campus.ScoreActivity");
		SCREENS.put("mymsgs", "com.bravinix.app.activity.mateGroups.MyMsgs");
		SCREENS.put("drafts", "com.bravinix.app.activity.mateGroups.drafts.Drafts");
		SCREENS.put("creategroup", "com.bravinix.app.activity.mateGroups.CreateGroups");
		SCREENS.put("nearby", "com.bravinix.app.activity.schoolmate.NearbyPeopleActivity");
		SCREENS.put("townman", "com.bravinix.app.activity.schoolmate.TownmanActivity");
		SCREENS.put("midschool", "com.bravinix.app.activity.schoolmate.MidSchoolMateActivity");
	}

	public ActionManager(Activity activity) {
		this.activity = activity;
	}

	public void start(Action action) {
		if (action == null || activity == null) {
			return;
		}
		if (action.isWebPage()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.fullString)));
			return;
		}
		if (!action.isAppAction()) {
			Toast.makeText(activity, "无法识别的链接：" + action.fullString, Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> segments = action.getSegments();
		if (segments.size() >= 1 && segments.get(0).equals("search") && action.getParam("userId") != null) {
			if (needLogin()) {
				return;
			}
			Intent intent = new Intent(activity, OtherPersonalData_OthersShow.class);
			intent.putExtra("userId", action.getParam("userId"));
			startActivity(intent);
			return;
		}
		if (segments.size() >= 2 && segments.get(0).equals("groupchat") && segments.get(1).equals("join")
				&& action.getParam("friendId") != null) {
			if (needLogin()) {
				return;
			}
			Intent intent = new Intent(activity, GroupInfoActivity.class);
			intent.putExtra("friendId", action.getParam("friendId"));
			startActivity(intent);
			return;
		}
		for (String segment : segments) {
			if (segment.contains(".") || SCREENS.containsKey(segment)) {
				Intent intent = SCREENS.containsKey(segment)
						? new Intent().setClassName(activity, SCREENS.get(segment)) : new Intent(segment);
				for (Map.Entry<String, String> entry : action.getParams().entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				startActivity(intent);
				return;
			}
		}
		Toast.makeText(activity, "无法识别的操作", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the login screen when nobody is logged in.
	 *
	 * @return true when the login screen was opened instead
	 */
	private boolean needLogin() {
		if (Service.getInstance().isLanding()) {
			return false;
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
		return true;
	}

	private void startActivity(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开该链接的程序", Toast.LENGTH_SHORT).show();
		}
	}
}
