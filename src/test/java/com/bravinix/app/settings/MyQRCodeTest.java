/*
 * Checks the QR code round trip. The code image shown on the my-QR screen is saved as a PNG, and
 * its path is stored under the preference key CaptureActivity reads as its picture source. The
 * scanner opened from the first menu item is then expected to land on the profile of the same
 * user. The labels on both screens and the userId extra tie the code back to student number
 * 20120001 and account id 1001.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherMyQRCode;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.activity.setting.com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job 6: my QR code, scanned with 扫一扫, opens my own profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQRCodeTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void myQRCodeScansBackToMe() throws Exception {
		AppHost host = Me.login("zhangsan");
		Activity qr = Me.tap(host, R.id.rel_MyQR, OtherMyQRCode.class);
		assertEquals("学号: 20120001", Me.text(qr, R.id.other_myqrcode_line1));
		assertEquals("小木帐号: 1001", Me.text(qr, R.id.other_myqrcode_line2));
		host.screenshot("settings-myqr");
		// The displayed drawable's bitmap is written as a PNG, which is lossless, so the file
		// holds exactly the code that was shown.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.other_myqr_qrview)).getDrawable()).getBitmap();
		File f = new File(qr.getFilesDir(), "myqr.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			code.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		host.back();

		// the camera of 扫一扫 sees that picture
		qr.getSharedPreferences(CaptureActivity.SOURCE_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(CaptureActivity.SOURCE_KEY, f.getPath()).commit();
		// Waits up to 8000 for OtherPersonalData_OthersShow. The userId extra checked below is the
		// account id 1001, not the student number 20120001.
		Activity me = Me.tap(host, Me.menu(host, 0), OtherPersonalData_OthersShow.class, 8000);
		host.settleUntil(5000, () -> Me.text(me, R.id.other_personal_data_others_userid_content_text).equals("20120001"));
		assertEquals("20120001", Me.text(me, R.id.other_personal_data_others_userid_content_text));
		assertEquals("小张-张三", Me.text(me, R.id.other_personal_data_others_nickname_content_text));
		assertEquals("1001", me.getIntent().getStringExtra("userId"));
	}
}
