package com.bravinix.app.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Reading the IM screens' lists as their adapters draw them, and waiting for the other user's side. */
public class Ui {
	/** A row as the list's adapter draws it. */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the first row whose view textId shows text, or -1. */
	public static int position(AdapterView<?> list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View t = row(list, i).findViewById(textId);
			if (t instanceof TextView && text.equals(((TextView) t).getText().toString()))
				return i;
		}
		return -1;
	}

	/** Taps the row whose view textId shows text; false if there is none. */
	public static boolean tap(AdapterView<?> list, int textId, String text) {
		int p = position(list, textId, text);
		if (p >= 0)
			list.performItemClick(row(list, p), p, list.getAdapter().getItemId(p));
		return p >= 0;
	}

	/** Clicks the row (e.g. a header with its own listener) whose view textId shows text; false if there is none. */
	public static boolean click(AdapterView<?> list, int textId, String text) {
		int p = position(list, textId, text);
		if (p >= 0)
			row(list, p).performClick();
		return p >= 0;
	}

	/** The i-th button of an activity's title bar (ReturnActivity.addMenuItem). */
	public static View menu(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.return_ll2)).getChildAt(i);
	}

	/** The title a ReturnActivity shows in its title bar. */
	public static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.return_tv1)).getText().toString();
	}

	/**
	 * Plays the gallery (and, when asked, the crop screen) for GetPhotoActivity: taps "from the phone" and returns
	 * a new picture of the given colour.
	 */
	public static void pickPicture(Activity photo, int color) throws Exception {
		photo.findViewById(R.id.btn2).performClick();
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		File picked = new File(photo.getCacheDir(), "picked-" + Integer.toHexString(color) + ".jpg");
		jpeg(picked, color);
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(photo)
				.getNextStartedActivityForResult();
		if (crop != null && "com.android.camera.action.CROP".equals(crop.intent.getAction())) {
			jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), color);
			shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK,
					new Intent());
		}
	}

	static void jpeg(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The unread count an im_common_item row shows ("" when it shows none). */
	public static String unread(View row) {
		return row.findViewById(R.id.im_common_dot).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.im_common_count)).getText().toString() : "";
	}

	/** The last message waiting for peer with the given content type, or null. */
	public static JsonObject waiting(Peer peer, int contentType) throws Exception {
		JsonObject last = null;
		for (JsonElement e : peer.inbox().getAsJsonArray("msg"))
			if (e.getAsJsonObject().get("contentType").getAsInt() == contentType)
				last = e.getAsJsonObject();
		return last;
	}

	/** The text of a message's content. */
	public static String text(JsonObject msg) {
		return JsonParser.parseString(msg.get("content").getAsString()).getAsJsonObject().get("text").getAsString();
	}

	/** The media path of a message's content. */
	public static String media(JsonObject msg) {
		return JsonParser.parseString(msg.get("content").getAsString()).getAsJsonObject().get("mediaUrl").getAsString();
	}

	public static BooleanSupplier quietly(Check c) {
		return () -> {
			try {
				return c.holds();
			} catch (Exception e) {
				return false;
			}
		};
	}

	public interface Check {
		boolean holds() throws Exception;
	}
}
