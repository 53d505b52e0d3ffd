/*
 * Runs the group-creation picture view through GetPhotoActivity three times against pictures
 * seeded before login: an album pick, a camera shot, and a third button that must leave the shown
 * picture alone. Each round clicks the view, waits for the photo screen, presses one button and
 * waits for CreateGroups to come back before reading the bitmap through Groups.shown, so the
 * rounds only work in this order.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravinix.app.AppHost;
import com.bravinix.app.FakeMediaStore;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.CreateGroups;
import com.bravinix.app.activity.other.GetPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: a photo picked with GetPhotoActivity from the album and from the camera, each cropped square. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetPhotoTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void albumAndCameraCroppedSquare() throws Exception {
		AppHost host = AppHost.launch();
		// Both album pictures are taller than wide. The album round expects the green 96x160 one,
		// so its square crop keeps the shorter edge and comes out 96x96.
		FakeMediaStore.addPicture("Camera", "IMG_1.jpg", 90, 150, Color.RED);
		FakeMediaStore.addPicture("Camera", "IMG_2.jpg", 96, 160, Color.GREEN);
		// Writes a 240x180 blue JPEG for the camera round. Its square crop keeps the 180 height,
		// giving 180x180.
		Groups.cameraPicture(240, 180, Color.BLUE);
		host.login("zhangsan", "123456");
		assertTrue(host.tapLink("创建圈子"));
		CreateGroups create = host.settleUntil(3000, () -> host.top() instanceof CreateGroups);

		create.findViewById(R.id.iv1).performClick();
		GetPhotoActivity photo = host.settleUntil(3000, () -> host.top() instanceof GetPhotoActivity);
		host.screenshot("groups-get-photo");
		photo.findViewById(R.id.btn2).performClick();
		host.settleUntil(5000, () -> host.top() instanceof CreateGroups);
		Bitmap picked = Groups.shown(create.findViewById(R.id.iv1));
		assertEquals(96, picked.getWidth());
		assertEquals(96, picked.getHeight());
		// The mask keeps alpha and the top two bits of each colour channel, so small JPEG shifts
		// in the low bits still compare equal. (48, 48) is the centre of the 96x96 crop.
		assertEquals(Color.GREEN & 0xffc0c0c0, picked.getPixel(48, 48) & 0xffc0c0c0);

		create.findViewById(R.id.iv1).performClick();
		photo = host.settleUntil(3000, () -> host.top() instanceof GetPhotoActivity);
		photo.findViewById(R.id.btn1).performClick();
		host.settleUntil(5000, () -> host.top() instanceof CreateGroups);
		Bitmap shot = Groups.shown(create.findViewById(R.id.iv1));
		assertEquals(180, shot.getWidth());
		assertEquals(180, shot.getHeight());
		assertEquals(Color.BLUE & 0xffc0c0c0, shot.getPixel(90, 90) & 0xffc0c0c0);
		host.screenshot("groups-photo-picked");

		create.findViewById(R.id.iv1).performClick();
		photo = host.settleUntil(3000, () -> host.top() instanceof GetPhotoActivity);
		photo.findViewById(R.id.btn3).performClick();
		host.settleUntil(3000, () -> host.top() instanceof CreateGroups);
		// assertSame checks that the very Bitmap object from the camera round is still shown, not
		// just an equal picture.
		assertSame(shot, Groups.shown(create.findViewById(R.id.iv1)));
	}
}
