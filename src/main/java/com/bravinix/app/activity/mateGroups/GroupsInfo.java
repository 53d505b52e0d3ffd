/*
 * Shows one group's profile fetched from the server and lets the viewer join, quit, edit or
 * dissolve it, depending on their role. onResume calls getData. getData keeps a successful reply
 * in info and paints it with updateUI; a failed reply or a network error turns the state text into
 * a tap-to-retry prompt. Buttons are live before the first reply arrives, so every click handler
 * that reads info checks it for null first. Join, quit and edit share ReloadListener, which
 * reloads on success, while dissolve closes the screen instead. Each of them pairs inBusy with an
 * outBusy in its success listener or in the shared errorListener.
 */
package com.bravinix.app.activity.mateGroups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.GroupsInfoParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;

/**
 * 圈子资料：头像、圈名、标签、简介和成员数（点开为成员列表）。未加入的可加入，成员可退出，
 * 创建者可编辑圈名和简介或解散圈子。extras：groupId。
 */
public class GroupsInfo extends ReturnActivity {

	/**
	 * Read once from the extras and sent as is with every request; it is null when the extra is
	 * missing.
	 */
	private String groupId;
	/**
	 * Holds the last successful reply and stays null until the first load succeeds. A later failed
	 * reload does not clear it, so the buttons keep acting on the earlier data.
	 */
	private GroupsInfoParser info;

