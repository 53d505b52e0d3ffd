/*
 * Keeps drafts in a SharedPreferences file named "drafts", with one entry per draft mapping a key
 * to the JSON form of a Msg. Reading turns every entry back into a DraftsInfo. Sending a review
 * draft delegates to MateGroupRequest with the caller's callbacks.
 */
package com.bravinix.app.activity.mateGroups.drafts;

import android.content.Context;

import com.android.volley.Response;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DraftsUtils {
	/**
	 * Values of Msg.type: 1 for a theme, 2 for a review.
	 */
	public final static int THEME = 1;
	public final static int REVIEW = 2;
	private PreferencesHelper helper;

	public DraftsUtils(Context context) {
		helper = new PreferencesHelper(context, "drafts");
	}

	/**
	 * Each call makes a fresh random UUID key, so saving the same content twice creates two
	 * drafts.
	 */
	public void writeToDrafts(String json) {
		helper.setString(UUID.randomUUID().toString(), json);
	}

	public void writeToDrafts(Msg msg) {
		helper.setString(UUID.randomUUID().toString(), ImuJson.toJson(msg));
	}

	/**
	 * Reuses the draft's own key, overwriting or restoring that entry rather than adding another.
	 */
	public void writeToDrafts(DraftsInfo info) {
		helper.setString(info.key, ImuJson.toJson(info.msg));
	}

	@SuppressWarnings("unchecked")
	public List<DraftsInfo> getUnpublishMsg() {
		// The cast assumes every value in the file is a JSON string written by the methods above.
		Map<String, String> msgs = (Map<String, String>) helper.getSharePreferences().getAll();
		Iterator<Map.Entry<String, String>> iterator = msgs.entrySet().iterator();
		List<DraftsInfo> data = new ArrayList<>();
		while (iterator.hasNext()) {
			Map.Entry<String, String> item = iterator.next();
			Msg msg = ImuJson.fromJson(item.getValue(), Msg.class);
			data.add(new DraftsInfo(item.getKey(), msg));
		}
		return data;
	}

	public boolean removeDraft(String key) {
		return helper.remove(key);
	}

	public void cleanupDrafts() {
		helper.clear();
	}

	public void sendReview(DraftsInfo info, Response.Listener<SuperParser> listener, Response.ErrorListener errorListener) {
		// Only the message id, comment id and content are sent; success or failure reaches the
		// caller's listeners.
		MateGroupRequest.addMsgReview(info.msg.msgId, info.msg.commentId, info.msg.content, listener, errorListener);
	}
}
