/*
 * Drives MsgAddActivity for a group post. Pictures are picked through the album screens, an empty
 * text is refused, and the post is sent. The group list is then pulled until the post shows with
 * its two downloaded pictures. Next the server is told to fail the post path, and the unsent post
 * must turn up in the drafts store. A second test starts MsgAddActivity with pictures shared
 * through an intent. Both tests start in the class group via Groups.openClassGroup.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.FakeMediaStore;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.gallery.AlbumPageActivity;
import com.bravinix.app.activity.gallery.AlbumSetActivity;
import com.bravinix.app.activity.mateGroups.GroupsMessage;
import com.bravinix.app.activity.mateGroups.drafts.DraftsInfo;
import com.bravinix.app.activity.mateGroups.drafts.DraftsUtils;
import com.bravinix.app.activity.mateGroups.multiplePics.MsgAddActivity;
import com.bravinix.app.parser.MateGroupDynamicParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: a post with two pictures chosen from the albums is uploaded, posted and shown in the group; a post without
 * text is refused; a post the server fails becomes a draft.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void postWithTwoPictures() throws Exception {
		AppHost host = Groups.openClassGroup();
		FakeMediaStore.addPicture("Camera", "IMG_1.jpg", 160, 120, Color.RED);
		FakeMediaStore.addPicture("Camera", "IMG_2.jpg", 120, 160, Color.BLUE);
		// Three pictures in two folders give two album sets. The Camera set holds the red 160x120
		// and the blue 120x160 picture.
		FakeMediaStore.addPicture("Screenshots", "S_1.jpg", 100, 100, Color.GREEN);
		Groups.tapMenu(host.top(), 1);
		MsgAddActivity add = host.settleUntil(5000, () -> host.top() instanceof MsgAddActivity
				&& host.top().findViewById(R.id.mategroups_selectimg_send).isEnabled());
		GridView pics = add.findViewById(R.id.mategroups_noScrollgridview);
		// Cell 0 of the picture grid opens a dialog whose second button leads to the album sets.
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		AlbumSetActivity albums = host.settleUntil(3000, () -> host.top() instanceof AlbumSetActivity);
		GridView sets = albums.findViewById(R.id.gallery);
		assertEquals(2, sets.getAdapter().getCount());
		// The first set is expected to be the Camera one, whose first two pictures are selected
		// below.
		sets.performItemClick(sets.getChildAt(0), 0, 0);
		AlbumPageActivity page = host.settleUntil(3000, () -> host.top() instanceof AlbumPageActivity);
		GridView photos = page.findViewById(R.id.gallery);
		host.settle(300);
		photos.getChildAt(0).findViewById(R.id.select).performClick();
		photos.getChildAt(1).findViewById(R.id.select).performClick();
		host.screenshot("groups-album-page");
		Groups.tapMenu(page, 0);
		host.settleUntil(3000, () -> host.top() instanceof MsgAddActivity);
		// Two chosen pictures plus the add cell make three cells.
		assertEquals(3, pics.getAdapter().getCount());
		host.screenshot("groups-new-post");

		// With no text the post is refused with a toast, and the screen stays open for the retry
		// below.
		add.findViewById(R.id.mategroups_selectimg_send).performClick();
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.mategroups_selectimg_edit)).setText("秋游的照片");
		add.findViewById(R.id.mategroups_selectimg_send).performClick();
		GroupsMessage gm = host.settleUntil(3000, () -> host.top() instanceof GroupsMessage);
		ListView lv = Groups.list(host).getRefreshableView();
		// The new post is not at the top of the list right after the return. Each attempt pulls,
		// settles 500 ms and reads position 1, until the post is there or the 15 s run out.
		host.settleUntil(15000, () -> {
			Groups.pull(host, Groups.list(host), false);
			host.settle(500);
			return "秋游的照片".equals(((MateGroupDynamicParser.Info) lv.getItemAtPosition(1)).msgContent);
		});
		MateGroupDynamicParser.Info post = (MateGroupDynamicParser.Info) lv.getItemAtPosition(1);
		assertEquals("秋游的照片", post.msgContent);
		assertEquals(2, post.imgList.size());
		host.settle(1000);
		GridView grid = lv.getChildAt(1).findViewById(R.id.group_msg_img);
		// Sets are compared because the order of the two pictures in the grid is not fixed. The
		// mask keeps the top two bits of each channel, so JPEG drift in the low bits is ignored.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(Color.RED & 0xffc0c0c0, Color.BLUE & 0xffc0c0c0)),
				new java.util.HashSet<>(java.util.Arrays.asList(centre(grid.getChildAt(0)) & 0xffc0c0c0,
						centre(grid.getChildAt(1)) & 0xffc0c0c0)));
		host.screenshot("groups-posted");

		// Makes the server answer the post path with status 503, so the next send fails.
		AppHost.server("/__fail?path=Xueyouquan_msg_add.html&status=503");
		Groups.tapMenu(gm, 1);
		add = host.settleUntil(5000, () -> host.top() instanceof MsgAddActivity
				&& host.top().findViewById(R.id.mategroups_selectimg_send).isEnabled());
		((EditText) add.findViewById(R.id.mategroups_selectimg_edit)).setText("这条发不出去");
		add.findViewById(R.id.mategroups_selectimg_send).performClick();
		DraftsUtils drafts = new DraftsUtils(RuntimeEnvironment.getApplication());
		// The draft is awaited rather than read at once, since it is saved after the failed send
		// returns.
		host.settleUntil(10000, () -> !drafts.getUnpublishMsg().isEmpty());
		List<DraftsInfo> saved = drafts.getUnpublishMsg();
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).isTheme());
		assertEquals("这条发不出去", saved.get(0).msg.content);
		// The draft keeps the text and the id of the group it was meant for.
		assertEquals("1", saved.get(0).msg.quanId);
	}

	@Test
	public void picturesSharedByAGalleryAreTaken() throws Exception {
		AppHost host = Groups.openClassGroup();
		// The pictures go in as file URIs in EXTRA_STREAM of an ACTION_SEND_MULTIPLE intent, the
		// form Android uses to share several items.
		ArrayList<Uri> shared = new ArrayList<>();
		shared.add(Uri.fromFile(new File(FakeMediaStore.addPicture("Camera", "IMG_1.jpg", 160, 120, Color.RED))));
		shared.add(Uri.fromFile(new File(FakeMediaStore.addPicture("Camera", "IMG_2.jpg", 120, 160, Color.BLUE))));
		// a gallery shares its pictures under their own type
		host.top().startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(host.top(), MsgAddActivity.class)
				.setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
		MsgAddActivity add = host.settleUntil(5000, () -> host.top() instanceof MsgAddActivity);
		// Two shared pictures plus the add cell.
		assertEquals(2 + 1, ((GridView) add.findViewById(R.id.mategroups_noScrollgridview)).getAdapter().getCount());
	}

	/** The colour at the centre of the picture a grid cell shows (downloaded from the file store). */
	static int centre(android.view.View cell) {
		android.graphics.Bitmap b = Groups.shown(cell.findViewById(R.id.group_msg_img));
		// Integer division picks the centre pixel; a 160x120 picture gives (80, 60).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
