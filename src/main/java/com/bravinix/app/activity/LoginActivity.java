package com.bravinix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.client.ServiceManager;
import com.bravinix.app.data.Service;
import com.bravinix.app.net.Cookies;
import com.bravinix.app.net.ImuFrameWorkNetRequest;
import com.bravinix.app.parser.LoginParser;
import com.bravinix.app.utils.DESEncrypt;
import com.bravinix.app.utils.MD5;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.imuuploadimage.MyHead;

import java.util.HashMap;

/**
 * 登录. Opened when a screen needs a logged-in user (the main tabs, chat, the timetable through the
 * action "com.bravinix.imu.login"). On success it fills Service, the sid cookie and the
 * "login_info"/"user_info" preferences, starts the IM service and returns RESULT_OK.
 * <p>
 * login_info: isSave (remember me: log in again at the next start), sid (DES with the key
 * ImuApplication decrypts with), userPassWord (DES, only when remembered), avatar, loginName.
 * user_info: the user's fields under the names LoginParser.User gives them, id as text.
 */
public class LoginActivity extends ReturnActivity implements View.OnClickListener {

	/** Key of the stored sid and password; ImuApplication decrypts the sid with it. */
	static final String DES_KEY = "KEY_HERE";

	private EditText userNameET;
	private EditText passwordET;
	private CheckBox rememberCB;
	private Button loginBtn;
	private PreferencesHelper loginInfoHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle("登录");

		userNameET = (EditText) findViewById(R.id.login_username);
		passwordET = (EditText) findViewById(R.id.login_password);
		rememberCB = (CheckBox) findViewById(R.id.login_remember);
		loginBtn = (Button) findViewById(R.id.login_button);
		loginBtn.setOnClickListener(this);

		loginInfoHelper = new PreferencesHelper(this, "login_info");
		userNameET.setText(loginInfoHelper.getString("loginName", ""));
		String savedPassword = loginInfoHelper.getString("userPassWord", "");
		if (!savedPassword.equals("")) {
			passwordET.setText(DESEncrypt.decrypt(savedPassword, DES_KEY));
			rememberCB.setChecked(true);
		} else {
			rememberCB.setChecked(loginInfoHelper.getBoolean("isSave", true));
		}
	}

	@Override
	public void onClick(View v) {
		final String userName = userNameET.getText().toString().trim();
		final String password = passwordET.getText().toString();
		if (userName.equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		loginBtn.setEnabled(false);
		inBusy();
		// the password goes as its lower-case MD5, like the password-change request
		ImuFrameWorkNetRequest.login(userName, new MD5().getMD5ofStr(password).toLowerCase(),
				WelcomeActivity.getDeviceInfo(getApplicationContext()),
				new Response.Listener<LoginParser>() {
					@Override
					public void onResponse(LoginParser parser) {
						outBusy();
						loginBtn.setEnabled(true);
						if (parser != null && parser.isSucceed() && parser.sid != null && parser.user != null) {
							onLoginSuccess(userName, password, parser);
						} else {
							String info = parser == null || parser.info == null || parser.info.equals("")
									? "登录失败，请检查用户名和密码" : parser.info;
							Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						outBusy();
						loginBtn.setEnabled(true);
						Toast.makeText(LoginActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void onLoginSuccess(String userName, String password, LoginParser parser) {
		LoginParser.User user = parser.user;
		boolean remember = rememberCB.isChecked();

		Service service = Service.getInstance();
		service.setSid(parser.sid);
		service.setImId(user.id);
		service.setCurrentLoginUserId(String.valueOf(user.id));
		service.setUserName(user.username == null ? userName : user.username);
		service.trueName = user.truename;
		service.currentUserNickname = user.nickName;
		service.currentUserPID = user.pid;
		service.setLanding(true);

		HashMap<String, String> cookies = new HashMap<String, String>();
		cookies.put("sid", parser.sid);
		Cookies.syn(cookies);

		loginInfoHelper.setBoolean("isSave", remember);
		loginInfoHelper.setString("sid", DESEncrypt.encrypt(parser.sid, DES_KEY));
		loginInfoHelper.setString("loginName", userName);
		if (remember) {
			loginInfoHelper.setString("userPassWord", DESEncrypt.encrypt(password, DES_KEY));
		} else {
			loginInfoHelper.remove("userPassWord");
		}
		putOrRemove(loginInfoHelper, "avatar", user.avatar);

		PreferencesHelper userInfoHelper = new PreferencesHelper(this, "user_info");
		userInfoHelper.clear();
		userInfoHelper.setString("id", String.valueOf(user.id));
		putOrRemove(userInfoHelper, "truename", user.truename);
		putOrRemove(userInfoHelper, "username", user.username == null ? userName : user.username);
		putOrRemove(userInfoHelper, "nickName", user.nickName);
		putOrRemove(userInfoHelper, "pid", user.pid);
		putOrRemove(userInfoHelper, "usernumber", user.usernumber);
		putOrRemove(userInfoHelper, "avatar", user.avatar);
		putOrRemove(userInfoHelper, "sex", user.sex);
		putOrRemove(userInfoHelper, "label", user.label);
		putOrRemove(userInfoHelper, "phone", user.phone);
		putOrRemove(userInfoHelper, "school", user.school);
		putOrRemove(userInfoHelper, "college", user.college);
		putOrRemove(userInfoHelper, "klass", user.klass);
		putOrRemove(userInfoHelper, "selfhood", user.selfhood);
		putOrRemove(userInfoHelper, "grade", user.grade);

		MyHead myHead = MyHead.getInstance(getApplicationContext());
		myHead.setHeadURL(user.avatar);
		if (!myHead.hasHead()) {
			myHead.save(user.avatar);
		}

		// the IM service logs in with the id and sid just stored
		new ServiceManager(getApplicationContext()).startService();

		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Empty values are removed rather than stored, so readers get their own defaults.
	 */
	private static void putOrRemove(PreferencesHelper helper, String key, String value) {
		if (value == null || value.equals("")) {
			helper.remove(key);
		} else {
			helper.setString(key, value);
		}
	}
}
