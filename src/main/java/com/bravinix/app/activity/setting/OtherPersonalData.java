/*
 * Shows the signed-in user's profile and lets them edit the nickname, tag and signature through
 * one shared dialog, and replace the head image. Fields are first filled from the "user_info"
 * preferences. On each resume with no pending edits, the screen fetches fresh data from
 * UserMessage, redraws it and writes it back to preferences. Any edit adds a single done menu
 * item. Tapping it marks the screen busy and posts the avatar URL, nickname, tag and signature, or
 * defers the post through commitFlag until a running head upload ends. On success the listener
 * stores the values in preferences and the local head cache, then removes the item.
 */
package com.bravinix.app.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.other.ReturnMenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.net.ActivitySettingNetRequest;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.OtherPersonalDataParser;
import com.bravinix.app.parser.OtherPersonalData_ModifyUserDataParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.types.OtherPersonalDataType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.imuuploadimage.ImuUploadImage;
import com.bravinix.app.utils.imuuploadimage.MyHead;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.setting.CircleBitmap;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class OtherPersonalData extends ReturnActivity implements
		View.OnClickListener {

	/**
	 * Nickname limit, applied both by the dialog's LengthFilter and again on confirm; the error
	 * toast repeats the number 8 as literal text.
	 */
	private final static int NameMax = 8;
	/**
	 * Signature limit, applied the same two ways; the error toast repeats 30 as literal text.
	 */
	private final static int SignatureMax = 30;

	/**
	 * Static handle to the live screen, set in initView and cleared in onDestroy only while it
	 * still points at this instance, so destroying an older instance cannot wipe a newer one's
	 * handle.
	 */
	public static OtherPersonalData instance = null;

	private RelativeLayout tagRl, nicknameRl, phonenumRl, sigRl, headimageRl;
	private TextView edit_tag, edit_nickname, edit_phonenum, edit_signature,
			sex, truename, userId, college, faculty,major;

	private ImageView headimage;
	private ProgressBar pb;

	private LayoutInflater inflater;

	private View dialogView;
	private Dialog dialog;
	private TextView dialogTitle;
	private TextView dialogText;
	private TextView dialogConfirm, dialogCancel;

	/**
	 * These titles double as mode keys: the confirm handler compares the dialog title against them
	 * to decide which row the shared dialog is editing.
	 */
	private final static String editTagTitle = "标签";
	private final static String editNameTtiel = "昵称";
	private final static String editSigTitle = "个性签名";

	/**
	 * headurl starts as the cached avatar URL and is replaced by the upload result; commitData
	 * strips its domain before posting, and the success listener stores it with the domain added
	 * back.
	 */
	private String headurl, userName, nickName, myTag, myPhone,
			myCollege, myFaculty, myMajor, selfHood, mySex,
			accountId;
	private File picFile;
	private PreferencesHelper userPreferencesHelper;

	/**
	 * itemFlag is true from the first edit until a successful commit; it stops duplicate done
	 * items and blocks onResume from overwriting unsaved edits. headFlag marks a running upload;
	 * commitFlag records a done tap made during that upload.
	 */
	private boolean itemFlag = false;
	private boolean headFlag = false;
	private boolean commitFlag = false;

	/**
	 * Shared by the background tasks; each one writes it immediately before building its sign from
	 * it.
	 */
	private String timestamp;
	// The legacy endpoints' sign parts, as the other personal data screens send them.
	private String apiKey = "APP_KEY", apiVersion = "1";
	private String userToken = "SECRET";
	private String sessionKey = "1";
	private int dataType;
	/**
	 * Counts first loads so the progress bar only shows on the first fetch; later resumes refresh
	 * silently.
	 */
	private int loadCount;
	private boolean nicknameEdited;
	private boolean signatureEdited;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_personal_data_formyself);

		// Order matters: preferences fill the fields, initView finds the views, and only then can
		// setVar write the fields into them.
		userPreferencesHelper = new PreferencesHelper(getApplication(),
				"user_info");
		initPreferencesHelper();
		initView();
		setVar();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		setTitle("个人信息");
		inflater = (LayoutInflater) this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused for all three text edits, so editName, editTag and editSig
		// reset the title, text, filter and minimum lines on every opening.
		dialogView = inflater.inflate(
				R.layout.other_personal_data_setting_modifypersonaldata, null);
		dialogTitle = (TextView) dialogView
				.findViewById(R.id.other_personal_data_setting_modify_personal_data_title);
		dialogText = (EditText) dialogView
				.findViewById(R.id.other_personal_data_setting_modify_personal_data_txt);

		dialogConfirm = (TextView) dialogView
				.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_confirm);
		dialogCancel = (TextView) dialogView
				.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_cancel);
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(dialogView);
		setDialogVisibility(dialog);

		edit_tag = (TextView) findViewById(R.id.other_personal_data_mytag_content_text);
		edit_nickname = (TextView) findViewById(R.id.other_personal_data_nickname_content_text);
		edit_phonenum = (TextView) findViewById(R.id.other_personal_data_phonenum_content_text);
		edit_signature = (TextView) findViewById(R.id.other_personal_data_signature_content_text);

		sex = (TextView) findViewById(R.id.other_personal_data_sex_content_text);
		truename = (TextView) findViewById(R.id.other_personal_data_truename_content_text);
		userId = (TextView) findViewById(R.id.other_personal_data_userid_content_text);
		college = (TextView) findViewById(R.id.other_personal_data_collegename_content_txt);
		faculty = (TextView) findViewById(R.id.other_personal_data_facultyname_content_txt);
		major = (TextView) findViewById(R.id.other_personal_data_majorname_content_txt);

		headimage = (ImageView) findViewById(R.id.other_personal_data_img_head_content_img);
		pb = (ProgressBar) findViewById(R.id.other_personal_data_img_head_content_progressbar);

		tagRl = (RelativeLayout) findViewById(R.id.other_personal_data_mytag_content);
		nicknameRl = (RelativeLayout) findViewById(R.id.other_personal_data_nickname_content);
		phonenumRl = (RelativeLayout) findViewById(R.id.other_personal_data_phonenum_content);
		sigRl = (RelativeLayout) findViewById(R.id.other_personal_data_signature_content);
		headimageRl = (RelativeLayout) findViewById(R.id.other_personal_data_img_head_content);

		// Set here, before listeners are attached, so the handle exists as soon as the screen can
		// react to taps.
		instance = this;
		getUserHeadPic();
		// 设置监听
		tagRl.setOnClickListener(this);
		nicknameRl.setOnClickListener(this);
		sigRl.setOnClickListener(this);
		phonenumRl.setOnClickListener(this);
		headimageRl.setOnClickListener(this);

		// Dialog buttons go through the same onClick switch as the profile rows.
		dialogConfirm.setOnClickListener(this);
		dialogCancel.setOnClickListener(this);
	}

	/**
	 * 初始化存储工具类
	 */
	private void initPreferencesHelper() {
		headurl = userPreferencesHelper.getString("avatar", "");
		userName = userPreferencesHelper.getString("truename", "");
		accountId = userPreferencesHelper.getString("usernumber", "");
		nickName = userPreferencesHelper.getString("nickName", "");

		myTag = userPreferencesHelper.getString("label", "");
		myPhone = userPreferencesHelper.getString("phone", "");

		// Key mapping is shifted: "school" fills myCollege, "college" fills myFaculty and "klass"
		// fills myMajor; SaveUserInfo writes the same keys, so the two stay consistent.
		myCollege = userPreferencesHelper.getString("school", "");
		myFaculty = userPreferencesHelper.getString("college", "");
		myMajor = userPreferencesHelper.getString("klass", "");

		selfHood = userPreferencesHelper.getString("selfhood", "");
		mySex = userPreferencesHelper.getString("sex", "");

	}

	/**
	 * 回到前台时重新取得资料（手机号码、个性签名可能已在各自的画面修改）；有未提交的修改时不刷新
	 */
	@Override
	protected void onResume() {
		// Pending edits live only in the views, so a refetch while the done item is showing would
		// replace them; skipping it keeps them.
		if (!itemFlag) {
			new getPersonalData().execute();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置相应数据
	 */
	private void setVar() {

		edit_tag.setText(myTag);
		edit_nickname.setText(nickName);
		// When the nickname equals the real name, only the real name shows. Otherwise both show,
		// e.g. nickname "Tom" and name "Li" display "Tom" next to " - Li".
		if (nickName.equals(userName)) {
			edit_nickname.setVisibility(View.INVISIBLE);
			truename.setText(userName);
		} else {
			edit_nickname.setVisibility(View.VISIBLE);
			truename.setText(" - " + userName);
		}

		edit_phonenum.setText(myPhone);
		edit_signature.setText(selfHood);
		userId.setText(accountId);
		college.setText(myCollege);
		faculty.setText(myFaculty);
		major.setText(myMajor);

		// Sex codes "1" and "2" map to the two labels; any other value leaves the view's previous
		// text.
		if ("1".equals(mySex)) {
			sex.setText("男");
		} else if ("2".equals(mySex)) {
			sex.setText("女");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.other_personal_data_img_head_content:// 修改头像
			editheadimg();
			break;
		case R.id.other_personal_data_nickname_content:// 修改昵称
			editName();
			break;
		case R.id.other_personal_data_mytag_content:// 修改标签
			editTag();
			break;
		case R.id.other_personal_data_signature_content:// 修改个性签名
			editSig();
			break;
		case R.id.other_personal_data_phonenum_content:// 修改手机号码
			// The phone is edited on its own screen; the onResume refetch picks up the change when
			// the user returns.
			startActivity(new Intent(this, OtherPersonalData_Phone.class).putExtra("Phone", myPhone).putExtra("accountName", accountId));
			break;
		case R.id.other_personal_data_setting_modify_personal_data_button_cancel:// 对话框取消按钮事件
			dialog.dismiss();
			break;
		case R.id.other_personal_data_setting_modify_personal_data_button_confirm:// 对话框确定按钮事件
			if (dialogTitle.getText().equals(editNameTtiel)) {
				if (dialogText.getText().toString() != null
						&& !dialogText.getText().toString().matches("^\\s*?$")) {
					if (dialogText.getText().length() <= NameMax) {
						edit_nickname.setText(dialogText.getText());
						if (dialogText.getText().toString().equals(userName)) {
							edit_nickname.setVisibility(View.INVISIBLE);
							truename.setText(userName);
						} else {
							edit_nickname.setVisibility(View.VISIBLE);
							truename.setText(" - " + userName);
						}
						showCommitItem();
					} else {
						Toast.makeText(getApplication(), "昵称字数不能超过8个", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplication(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				}
				// Closes on accepted and rejected input alike; a rejected value is dropped and the
				// row keeps its old text.
				dialog.dismiss();
			} else if (dialogTitle.getText().equals(editTagTitle)) {
				// The tag has no confirm check: it may be empty, and its only limit is the
				// 20-character filter set in editTag.
				edit_tag.setText(dialogText.getText());
				showCommitItem();
				dialog.dismiss();
			} else if (dialogTitle.getText().equals(editSigTitle)) {
				if (dialogText.getText().length() <= SignatureMax) {
					edit_signature.setText(dialogText.getText());
					showCommitItem();
				} else {
					Toast.makeText(getApplication(), "个性签名字数不能超过30个", Toast.LENGTH_SHORT)
							.show();
				}
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 画面初次创造和修改头像返回后，设置用户头像
	 */
	private void getUserHeadPic() {
		// Uses the locally cached head image if there is one, cropped to a circle; otherwise it
		// uses the default avatar drawable.
		if (MyHead.getInstance(getApplicationContext()).hasHead()) {
			headimage.setImageBitmap(CircleBitmap.getcircleBitmap(MyHead
					.getInstance(getApplicationContext()).load()));
		} else {
			headimage.setImageDrawable(getResources().getDrawable(
					R.drawable.im_avatar_default));
		}
	}

	/**
	 * 设置背景透明度
	 * 
	 * @param dialog
	 */
	private void setDialogVisibility(Dialog dialog) {
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		// A lighter dim than full darkness behind the dialog; the attributes object returned by
		// the window is changed in place.
		layoutParams.dimAmount = 0.3f;
	}

	/**
	 * 修改昵称
	 */
	private void editName() {
		dialogTitle.setText(editNameTtiel);
		// When the nickname matches the real name it is hidden on screen, so the dialog opens
		// empty instead of prefilled with the real name.
		if (edit_nickname.getText().toString().equals(userName)) {
			dialogText.setText("");
		} else {
			dialogText.setText(edit_nickname.getText());
		}
		dialogText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(NameMax) });
		dialogText.setMinLines(1);
		dialog.show();
	}

	/**
	 * 修改标签
	 */
	private void editTag() {
		dialogTitle.setText(editTagTitle);
		dialogText.setText(edit_tag.getText());
		dialogText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		dialogText.setMinLines(1);
		dialog.show();
	}

	/**
	 * 修改个性签名
	 */
	private void editSig() {
		dialogTitle.setText(editSigTitle);
		dialogText.setText(edit_signature.getText());
		dialogText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				SignatureMax) });
		// Signatures get a three-line box; the other edits reset this to one line.
		dialogText.setMinLines(3);
		dialog.show();
	}

	/**
	 * 修改头像
	 */
	private void editheadimg() {
		Intent head = new Intent();
		head.setClass(this, GetPhotoActivity.class);
		// Request code 0 is not checked on return; onActivityResult only looks at resultCode.
		startActivityForResult(head, 0);
	}

	/**
	 * 接收来自图片选择Activity返回的图片数据，并进行图片上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Shows the done item before the upload starts, so the user can tap it at once;
				// headFlag then defers the post until the upload ends.
				showCommitItem();
				// The "uri" extra is parsed as a java.net.URI, and File(URI) requires an absolute
				// file-scheme URI.
				URI uri = URI.create(extras.getString("uri"));
				picFile = new File(uri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the dimensions, without allocating pixels, to choose
				// a sample size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uri.getPath(), options);
				int sample = 1;
				// Doubles the sample while both halved sides stay at least 200. For example,
				// 1600x1200 gives sample 2 (800x600 ok), then 4 (400x300 ok), then stops because
				// 1200/8 is 150; it decodes at 400x300.
				while (options.outWidth / (sample * 2) >= 200
						&& options.outHeight / (sample * 2) >= 200) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				Bitmap bmp = BitmapFactory.decodeFile(uri.getPath(), options);
				headimage.setImageBitmap(CircleBitmap.getcircleBitmap(bmp));
				// Runs on a new cached thread pool instead of the default serial executor, so the
				// upload does not wait behind other AsyncTasks.
				new MyTask().executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	/**
	 * 异步类: 上传头像
	 * 
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which runs after the background
		 * work finishes.
		 */
		boolean success = false;

		@Override
		protected void onPreExecute() {
			// Raised before the background work starts, so a done tap during the upload sets
			// commitFlag instead of posting a stale URL.
			headFlag = true;
			headimageRl.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// A null result leaves success false and headurl unchanged; only a returned URL
				// replaces it.
				String result = ImuUploadImage.uploadFile(picFile.getPath(),
						"/webapp/images/user/", "imuimage");
				if (result != null) {
					headurl = result;
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			headFlag = false;
			// On failure the cached head image is restored and busy state cleared. commitFlag is
			// reset either way, so a deferred post is dropped on failure; after a successful
			// upload with no pending tap, nothing is posted until done is tapped.
			if (!success) {
				Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
				getUserHeadPic();
				outBusy();
			} else if (commitFlag) {
				commitData();
			}
			headimageRl.setEnabled(true);
			pb.setVisibility(View.GONE);
			commitFlag = false;
		}
	}

	class SetPresonalData_Gender extends
			AsyncTask<Integer, ProgressBar, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// 调用ModifyUser_Sex
			timestamp = ParamsManager.getTimestamp();
			// The sign is the MD5 of key, timestamp, version, token and session key concatenated,
			// sent with the same timestamp and mySex.
			headurl = ParamsManager.getMd5sign(apiKey + timestamp + apiVersion
					+ userToken + sessionKey);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1(
					"http://app.campus.example"));
			String response = iEasy.ModifyUser_Sex(headurl, timestamp,
					Service.getInstance().currentUserPID, mySex);
			OtherPersonalData_ModifyUserDataParser modifyParser = new OtherPersonalData_ModifyUserDataParser(
					response);
			int code = modifyParser.getCode();
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The parser's code 1 means success; any other code shows the failure toast.
			if (result == 1) {
				Toast.makeText(OtherPersonalData.this, "设置成功.",
						Toast.LENGTH_SHORT).show();
				if (nicknameEdited) {
					edit_nickname.setText(dialogText.getText().toString()
							.trim());
				} else if (signatureEdited) {
					edit_nickname.setText(dialogText.getText().toString()
							.trim());
				}
			} else {
				Toast.makeText(OtherPersonalData.this, "设置失败.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class getPersonalData extends AsyncTask<Integer, ProgressBar, Integer> {
		int code;
		List<OtherPersonalDataType> list = new ArrayList<OtherPersonalDataType>();

		@Override
		protected void onPreExecute() {
			if (loadCount == 0) {
				pb.setVisibility(View.VISIBLE);
				loadCount += 1;
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			timestamp = ParamsManager.getTimestamp();
			// Built the same way as the sex request's sign, from a fresh timestamp.
			String sign = ParamsManager.getMd5sign(apiKey + timestamp + apiVersion
					+ userToken + sessionKey);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1(
					"http://app.campus.example"));
			String response = iEasy.UserMessage(sign, timestamp, Service
					.getInstance().currentUserPID);
			LogUtils.i(response);
			OtherPersonalDataParser opd = new OtherPersonalDataParser(response);
			// The code is read before the list is parsed; if parsing throws, the list stays empty,
			// and both setPersonalData and SaveUserInfo then do nothing.
			code = opd.getCode();
			try {
				list = opd.praserList();
			} catch (Exception e) {

			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pb.setVisibility(View.GONE);
			// Only code 1 updates the screen and preferences; other codes just hide the progress
			// bar.
			if (result == 1) {
				// 已经获取到数据
				setPersonalData(list, dataType);
				SaveUserInfo(list);
			}
		}
	}

	/**
	 * 网络请求：提交昵称、标签和个性签名
	 */
	private void commitData() {
		// Sends the current text of the views rather than the cached fields. It is called from the
		// done tap, or from MyTask once a deferred upload succeeds.
		ActivitySettingNetRequest
				.postOtherPersonalInformation(
						NetImg.delDomain(headurl),
						String.valueOf(edit_nickname.getText()),
						String.valueOf(edit_tag.getText()),
						String.valueOf(edit_signature.getText()),
						new otherPersonalInformationListener(
								getApplicationContext()),
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								volleyError.printStackTrace();
								Toast.makeText(OtherPersonalData.this,
										R.string.refresh_fail,
										Toast.LENGTH_SHORT).show();
								// Clears busy state; itemFlag stays true, so the done item remains
								// for a retry.
								outBusy();
							}
						});
	}

	/**
	 * 显示提交按钮Item
	 */
	private void showCommitItem() {
		// Adds the item only once; later edits just keep the flag set.
		if (!itemFlag) {
			addMenuItem(new ReturnMenuItem(this)
					.show(2)
					.setIcon(R.drawable.ic_action_done)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// inBusy is balanced by outBusy in the listener's onResponseFinally,
							// in the error listener, or in MyTask after a failed upload.
							inBusy();
							if (headFlag) {
								commitFlag = true;
							} else {
								commitData();
							}
						}
					}));
		}
		itemFlag = true;
	}

	/**
	 * 处理网络请求返回的数据
	 */
	class otherPersonalInformationListener extends
			ImuResponse<SuperParser> {
		public otherPersonalInformationListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(SuperParser superParser) {
			Toast.makeText(getApplication(), "修改成功!", Toast.LENGTH_SHORT).show();
			// Updates the local head cache only when a picture was chosen on this screen;
			// otherwise picFile is null.
			if (picFile != null && picFile.exists()) {
				MyHead.getInstance(getApplicationContext())
						.setHeadURL(headurl);
				MyHead.getInstance(getApplicationContext()).save(picFile);
			}
			userPreferencesHelper.setString("avatar",
					NetImg.addDomain(headurl));
			userPreferencesHelper.setString("nickName",
					String.valueOf(edit_nickname.getText()));
			userPreferencesHelper.setString("label",
					String.valueOf(edit_tag.getText()));
			userPreferencesHelper.setString("selfhood",
					String.valueOf(edit_signature.getText()));
			// Removing the item and clearing itemFlag lets the next onResume refetch data again.
			clearMenuItem();
			itemFlag = false;
		}

		@Override
		public void onImuResponseFail(SuperParser superParser) {
			// Shows the server's message; the done item stays so the user can retry.
			Toast.makeText(getApplicationContext(), superParser.info,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}

	/**
	 * 用UserMessage接口取得的资料刷新界面（dataType未用，资料总是整体刷新）
	 */
	private void setPersonalData(List<OtherPersonalDataType> list, int dataType) {
		// Only the first entry is used; an empty list leaves every field and view unchanged.
		if (list.size() > 0) {
			OtherPersonalDataType data = list.get(0);
			nickName = data.nickName;
			myTag = data.label;
			myPhone = data.phone;
			myCollege = data.school;
			myFaculty = data.college;
			myMajor = data.klass;
			selfHood = data.selfhood;
			mySex = data.sex;
			userName = data.truename;
			accountId = data.usernumber;
			setVar();
		}
	}

	/**
	 * 保存UserMessage接口取得的资料到"user_info"
	 */
	private void SaveUserInfo(List<OtherPersonalDataType> list) {
		if (list.size() > 0) {
			OtherPersonalDataType data = list.get(0);
			// Writes the same keys initPreferencesHelper reads, so the next launch starts from
			// this data; the avatar is not stored here.
			userPreferencesHelper.setString("truename", data.truename);
			userPreferencesHelper.setString("usernumber", data.usernumber);
			userPreferencesHelper.setString("nickName", data.nickName);
			userPreferencesHelper.setString("sex", data.sex);
			userPreferencesHelper.setString("label", data.label);
			userPreferencesHelper.setString("phone", data.phone);
			userPreferencesHelper.setString("school", data.school);
			userPreferencesHelper.setString("college", data.college);
			userPreferencesHelper.setString("klass", data.klass);
			userPreferencesHelper.setString("selfhood", data.selfhood);
		}
	}
}
