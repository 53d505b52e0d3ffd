/*
 * Shows a user's personal details (hometown, class, college, grade, label, type, QQ) and sends
 * taps on some rows to separate editor screens. On creation it fills the rows from a per-account
 * preferences cache when the cached entries are present; otherwise it starts the background fetch.
 * onResume also starts the fetch each time the screen comes to the foreground. The fetch task
 * signs the request and parses the reply on a worker thread, then on the UI thread shows the first
 * parsed record and writes it back to the cache. The cache, the views and the parsed array all use
 * one seven-slot order: hometown, class, college, grade, label, type, QQ.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.bravinix.app.activity.R;
import com.bravinix.app.dao.PreferencesHelper;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.OtherPersonalDetailsDataParser;
import com.bravinix.app.types.OtherPersonalDetailsDataType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;

import java.util.ArrayList;
import java.util.List;

public class OtherPersonalData_Details extends Activity implements View.OnClickListener {

	/**
	 * Replaced by a seven-element array in LoadUserDetails before it is displayed; the two-slot
	 * starting value is never passed to setPersonalDetailsData.
	 */
	private String[] PersonalDetailsData = { "", "" };
	private RelativeLayout mrel_txt_label;
	private RelativeLayout mrel_txt_qq;
	private RelativeLayout mrel_txt_hometown;
	private RelativeLayout mrel_txt_type;
	private RelativeLayout mrel_txt_klass;
	private RelativeLayout mrel_txt_college;
	private RelativeLayout mrel_txt_grade;
	private TextView mtxt_label;
	private TextView mtxt_qq;
	private TextView mtxt_hometown;
	private TextView mtxt_type;
	private TextView mtxt_klass;
	private TextView mtxt_college;
	private TextView mtxt_grade;
	private TextView mtxt_title;
	private ImageView mimg_back;
	private ProgressBar pro_other_personal_data_details;
	/* 通信 */
	private String appKey = "APP_KEY";
	/**
	 * These four values are concatenated with a fresh timestamp and hashed into the request
	 * signature in getUserDetails.
	 */
	private String ver = "1";
	private String SECRET = "SECRET";
	private String uid = "1";
	/**
	 * Overwritten on every fetch, so each request carries its own timestamp and signature.
	 */
	private String timestamp = "";
	private String sign = "";
	/* 获取Preferences */
	private String accountName;
	private PreferencesHelper preferencesHelper;
	private static String USERINFO = "UserInfo";
	/**
	 * Cache scoped to one account: the store name is the account name plus "-UserInfo", e.g.
	 * account "abc" uses "abc-UserInfo", so accounts do not share cached details.
	 */
	private PreferencesHelper userPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_card_empty_first);
		// The launching Intent must carry an extras Bundle; a missing accountName becomes the
		// empty string, which gives the cache store name "-UserInfo".
		accountName = (getIntent().getExtras().getString("accountName") == null) ? "" : getIntent()
				.getExtras().getString("accountName");
		preferencesHelper = new PreferencesHelper(this.getApplicationContext(), "info");
		userPreferencesHelper = new PreferencesHelper(this.getApplicationContext(), accountName
				+ "-" + USERINFO);
		// Views must be bound before LoadUserDetails, because it may write cached values into them
		// straight away.
		init();
		LoadUserDetails();
	}

	private void init() {
		pro_other_personal_data_details = (ProgressBar) findViewById(R.id.stackContainer);
		// Hidden until a fetch begins; onPreExecute shows it and onPostExecute hides it again.
		pro_other_personal_data_details.setVisibility(View.GONE);
		mrel_txt_label = (RelativeLayout) findViewById(R.id.im_service_contents_divider);
		mrel_txt_qq = (RelativeLayout) findViewById(R.id.im_service_detail_name);
		mrel_txt_hometown = (RelativeLayout) findViewById(R.id.rl2);
		mrel_txt_type = (RelativeLayout) findViewById(R.id.cardContent);
		mrel_txt_klass = (RelativeLayout) findViewById(R.id.im_service_itemImage);
		mrel_txt_college = (RelativeLayout) findViewById(R.id.im_service_detail_web);
		mrel_txt_grade = (RelativeLayout) findViewById(R.id.et2);
		mimg_back = (ImageView) findViewById(R.id.im_service_contents_picture);
		mtxt_title = (TextView) findViewById(R.id.im_service_contents_content);

		mtxt_label = (TextView) findViewById(R.id.im_service_detail_avatar);
		mtxt_qq = (TextView) findViewById(R.id.im_service_detail_phone);
		mtxt_hometown = (TextView) findViewById(R.id.im_service_detail_mail);
		mtxt_type = (TextView) findViewById(R.id.stackTitle);
		mtxt_klass = (TextView) findViewById(R.id.im_service_gridview);
		mtxt_college = (TextView) findViewById(R.id.im_service_detail_msg);
		mtxt_grade = (TextView) findViewById(R.id.im_service_detail_cancle);

		// The rows, the back image and the title all go to this activity's onClick, which tells
		// them apart by view id.
		mrel_txt_label.setOnClickListener(this);
		mrel_txt_qq.setOnClickListener(this);
		mrel_txt_hometown.setOnClickListener(this);
		mrel_txt_klass.setOnClickListener(this);
		mrel_txt_college.setOnClickListener(this);
		mrel_txt_grade.setOnClickListener(this);
		mimg_back.setOnClickListener(this);
		mtxt_title.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including the first one right after onCreate, so
		// values changed in an editor screen are fetched again once that screen finishes.
		new getUserDetails().execute();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the hometown, label and QQ rows open editors; the class, college and grade rows
		// fall to default and do nothing.
		switch (v.getId()) {
		case R.id.rl2:
			Intent hometown = new Intent();
			// The hometown currently on screen is passed so the editor can prefill its text field;
			// accountName goes along to every editor.
			hometown.putExtra("hometown", mtxt_hometown.getText().toString().trim());
			hometown.putExtra("accountName", accountName);
			hometown.setClass(OtherPersonalData_Details.this, OtherPersonalData_Details_HomeTown.class);
			startActivity(hometown);
			break;

		case R.id.im_service_contents_picture:
			// The back image and the title (handled in a later case) both close the screen.
			finish();
			break;
		case R.id.im_service_contents_divider:
			// 个性标签
			Intent label = new Intent();
			label.putExtra("accountName", accountName);
			label.setClass(OtherPersonalData_Details.this, OtherPersonalData_Details_Label.class);
			startActivity(label);
			break;
		case R.id.im_service_contents_content:
			finish();
			break;
		case R.id.im_service_detail_name:
			// qq
			Intent qq = new Intent();
			qq.putExtra("qq", mtxt_qq.getText().toString().trim());
			qq.putExtra("accountName", accountName);
			qq.setClass(OtherPersonalData_Details.this, OtherPersonalData_Details_Qq.class);
			startActivity(qq);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the current user's details: doInBackground does the network call and parsing off the
	 * UI thread and returns the server code, and onPostExecute combines that code with the list it
	 * filled.
	 */
	class getUserDetails extends AsyncTask<Integer, ProgressBar, Integer> {
		/**
		 * Starts empty so that, if parsing throws, onPostExecute sees size zero and reports
		 * failure.
		 */
		List<OtherPersonalDetailsDataType> list = new ArrayList<OtherPersonalDetailsDataType>();
		int code;

		@Override
		protected Integer doInBackground(Integer... params) {

			timestamp = ParamsManager.getTimestamp();
			// The signature is the MD5 of appKey, timestamp, ver, SECRET and uid concatenated in
			// that order; the user id actually sent is Service's currentUserPID, not uid.
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET + uid);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://api.campus.example"));
			String re = iEasy
					.UserXx(sign, timestamp, Service.getInstance().currentUserPID);
			LogUtils.i(re);
			OtherPersonalDetailsDataParser opd = new OtherPersonalDetailsDataParser(re);
			// The code is read before the list is parsed, so a reply with a good code but an
			// unparsable list still returns that code, and the empty list then decides the
			// outcome.
			code = opd.getCode();
			try {
				list = opd.praserList();
			} catch (Exception e) {
				LogUtils.e("json 解析出错");
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pro_other_personal_data_details.setVisibility(View.GONE);
			// Success needs both code 1 and at least one record; only the first record is used,
			// for display and for the cache.
			if (result == 1 && list.size() > 0) {
				setPersonalDetailsData(initData(list));
				SaveUserDetailsInfo(initData(list));

			} else {
				Toast.makeText(OtherPersonalData_Details.this, "获取详细信息失败", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			pro_other_personal_data_details.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}

	/**
	 * Returns the first record's seven-slot array, or null for an empty list; both callers skip a
	 * null array.
	 */
	private String[] initData(List<OtherPersonalDetailsDataType> list) {
		String[] personalData = null;
		if (list.size() > 0) {
			personalData = list.get(0).getPersonalData();
		}
		return personalData;

	}

	/**
	 * 加载用户详细信息
	 */
	public void LoadUserDetails() {
		// The flag is set to true only by SaveUserDetailsInfo, so a cache that was never filled
		// goes straight to the network.
		boolean isUserInfo = userPreferencesHelper.getBoolean("isUserDetailsInfo", false);
		if (isUserInfo == true) {
			String homeTown = userPreferencesHelper.getString("userHomeTown", null);
			String klass = userPreferencesHelper.getString("userKlass", null);
			String College = userPreferencesHelper.getString("userCollege", null);
			String Grage = userPreferencesHelper.getString("userGrage", null);
			String label = userPreferencesHelper.getString("userLabel", null);
			String type = userPreferencesHelper.getString("userType", null);
			String qq = userPreferencesHelper.getString("userQq", null);
			// Slot order must match setPersonalDetailsData and SaveUserDetailsInfo.
			PersonalDetailsData = new String[] { homeTown, klass, College, Grage, label, type, qq };
			// 判断是否为空
			if (homeTown == null || klass == null || College == null || Grage == null
					|| label == null || label == null || qq == null) {
				// A missing entry among those checked means the cache is incomplete, so the
				// details are fetched from the server rather than shown in part.
				new getUserDetails().execute();
			} else {
				setPersonalDetailsData(PersonalDetailsData);
			}
		} else {
			new getUserDetails().execute();
		}
	}

	/**
	 * 设置详细信息 ["", "", "", "", "", "", ""]
	 */
	private void setPersonalDetailsData(String[] PersonalDetailsData) {
		// Needs at least seven entries: index 0 is the hometown and index 6 is the QQ.
		if (PersonalDetailsData != null) {
			mtxt_hometown.setText(PersonalDetailsData[0]);
			mtxt_klass.setText(PersonalDetailsData[1]);
			mtxt_college.setText(PersonalDetailsData[2]);
			mtxt_grade.setText(PersonalDetailsData[3]);
			mtxt_label.setText(PersonalDetailsData[4]);
			mtxt_type.setText(PersonalDetailsData[5]);
			mtxt_qq.setText(PersonalDetailsData[6]);
		}
	}

	/**
	 * 保存用户详细信息
	 * @param Data ["", "", "", "", "", "", ""]
	 */
	public void SaveUserDetailsInfo(String[] Data) {
		if (Data != null) {
			// Marks the cache as filled before the fields are written; LoadUserDetails still
			// checks each entry for null.
			userPreferencesHelper.setBoolean("isUserDetailsInfo", true);
			userPreferencesHelper.setString("userHomeTown", Data[0]);
			userPreferencesHelper.setString("userKlass", Data[1]);
			userPreferencesHelper.setString("userCollege", Data[2]);
			userPreferencesHelper.setString("userGrage", Data[3]);
			userPreferencesHelper.setString("userLabel", Data[4]);
			userPreferencesHelper.setString("userType", Data[5]);
			userPreferencesHelper.setString("userQq", Data[6]);
			System.out.println("SaveUserDetailsInfo---数据:" + "总数据：" + Data + "userHomeTown"
					+ Data[0] + "userKlass" + Data[1] + "userCollege" + Data[2] + "userGrage"
					+ Data[3] + "userLabel" + Data[4] + "userType" + Data[5] + "userQq" + Data[6]);
		}
	}
}