	private MyNetworkImageView avatarIV;
	private TextView nameTV, tagsTV, descTV, memberCountTV, stateTV;
	private LinearLayout membersLL;
	private Button enterBtn, joinBtn, editBtn, deleteBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_info);
		setTitle("圈子资料");

		// The extra is read as an Object and turned into text with toString, so the id can be put
		// in as a String or as a number. A missing bundle or key leaves groupId null.
		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("groupId");
		groupId = id == null ? null : id.toString();

		avatarIV = (MyNetworkImageView) findViewById(R.id.groups_info_avatar);
		nameTV = (TextView) findViewById(R.id.groups_info_name);
		tagsTV = (TextView) findViewById(R.id.groups_info_tags);
		descTV = (TextView) findViewById(R.id.groups_info_desc);
		memberCountTV = (TextView) findViewById(R.id.groups_info_member_count);
		stateTV = (TextView) findViewById(R.id.groups_info_state);
		membersLL = (LinearLayout) findViewById(R.id.groups_info_members);
		enterBtn = (Button) findViewById(R.id.groups_info_enter);
		joinBtn = (Button) findViewById(R.id.groups_info_join);
		editBtn = (Button) findViewById(R.id.groups_info_edit);
		deleteBtn = (Button) findViewById(R.id.groups_info_delete);

		// The default and error images are the same, so a group with no image and a failed image
		// load look alike.
		avatarIV.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		avatarIV.setDefaultImageResId(R.drawable.group_avatar_default);
		avatarIV.setErrorImageResId(R.drawable.group_avatar_default);

		setListener();
	}

	/**
	 * 每次回到前台都重新取得圈子资料（成员可能已增减）
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Since onResume also follows onCreate, this is the first load as well as every refresh
		// after returning from the members or message screens.
		getData();
	}

	private void setListener() {
		membersLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info != null)
					showMembers();
			}
		});
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupsInfo.this, GroupsMessage.class);
				intent.putExtra("groupId", groupId);
				// Before the data has loaded, the message screen gets an empty title.
				intent.putExtra("title", info == null ? "" : info.xuanyouquanDetail.quanName);
				startActivity(intent);
			}
		});
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info == null)
					return;
				// One button serves both join and quit; updateUI sets its label to match this
				// branch and hides it for creators.
				if (info.isUnJoined())
					join();
				else
					confirmQuit();
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info != null)
					showEditDialog();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs no loaded data because only groupId is sent, and updateUI shows this
				// button only to creators.
				confirmDelete();
			}
		});
	}

	private void getData() {
		stateTV.setVisibility(View.VISIBLE);
		stateTV.setText("正在加载中...");
		// Clearing the retry listener stops a tap on the loading text from starting a second
		// request while one is pending.
		stateTV.setOnClickListener(null);
		MateGroupRequest.getGroupInfo(groupId, new Response.Listener<GroupsInfoParser>() {
			@Override
			public void onResponse(GroupsInfoParser response) {
				// A reply that arrives but reports failure shows the server's message in the retry
				// prompt and leaves info unchanged.
				if (response.isSucceed()) {
					info = response;
					stateTV.setVisibility(View.GONE);
					updateUI();
				} else {
					showRetry(response.getInfo());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
				showRetry(null);
			}
		});
	}

	private void showRetry(String message) {
		stateTV.setVisibility(View.VISIBLE);
		// For example, the message "abc" gives "abc，轻触屏幕重新加载"; a null or empty message gives the
		// prompt alone.
		stateTV.setText((message == null || message.equals("") ? "" : message + "，") + "轻触屏幕重新加载");
		stateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void updateUI() {
		GroupsInfoParser.Detail detail = info.xuanyouquanDetail;
		setTitle(detail.quanName == null ? "圈子资料" : detail.quanName);
		// The stored image path is made absolute with NetImg.addDomain; a null path is passed
		// straight through.
		avatarIV.setImageUrl(detail.quanImg == null ? null : NetImg.addDomain(detail.quanImg));
		nameTV.setText(detail.quanName);
		tagsTV.setText(getTagsText(detail.categoryType));
		descTV.setText(detail.quanDesc == null || detail.quanDesc.equals("") ? "暂无简介" : detail.quanDesc);
		// The count is the length of the returned member list, not a separate field.
		memberCountTV.setText("成员(" + info.quanUsers.size() + ")");

		// The order matters: a viewer who has not joined gets "join" first, the creator gets no
		// button (the creator dissolves instead of quitting), and any other member gets "quit".
		if (info.isUnJoined()) {
			joinBtn.setText("加入圈子");
			joinBtn.setVisibility(View.VISIBLE);
		} else if (info.isCreator()) {
			joinBtn.setVisibility(View.GONE);
		} else {
			joinBtn.setText("退出圈子");
			joinBtn.setVisibility(View.VISIBLE);
		}
		editBtn.setVisibility(info.isCreator() ? View.VISIBLE : View.GONE);
		deleteBtn.setVisibility(info.isCreator() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 标签以 "/;" 分隔（如 "学习/;考研/;"），显示为以空格分开的一行。
	 */
	private static String getTagsText(String categoryType) {
		if (categoryType == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// For example, "学习/;考研/;" splits into "学习" and "考研" (split drops the trailing empty
		// piece), which gives "学习  考研" with two spaces. Blank pieces such as " " are skipped.
		for (String tag : categoryType.split("/;")) {
			if (tag.trim().equals(""))
				continue;
			if (sb.length() > 0)
				sb.append("  ");
			sb.append(tag.trim());
		}
		return sb.toString();
	}

	private void showMembers() {
		// Builds three parallel lists in which index i always refers to the same member. Null
		// avatars and nicknames become "", so all three lists are the same length and hold no
		// nulls.
		ArrayList<String> avatars = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		for (GroupsInfoParser.Member m : info.quanUsers) {
			avatars.add(m.userAvatar == null ? "" : m.userAvatar);
			names.add(m.userNickname == null ? "" : m.userNickname);
			ids.add(String.valueOf(m.userId));
		}
		Intent intent = new Intent(this, GroupsMembers.class);
		intent.putStringArrayListExtra(GroupsMembers.AVATAR, avatars);
		intent.putStringArrayListExtra(GroupsMembers.NAME, names);
		intent.putStringArrayListExtra(GroupsMembers.ID, ids);
		intent.putExtra(GroupsMembers.GROUP_ID, groupId);
		// The viewer's role and the group's official flag go along with the lists.
		intent.putExtra(GroupsMembers.UNJOINED, info.isUnJoined());
		intent.putExtra(GroupsMembers.ISCREATOR, info.isCreator());
		intent.putExtra(GroupsMembers.ISOFFICAL, info.xuanyouquanDetail.official);
		startActivity(intent);
	}

	/**
	 * Shared by join, quit, edit and dissolve. It ends the busy state and shows a generic failure
	 * toast, but does not reload.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			outBusy();
			Toast.makeText(GroupsInfo.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 操作结果：提示服务器的信息，成功后重新加载资料。
	 */
	private class ReloadListener implements Response.Listener<SuperParser> {
		@Override
		public void onResponse(SuperParser response) {
			outBusy();
			Toast.makeText(GroupsInfo.this, response.getInfo(), Toast.LENGTH_LONG).show();
			// The server's message is shown whether the action succeeded or not. Only a success
			// reloads, which repaints the buttons for the viewer's new role.
			if (response.isSucceed())
				getData();
		}
	}

	/**
	 * Unlike quitting and dissolving, joining asks for no confirmation.
	 */
	private void join() {
		inBusy();
		MateGroupRequest.joinGroup(groupId, new ReloadListener(), errorListener);
	}

	private void confirmQuit() {
		new AlertDialog.Builder(this).setMessage("确定退出该圈子？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inBusy();
						MateGroupRequest.quitGroup(groupId, new ReloadListener(), errorListener);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void confirmDelete() {
		new AlertDialog.Builder(this).setMessage("确定解散该圈子？")
				.setPositiveButton("解散", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inBusy();
						MateGroupRequest.deleteGroup(groupId, new Response.Listener<SuperParser>() {
							@Override
							public void onResponse(SuperParser response) {
								outBusy();
								Toast.makeText(GroupsInfo.this, response.getInfo(), Toast.LENGTH_LONG).show();
								// After a successful dissolve the screen closes instead of
								// reloading.
								if (response.isSucceed())
									finish();
							}
						}, errorListener);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 编辑圈名和简介；标签、头像和隐藏设置保持不变。
	 */
	private void showEditDialog() {
		// detail is captured as final, so saving sends the tags, image and hide setting that were
		// loaded when the dialog opened.
		final GroupsInfoParser.Detail detail = info.xuanyouquanDetail;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText nameET = new EditText(this);
		nameET.setHint("圈名");
		nameET.setText(detail.quanName);
		final EditText descET = new EditText(this);
		descET.setHint("简介");
		descET.setText(detail.quanDesc);
		layout.addView(nameET);
		layout.addView(descET);
		new AlertDialog.Builder(this).setTitle("编辑圈子").setView(layout)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name only shows a toast. The dialog still closes, because
						// AlertDialog buttons dismiss it on click.
						String name = nameET.getText().toString().trim();
						if (name.equals("")) {
							Toast.makeText(GroupsInfo.this, "圈名不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						inBusy();
						// The description is sent untrimmed and may be empty; updateUI then shows
						// the placeholder text for it.
						MateGroupRequest.editGroupInfo(detail.hide, groupId, name, detail.categoryType,
								descET.getText().toString(), detail.quanImg, new ReloadListener(), errorListener);
					}
				}).setNegativeButton("取消", null).show();
	}
}
