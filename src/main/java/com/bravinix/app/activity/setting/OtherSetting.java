/*
 * Settings screen that sends row taps to other screens, keeps three message-alert switches in step
 * with MsgSettingHelp, and handles the pay account row. payAccountStatus starts from the launching
 * intent and is refreshed from the server by PayAccountListener on every onResume. showPayAccount
 * turns it into the row's label, and onClick uses the same value to choose between opening an
 * account and changing the pay password. The password change runs in a dialog whose confirm button
 * checks the input, enters the busy state and posts the change. outBusy then comes from
 * PayPasswordListener.onResponseFinally or from the error listener.
 */
package com.bravinix.app.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.utils.MsgSettingHelp;
import com.bravinix.app.net.ActivitySettingNetRequest;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.TradeNetRequest;
import com.bravinix.app.parser.AccountParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.Update;
import com.bravinix.app.view.SwitchView;

/**
 * 设置页面：修改密码、支付账户、更多个人资料、VIP套餐、消息提醒开关、检查更新、关于、意见反馈、致谢。
 * extras（来自ProfileFragment）：payAccountStatus(int，-1 未知 / 0 未开通 / 1 已开通)、payAccountTips(String)。
 */
public class OtherSetting extends ReturnActivity implements View.OnClickListener {

	/**
	 * While still -1, a tap on the pay row only shows a wait toast.
	 */
	private int payAccountStatus = -1; // 支付账号状态
	private String payAccountTips = ""; // 支付账号提示语句

	private PreferencesHelper userPreferencesHelper;

