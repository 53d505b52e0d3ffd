/*
 * Form for creating a group chat. Opening it immediately launches the contact picker (request 1);
 * its result fills selectedList and the member count, and the avatar picker (request 0) sets
 * lacalAvatarFile. Submit checks the avatar and the name, uploads the avatar on a worker thread,
 * then calls ImNet.addGroup with the uploaded path. On success the listener stores the group and
 * its members locally, caches the avatar under its remote URL, and closes the screen. The busy
 * dialog raised on submit is cleared on upload failure, on a network error, or in the response's
 * finally callback.
 */
package com.bravinix.app.im.contact.myGroups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.model.CreateGroupRespone;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupInfoHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.data.Constants;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.common.SelectContactActivity;
import com.bravinix.app.im.db.GroupInfoDB;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.imuuploadimage.ImuUploadImage;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.setting.CircleBitmap;
import com.bravinix.app.view.SwitchView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateGroupActivity extends ReturnActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Extra key used to read the chosen members from the contact picker's result.
	 */
	public static final String SELECTED_LIST = "selectedList";
	ImageView avatar;
	EditText name, desc;
	TextView size, count;// 群规模
	LinearLayout selectBtn;// 选择好友列表按钮
	Button submitBtn;// 提交
	Bitmap avatarBitmap;// 头像
	File lacalAvatarFile;// 头像本地文件
	/**
	 * Holds Friendship objects; the success listener casts each element to Friendship.
	 */
	List selectedList = new ArrayList();// 选择好友列表
	/**
	 * Written by the upload thread and later read by the success listener to build the Group and
	 * the cache key.
	 */
	String netUrl = "";
	SwitchView freeJoinSwitch; // 自由加入开关
	int freeJoin =1; // 1-自由加入，2-审核加入;默认自由加入
	int isVoice =1; // 1-开启消息提醒

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_create_group);
		// The picker's result arrives only after onCreate returns, by which time initView has
		// bound count.
		selectMember();

		initView();
	}

	/**
	 * 链接到选择联系人列表进行选择
	 */
	private void selectMember() {
		FriendsHelp.getInstance(this).initSelected();
		Intent intent = new Intent(this, SelectContactActivity.class);
		intent.putExtra(
				"title",
				getResources()
						.getString(R.string.contact_list));
		// The cast lets putExtra accept the list as a Serializable.
		intent.putExtra("dataSource",
				(ArrayList) FriendsHelp.getInstance(this)
						.getConfirmedFriends());
		intent.putExtra("selectedEnabled", true);
		startActivityForResult(intent, 1);
	}

	private void initView() {
		setTitle("创建群聊");
		avatar = (ImageView) findViewById(R.id.im_creategroup_avatar);
		name = (EditText) findViewById(R.id.im_creategroup_name);
		size = (TextView) findViewById(R.id.im_creategroup_size);
		count = (TextView) findViewById(R.id.im_creategroup_count);
		desc = (EditText) findViewById(R.id.im_creategroup_desc);
		selectBtn = (LinearLayout) findViewById(R.id.im_creategroup_select);
		submitBtn = (Button) findViewById(R.id.im_creategroup_submit);
		freeJoinSwitch =(SwitchView) findViewById(R.id.im_createGroup_freeJoin);
		// The switch's start state mirrors the freeJoin default of 1.
		if(freeJoin==1)
		{
			freeJoinSwitch.setChecked(true);
		}
		else
		{
			freeJoinSwitch.setChecked(false);
		}
		freeJoinSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Checked maps to 1 and unchecked to 2; the value goes to ImNet.addGroup and into
				// the stored Group.
				if(isChecked)
				{
					freeJoin = 1;
				}
				else
				{
					freeJoin = 2;
				}
			}
		});

		name.setOnFocusChangeListener(this);
		desc.setOnFocusChangeListener(this);
		avatar.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * Builds an avatar from the selected members and saves it to a file named by the bitmap's
	 * hashCode. It returns that file, or null if saving fails, though lacalAvatarFile is set in
	 * both cases.
	 */
	File makeAvatar() {
		avatarBitmap = GroupInfoHelp.makeAvatar(this, selectedList);
		lacalAvatarFile = new File(
				Constants.AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD + "/group-"
						+ avatarBitmap.hashCode() + ".jpg");
		if (BitmapUtils.saveBitmap2file(avatarBitmap, lacalAvatarFile)) {
			return lacalAvatarFile;
		}
		return null;
	}

	/**
	 * The avatar is checked first, then the name, so only the first failing check shows a toast;
	 * the name is not trimmed, so spaces alone pass.
	 */
	private boolean inputValidate() {
		boolean result = false;
		if (lacalAvatarFile != null && lacalAvatarFile.exists()) {
			if (name.getText() != null && !name.getText().toString().equals("")) {
				result = true;
			} else {
				Toast.makeText(this, "群名不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请选择群头像", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outer switch is on resultCode, so a cancelled picker leaves every field untouched.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// URI.create and File(URI) throw if the "uri" extra is malformed or not an
					// absolute file URI.
					URI uri = URI.create(extras
							.getString("uri"));
					lacalAvatarFile = new File(uri);
					if (lacalAvatarFile != null) {
						avatar.setImageBitmap(CircleBitmap.getcircleBitmap(BitmapUtils
								.getLoacalBitmap(lacalAvatarFile.getPath())));
					}
				}
				break;
			case 1:
				// The selection is replaced, not merged; the picker already opened with the
				// current choice pre-marked.
				selectedList.clear();
				selectedList.addAll((List) data
						.getSerializableExtra(SELECTED_LIST));
				// Shows one more than the number picked, e.g. 3 picked gives "4人".
				count.setText("" + (selectedList.size() + 1) + "人");
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked: a press outside both text fields hides the keyboard before
		// normal dispatch, while other actions go to the window and then onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null)
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		} else if (getWindow().superDispatchTouchEvent(ev))
			return true;
		return onTouchEvent(ev);
	}

	/**
	 * 判断触摸点是否落在输入框之外
	 */
	public boolean isShouldHideInput(MotionEvent event) {
		// Returns false as soon as the touch lies strictly inside one field's window rectangle;
		// edges count as outside, null fields are skipped, and with both null the result is true.
		View[] Views = new View[] { name, desc };
		boolean result = true;
		for (int i = 0; i < Views.length; i++) {
			if (Views[i] != null) {
				int[] leftTop = { 0, 0 };
				Views[i].getLocationInWindow(leftTop);
				int left = leftTop[0], top = leftTop[1], bottom = top
						+ Views[i].getHeight(), right = left
						+ Views[i].getWidth();
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					result = false;
					break;
				} else {
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * Created during construction on the main thread, so runnables posted from the upload thread
	 * run on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_creategroup_avatar:
			Intent intent = new Intent(this, GetPhotoActivity.class);
			intent.putExtra("cropFlag", true);
			startActivityForResult(intent, 0);
			break;
		case R.id.im_creategroup_select:
			Intent selectIntent = new Intent(this,
					SelectContactActivity.class);
			FriendsHelp.getInstance(this).initSelected();
			List<Friendship> data = FriendsHelp.getInstance(this)
					.getConfirmedFriends();
			// Marks each already chosen friend in the fresh list, matched by indexOf (equals), so
			// the picker opens with the current selection.
			for (Object o : selectedList) {
				data.get(data.indexOf(o)).setSelected(true);
			}
			selectIntent.putExtra("title",
					getResources().getString(R.string.contact_list));
			selectIntent.putExtra("dataSource",
					(ArrayList) data);
			selectIntent.putExtra("selectedEnabled", true);
			startActivityForResult(selectIntent, 1);
			break;
		case R.id.im_creategroup_submit:
			if (inputValidate()) {
				inBusy();
				// The upload runs off the main thread. If it throws or is refused (null), no group
				// is made: the busy dialog goes and the failure is shown.
				new Thread(new Runnable() {
					public void run() {
						try {
							netUrl = ImuUploadImage.uploadFile(
									lacalAvatarFile.getPath(),
									"/webapp/images/apn/", "imuimage");
						} catch (IOException e) {
							e.printStackTrace();
							netUrl = null;
						}
						if (netUrl == null) {
							handler.post(new Runnable() {
								public void run() {
									outBusy();
									Toast.makeText(getApplicationContext(),
											"群组创建失败，请检查网络", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						// Runs on the worker thread, once the upload has returned a path.
						addGroup(netUrl);
					}
				}).start();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 2500);
			break;
		default:
			break;
		}
	}

	void addGroup(String url) {
		// The "100" sent here matches the 100 stored in the local Group by the success listener.
		ImNet.addGroup(name.getText().toString(), desc.getText().toString(),
				url, "100", freeJoin, selectedList,
				new AddGroupListener(this), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						outBusy();
						Toast.makeText(CreateGroupActivity.this
								.getApplicationContext(),
								"群组创建失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While a field has focus, its hint is stashed in the view's tag and cleared; on blur it
		// is restored from the tag, so a blur depends on an earlier focus gain having set it.
		EditText edt = ((EditText) v);
		if (hasFocus) {
			String hint = edt.getHint().toString();
			edt.setTag(hint);
			edt.setHint("");
		} else {
			String hint = edt.getTag().toString();
			edt.setHint(hint);
		}
	}

	class AddGroupListener extends ImuResponse<CreateGroupRespone> {
		Context mContext;

		AddGroupListener(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public void onImuResponseSuccess(CreateGroupRespone response) {
			// An id of -1 skips local storage; the success toast and finish below run either way.
			if (response.getGroupId() != -1) {
				Group mGroup = new Group(response.getGroupId(), name.getText()
						.toString(), desc.getText().toString(), 100, netUrl,
						new Date(), new Date(), freeJoin, isVoice, 0);
				List<GroupMember> relations = new ArrayList<GroupMember>();
				for (Object o : selectedList) {
					Friendship f = ((Friendship) o);
					// The nickname is used when present, otherwise the friend name; each member
					// gets id 0.
					if (f.getNickName() == null || f.getNickName().equals("")) {
						relations.add(new GroupMember(0l, f.getFriendId(), f
								.getFriendName(), f.getAvatar()));
					} else {
						relations.add(new GroupMember(0l, f.getFriendId(), f
								.getNickName(), f.getAvatar()));
					}
				}
				// GroupInfoDB keeps the group with its members, and GroupsHelp adds it to the
				// store that AddGroupActivity reloads on resume.
				GroupInfoDB.getInstance(mContext).updateOrInsert(
						new GroupInfo(mGroup, relations));
				GroupsHelp.getInstance(mContext).addGroup(mGroup);
				// The key takes the same NetImg.addDomain form that AddGroupAdapter passes to
				// setImageUrl, so the new group's avatar comes from the local file without
				// downloading it.
				MediaCacheUtil.getInstance(getApplicationContext())
						.putMediaCache(
								NetImg.addDomain(netUrl),
								BitmapUtils.getLoacalBitmap(lacalAvatarFile
										.getPath()), true);
			}
			Toast.makeText(mContext.getApplicationContext(),
					"群组创建成功", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		@Override
		public void onImuResponseFail(CreateGroupRespone response) {
			Toast.makeText(
					mContext.getApplicationContext(),
					"群组创建失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponseFinally() {
			// Clears the busy dialog raised on submit.
			outBusy();
		}
	}
}
