/*
 * Lets the user edit a QQ value and submit it for the current user. The starting value comes from
 * the "qq" intent extra; the save view starts a background task that signs the request and sends
 * the trimmed text, and the activity closes after the server answers, whatever the result.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.OtherPersonalData_ModifyUserDataParser;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;

public class OtherPersonalData_Details_Qq extends Activity implements
		View.OnClickListener {
	private ImageView mimg_back;
	private ImageView mimg_save;
	private TextView mtxt_title;
	private ProgressBar progressBar;
	private EditText medt_qq;

	/**
	 * Filled from intent extras in onCreate, each falling back to the empty string when its extra
	 * is missing.
	 */
	String qq = "";
	String accountName = "";

	/**
	 * Combined in this order with a fresh timestamp to build the request sign.
	 */
	private String appKey = "APP_KEY";
	private String ver = "1";
	private String SECRET = "SECRET";
	private String uid = "1";
	private String timestamp = "";
	private String sign = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_stack);

		qq = getIntent().getStringExtra("qq") == null ? ""
				: getIntent().getStringExtra("qq");
		accountName = getIntent().getStringExtra("accountName") == null ? ""
				: getIntent().getStringExtra("accountName");

		iniView();
	}

	private void iniView() {
		mimg_back = (ImageView) findViewById(R.id.head_progressBar);
		mimg_save = (ImageView) findViewById(R.id.head_lastUpdatedTextView);
		mtxt_title = (TextView) findViewById(R.id.head_tipsTextView);
		medt_qq = (EditText) findViewById(R.id.mategroups_image_grid_finish);
		progressBar = (ProgressBar) findViewById(R.id.image_top);
		// Hidden until a submit starts; onPreExecute shows it and onPostExecute hides it again.
		progressBar.setVisibility(View.GONE);
		medt_qq.setText(qq);

		mimg_back.setOnClickListener(this);
		mimg_save.setOnClickListener(this);
		mtxt_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image and the title both just close the screen without sending anything.
		case R.id.head_progressBar:
			finish();
			break;
		case R.id.head_tipsTextView:
			finish();
			break;
		case R.id.head_lastUpdatedTextView:
			new SetPresonalDetailsData_Qq().execute();
			break;

		}
	}

	// 提交服务器
	class SetPresonalDetailsData_Qq extends
			AsyncTask<Integer, ProgressBar, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// In the background: rebuilds timestamp and sign, reads the edit text at submission
			// time with surrounding spaces trimmed, and returns the code parsed from the server
			// reply.
			timestamp = ParamsManager.getTimestamp();
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET
					+ uid);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			String re = iEasy.ModifyUserXx_Qq(sign, timestamp,
				Service.getInstance().currentUserPID, medt_qq
					.getText().toString().trim());
			OtherPersonalData_ModifyUserDataParser OMG = new OtherPersonalData_ModifyUserDataParser(
					re);
			int c = OMG.getCode();

			return c;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Code 1 counts as success; both branches hide the progress bar and show a toast, and
			// finish follows either way.
			if (result == 1) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_Details_Qq.this, "设置成功.",
						Toast.LENGTH_SHORT).show();
			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_Details_Qq.this, "设置失败.",
						Toast.LENGTH_SHORT).show();
			}
			finish();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
}