	private SwitchView notificationSwitch, voiceSwitch, vibrateSwitch;
	private TextView payAccountTxt;
	private Dialog payPasswordDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_setting);
		setTitle("设置");

		// Stays -1 when the launching intent carries no status.
		payAccountStatus = getIntent().getIntExtra("payAccountStatus", -1);
		// Stays "" unless a tip is given, so showPayAccount can call length() without a null
		// check.
		if (getIntent().getStringExtra("payAccountTips") != null) {
			payAccountTips = getIntent().getStringExtra("payAccountTips");
		}
		// The "user_info" preferences supply the account number and signature passed to the detail
		// screens.
		userPreferencesHelper = new PreferencesHelper(getApplicationContext(), "user_info");

		initView();
		initSwitch();
	}

	private void initView() {
		// Each id here must exist in the layout, or findViewById returns null and
		// setOnClickListener throws; each also needs a matching case in onClick.
		int[] rows = { R.id.other_setting_modify_password, R.id.other_setting_pay_account,
				R.id.other_setting_details, R.id.other_setting_email, R.id.other_setting_address,
				R.id.other_setting_signature, R.id.other_setting_vip, R.id.other_setting_update,
				R.id.other_setting_about, R.id.other_setting_propose, R.id.other_setting_thank };
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}

		payAccountTxt = (TextView) findViewById(R.id.other_setting_pay_account_txt);
		// The label is shown from the intent's status right away, before any server reply.
		showPayAccount();
	}

	private void showPayAccount() {
		if (payAccountStatus == 1) {
			payAccountTxt.setText("修改支付密码");
		} else if (payAccountStatus == 0) {
			// Status 0 shows the server's tip when there is one, and otherwise a default text.
			payAccountTxt.setText(payAccountTips.length() > 0 ? payAccountTips : "开通支付账户");
		} else {
			payAccountTxt.setText("");
		}
	}

	/**
	 * 回到前台时重新取得支付账户的状态（例如刚开通了支付账户）
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A network error is only logged, and the label keeps its last value.
		TradeNetRequest.getAccount(new PayAccountListener(getApplicationContext()), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * 账户的回复：成功为已开通，code 3 为未开通（带开通提示），同ProfileFragment
	 */
	class PayAccountListener extends ImuResponse<AccountParser> {

		public PayAccountListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(AccountParser parser) {
			payAccountStatus = 1;
			showPayAccount();
		}

		@Override
		public void onImuResponseFail(AccountParser parser) {
			// Other failure codes leave the status unchanged; for example, it stays -1 if it
			// started unknown. For code 3 the tip comes from initCoin.desc.
			if (parser.code == 3) {
				payAccountStatus = 0;
				payAccountTips = parser.initCoin.desc;
				showPayAccount();
			}
		}

		/**
		 * Left empty because this query never entered the busy state.
		 */
		@Override
		public void onResponseFinally() {
		}
	}

	/**
	 * 全局消息提醒开关：通知栏提醒、声音、振动
	 */
	private void initSwitch() {
		final MsgSettingHelp msgSettingHelp = MsgSettingHelp.getInstance(getApplicationContext());
		notificationSwitch = (SwitchView) findViewById(R.id.other_setting_notification_switch);
		voiceSwitch = (SwitchView) findViewById(R.id.other_setting_voice_switch);
		vibrateSwitch = (SwitchView) findViewById(R.id.other_setting_vibrate_switch);

		// The stored values are set before the listeners are attached, so filling in the initial
		// state writes nothing back.
		notificationSwitch.setChecked(msgSettingHelp.isGlobalNotification());
		voiceSwitch.setChecked(msgSettingHelp.isGlobalVoice());
		vibrateSwitch.setChecked(msgSettingHelp.isGlobalVibrate());

		notificationSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Each switch writes its value through at once; there is no separate save step.
				msgSettingHelp.setGlobalNotification(isChecked);
			}
		});
		voiceSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				msgSettingHelp.setGlobalVoice(isChecked);
			}
		});
		vibrateSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				msgSettingHelp.setGlobalVibrate(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改登录密码
		case R.id.other_setting_modify_password:
			startActivity(new Intent(this, OtherPersonalData_ModifyPassword.class));
			break;
		// 支付账户：未开通则开通，已开通则修改支付密码
		case R.id.other_setting_pay_account:
			if (payAccountStatus == 0) {
				startActivity(new Intent(this, PayAccountRegister.class));
			} else if (payAccountStatus == 1) {
				showPayPasswordDialog();
			} else {
				Toast.makeText(this, "正在获取支付账户信息，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		// 详细资料（家乡、标签、QQ）
		case R.id.other_setting_details: {
			Intent details = new Intent(this, OtherPersonalData_Details.class);
			// The account name is read from the "usernumber" preference, "" if it is missing.
			details.putExtra("accountName", userPreferencesHelper.getString("usernumber", ""));
			startActivity(details);
			break;
		}
		case R.id.other_setting_email: {
			Intent email = new Intent(this, OtherPersonalData_Email.class);
			email.putExtra("accountName", userPreferencesHelper.getString("usernumber", ""));
			startActivity(email);
			break;
		}
		case R.id.other_setting_address: {
			Intent address = new Intent(this, OtherPersonalData_Address.class);
			// The address screen is given an empty value instead of one read from the preferences.
			address.putExtra("Address", "");
			startActivity(address);
			break;
		}
		case R.id.other_setting_signature: {
			Intent signature = new Intent(this, OtherPersonalData_Signature.class);
			signature.putExtra("Signature", userPreferencesHelper.getString("selfhood", ""));
			signature.putExtra("accountName", userPreferencesHelper.getString("usernumber", ""));
			startActivity(signature);
			break;
		}
		case R.id.other_setting_vip:
			startActivity(new Intent(this, OtherVIP.class));
			break;
		case R.id.other_setting_update:
			Update.start(this, true);
			break;
		case R.id.other_setting_about:
			startActivity(new Intent(this, OtherAbout.class));
			break;
		case R.id.other_setting_propose:
			startActivity(new Intent(this, OtherPropose.class));
			break;
		case R.id.other_setting_thank:
			startActivity(new Intent(this, OtherThank.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 修改支付密码对话框：旧密码、新密码（两次，至少6位）
	 */
	private void showPayPasswordDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.other_setting_pay_password_dialog, null);
		final EditText oldPw = (EditText) layout.findViewById(R.id.other_setting_pay_password_old);
		final EditText newPw = (EditText) layout.findViewById(R.id.other_setting_pay_password_new);
		final EditText repeatPw = (EditText) layout.findViewById(R.id.other_setting_pay_password_repeat);
		// A new dialog is made on each call, and the field points to the latest one, so the
		// listeners dismiss the one on screen.
		payPasswordDialog = new Dialog(this, R.style.MyDialog);
		payPasswordDialog.setContentView(layout);
		// Dims the screen behind the dialog to 0.3.
		payPasswordDialog.getWindow().getAttributes().dimAmount = 0.3f;

		layout.findViewById(R.id.other_setting_pay_password_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payPasswordDialog.dismiss();
			}
		});
		layout.findViewById(R.id.other_setting_pay_password_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: old password not empty, then both new entries equal,
				// then at least 6 characters. For example, "12345" typed twice passes the match
				// check and fails the length check. Input is trimmed first, so "123456 " counts as
				// 6.
				String oldText = oldPw.getText().toString().trim();
				String newText = newPw.getText().toString().trim();
				if (oldText.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入原支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newText.equals(repeatPw.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (newText.length() < 6) {
					Toast.makeText(getApplicationContext(), "密码长度最少为6位!", Toast.LENGTH_SHORT).show();
					return;
				}
				inBusy();
				ActivitySettingNetRequest.postOtherPersonalPayPasswordModify(oldText, newText,
						new PayPasswordListener(getApplicationContext()),
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								outBusy();
								Toast.makeText(getApplicationContext(), "密码更改失败,请检查网络设置",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
		payPasswordDialog.show();
	}

	class PayPasswordListener extends ImuResponse<SuperParser> {

		public PayPasswordListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(SuperParser response) {
			Toast.makeText(getApplicationContext(), "支付密码修改成功", Toast.LENGTH_SHORT).show();
			// The dialog closes only on success; on failure it stays open with the entries kept.
			payPasswordDialog.dismiss();
		}

		@Override
		public void onImuResponseFail(SuperParser response) {
			// Shows the server's reason for the failure.
			Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}
}
