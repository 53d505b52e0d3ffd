/*
 * Sends user feedback: the send image copies the trimmed text into mMessage, senseNull blocks
 * empty input with a toast, and the login task then posts the message with the device ID and the
 * "fankui" column code. A progress dialog is shown in onPreExecute and dismissed in onPostExecute.
 * The reply is parsed for a code and an info string. Either a code of 1 or an info of "success" in
 * any case counts as sent and closes the screen.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.parser.OtherProposeParser;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;

public class OtherPropose extends Activity implements View.OnClickListener {
	private ImageView mimg_back;
	private TextView mtxt_title;
	private EditText medt_content;
	private ImageView mbtn_send;
	private ProgressDialog mProgressDialog;
	String sign="";
	/**
	 * Column code sent with every feedback request.
	 */
	String columnCode="fankui";
	String info="";
	
	//手机标识码
	private String IMIE;
	/**
	 * Set by getvalue just before senseNull reads it, so it is never null by the time the task
	 * runs.
	 */
	private String mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mategroups_image_bucket);
		initView();
	}

	private void initView() {
		mimg_back = (ImageView) findViewById(R.id.title);
		mtxt_title = (TextView) findViewById(R.id.progress);
		medt_content = (EditText) findViewById(R.id.item_text);
		mbtn_send = (ImageView) findViewById(R.id.np__numberpicker_input);

		mimg_back.setOnClickListener(this);
		mtxt_title.setOnClickListener(this);
		mbtn_send.setOnClickListener(this);
	}
	
	private void getvalue(){
		mMessage = medt_content.getText().toString().trim();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			finish();
			break;

		case R.id.progress:
			finish();
			break;

		case R.id.np__numberpicker_input:
			getvalue();
			if (senseNull()) {
				new login().execute();
			}
			break;

		default:
			break;
		}
	}

	public boolean senseNull() {
		boolean flag = true;
		// Because getvalue trims, input made only of spaces also has length 0 here and is
		// rejected.
		if (mMessage.length() == 0) {
			Toast.makeText(OtherPropose.this, "联系方式或意见内容为空！", Toast.LENGTH_SHORT)
					.show();
			flag = false;
		}
		return flag;
	}

	private ProgressDialog showProgressDialog() {
		// The dialog is built once and reused, so repeated sends show the same instance.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("发送中，请稍候...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.show();
		return mProgressDialog;
	}
	
	public void GetImie() {
		// 获取 TELEPHONY_SERVICE
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// a device without a phone (or without the id) gives null: the feedback then goes without it
		String deviceId = telephonyManager.getDeviceId();
		IMIE = deviceId == null ? "" : deviceId.toUpperCase();
	}

	private void dismissProgressDialog() {
		// An IllegalArgumentException from dismiss is ignored, so onPostExecute still reaches its
		// result toast.
		try {
			mProgressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	//提交意见反馈
	private class login extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// 时间戳
			String timestamp = ParamsManager.getTimestamp();
			// The two int 1 values are joined as text, so the hashed string has the same shape as
			// appKey + timestamp + ver + SECRET + uid in the profile screens, where ver and uid
			// are "1".
			String sign = ParamsManager.getMd5sign("APP_KEY" + timestamp + 1
					+ "SECRET" + 1);
			IEasy ieasy = new IEasy(new IEasyHttpApiV1("app.example"));
			
			// GetImie runs here on the background thread, so IMIE is filled just before it is
			// sent.
			GetImie();
			String resutl = ieasy.Propose(sign, timestamp, IMIE, mMessage, columnCode);
			
			OtherProposeParser ww = new OtherProposeParser(resutl);
			Integer code = ww.getCode();//成功code=1
			info = ww.getInfo();//info=“success”
			
			// A "noEffect" reply is only logged; the parsed code and info still decide the toast.
			if (resutl.equals("noEffect")) {
				System.out.println("提交反馈失败 !");

			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {

			dismissProgressDialog();

			// info was set in doInBackground, so it holds this reply's value when it is checked
			// here.
			if (result==1||info.equalsIgnoreCase("success")) {
				
				Toast.makeText(OtherPropose.this, "发送成功！",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(OtherPropose.this, "发送失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();

		}
	}
}
