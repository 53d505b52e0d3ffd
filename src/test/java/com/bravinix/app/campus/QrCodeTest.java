/*
 * Runs the QR scan flow end to end in Robolectric through AppHost. Each scan first saves a picture
 * to the app's cache directory and writes its path to the "capture_source" preferences under
 * "path" (pointCameraAt). It then taps the title bar's scan icon and waits for CaptureActivity to
 * leave the top (tapScan). One test takes the bitmap zhangsan's own QR screen shows, logs out,
 * logs in as lisi and scans it, expecting zhangsan's profile. The other scans a blank picture and,
 * with nobody logged in, another user's code.
 */
package com.bravinix.app.campus;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherMyQRCode;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.activity.setting.com.zxing.activity.CaptureActivity;
import com.bravinix.app.activity.setting.com.zxing.encoding.EncodingHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 2: scanning a QR code (the camera's stand-in: the picture file named in prefs "capture_source"/"path"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
	@Before
	public void servers() throws Exception {
		// Runs before each test, so every test starts against freshly reset servers.
		AppHost.resetServers();
	}

	/** Saves the picture and names it as the one the camera sees. */
	static void pointCameraAt(Bitmap picture, String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The name only picks the file, so pointing at the same name twice overwrites the earlier
		// picture.
		File file = new File(app.getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and ignores the quality value, so every module of a code comes back
			// exactly as drawn.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// commit() writes synchronously, so the path is stored before the test taps scan.
		app.getSharedPreferences("capture_source", Context.MODE_PRIVATE).edit().putString("path", file.getPath()).commit();
	}

	/** Taps the scan icon in the main screen's title bar and waits until the scan screen has closed. */
	static void tapScan(AppHost host) {
		((ViewGroup) host.top().findViewById(R.id.return_ll2)).getChildAt(0).performClick();
		// Returns whatever screen follows the scan (a profile, the login screen, or the main
		// screen again), or gives up after 10000 ms.
		host.settleUntil(10000, () -> !(host.top() instanceof CaptureActivity));
	}

	@Test
	public void myCodeScannedByAnotherUserOpensMyProfile() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		Activity main = host.top();
		main.findViewById(R.id.ll4).performClick();
		main.findViewById(R.id.rel_MyQR).performClick();
		Activity qr = host.settleUntil(10000, () -> host.top() instanceof OtherMyQRCode);
		assertTrue(qr instanceof OtherMyQRCode);
		host.screenshot("qr-my-code");
		// The bitmap behind the QR image view is the code as displayed; it is saved before going
		// back, while the screen still exists.
		pointCameraAt(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.other_myqr_qrview)).getDrawable()).getBitmap(),
				"zhangsan");
		host.back();

		// Logging off needs the confirmation dialog's positive button, then 300 ms of settling
		// before the next login.
		main.findViewById(R.id.img_login_off).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle(300);
		host.login("lisi", "123456");
		tapScan(host);
		Activity profile = host.settleUntil(10000, () -> host.top() instanceof OtherPersonalData_OthersShow);
		assertTrue(String.valueOf(profile), profile instanceof OtherPersonalData_OthersShow);
		// Scanning zhangsan's code must open user 1001, not the scanning user lisi.
		assertEquals("1001", profile.getIntent().getStringExtra("userId"));
		// The name is loaded after the profile opens, so the check is a supplier, used both to
		// wait and to assert.
		java.util.function.BooleanSupplier showsName = () -> AppHost.views(profile.getWindow().getDecorView(),
				TextView.class).stream().anyMatch(t -> t.getText().toString().contains("张三"));
		host.settleUntil(10000, showsName);
		assertTrue(showsName.getAsBoolean());
		host.screenshot("qr-scanned-profile");
	}

	@Test
	public void scansThatOpenNoProfileSaySo() throws Exception {
		AppHost host = AppHost.launch();
		// a picture without a code
		Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// An all-white picture holds no dark modules, so no code can be decoded from it.
		blank.eraseColor(Color.WHITE);
		pointCameraAt(blank, "blank");
		tapScan(host);
		assertTrue(host.top() instanceof ImuMainActivity);
		assertEquals("图片中没有可以识别的二维码", ShadowToast.getTextOfLatestToast());

		// someone's code scanned while nobody is logged in: the login screen opens instead of the profile
		pointCameraAt(EncodingHandler.createQRCode("imu://1002/2004/search?userId=1002", 350), "lisi");
		tapScan(host);
		// The code is valid, but with no login the app shows LoginActivity instead of the profile.
		assertTrue(String.valueOf(host.top()), host.top() instanceof LoginActivity);
	}
}
