/*
 * Edits the nickname, label and signature through the personal-data row dialogs, replaces the
 * avatar with a generated camera picture, and saves with the first menu item. It then reads the
 * user record from the server. A blank nickname is refused with a toast, and the old nickname
 * stays. MoreDetailsTest reuses edit, so its dialog view ids and readability check serve both
 * tests.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.activity.setting.OtherPersonalData;
import com.bravinix.app.data.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 2: nickname, label, signature and avatar (uploaded) from 个人资料; a blank nickname is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDataTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** Taps a row of the personal data screen and answers its edit dialog with s. */
	static void edit(Activity a, int row, String s) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TextView typed = d.findViewById(R.id.other_personal_data_setting_modify_personal_data_txt);
		// Fails when the typed text colour has luminance of 0.5 or more, since light text would be
		// hard to read in the dialog.
		assertTrue("typed text readable", Color.luminance(typed.getCurrentTextColor()) < 0.5f);
		typed.setText(s);
		d.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_confirm).performClick();
	}

	/**
	 * Writes a 64 by 64 bitmap filled with one colour to f as a JPEG at quality 90, creating
	 * missing parent directories first.
	 */
	static File picture(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	@Test
	public void editDetailsAndAvatar() throws Exception {
		AppHost host = Me.login("zhangsan");
		OtherPersonalData pd = Me.tap(host, R.id.rel_personal_data, OtherPersonalData.class);
		assertEquals("13800000001", Me.text(pd, R.id.other_personal_data_phonenum_content_text));

		// Three spaces count as blank, so the nickname stays 小张.
		edit(pd, R.id.other_personal_data_nickname_content, "   ");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("小张", Me.text(pd, R.id.other_personal_data_nickname_content_text));
		edit(pd, R.id.other_personal_data_nickname_content, "张小三");
		edit(pd, R.id.other_personal_data_mytag_content, "足球");
		edit(pd, R.id.other_personal_data_signature_content, "天天好心情");

		// the avatar: 拍照 -> the camera's picture -> cropped -> uploaded
		GetPhotoActivity photo = Me.tap(host, R.id.other_personal_data_img_head_content, GetPhotoActivity.class);
		File shot = picture(new File(Constants.APP_PATH_IN_SDCARD, "shot.jpg"), Color.RED);
		// The system property named by Camera.PICTURE is set to the red picture's path before btn1
		// is tapped, so the camera step uses this file.
		System.setProperty(com.android.camera.Camera.PICTURE, shot.getPath());
		photo.findViewById(R.id.btn1).performClick();
		// The photo flow has to end back on the same OtherPersonalData instance, not a new one.
		host.settleUntil(5000, () -> host.top() == pd);
		assertSame(pd, host.top());

		// The edits are sent when this menu item is tapped, and the record is read only after the
		// 修改成功! toast.
		Me.menu(host, 0).performClick(); // ✓
		host.settleUntil(8000, () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		host.screenshot("settings-personal-data");

		String me = Me.get("http://api.campusapp.example/imu-server/webapp/legacy/UserMessage.html?pid=20120001");
		assertTrue(me, me.contains("\"nickName\":\"张小三\"") && me.contains("\"label\":\"足球\"")
				&& me.contains("\"selfhood\":\"天天好心情\""));
		// The greedy regex keeps the value of the last "avatar" field. That value must be a path
		// under /webapp/images/user/ for which static.example returns a non-empty body.
		String avatar = me.replaceAll(".*\"avatar\":\"([^\"]*)\".*", "$1");
		assertTrue(avatar, avatar.startsWith("/webapp/images/user/"));
		assertFalse(Me.get("http://static.example" + avatar).isEmpty());
	}
}
