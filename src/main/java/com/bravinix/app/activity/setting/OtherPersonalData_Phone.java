/*
 * Edits the current user's phone number: onCreate reads the starting number from the launching
 * Intent into the text field, and the save image runs SetPresonalData_Phone, which signs the
 * request, sends the trimmed field text with the current user's ID and reads a result code from
 * the reply. The progress bar is shown in onPreExecute and hidden again in onPostExecute. A code
 * of 1 closes the screen; any other code keeps it open with a failure toast.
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

public class OtherPersonalData_Phone extends Activity implements View.OnClickListener {
	private ImageView mimg_back;
	private ImageView mimg_save;
	private TextView mtxt_title;
	private EditText medt_phone;
	private ProgressBar progressBar;
	/**
	 * Filled from the "Phone" extra; a missing extra becomes an empty string, so the field starts
	 * blank rather than showing null.
	 */
	String phone_number = "";
	String accountName="";
	private String appKey = "APP_KEY";
	private String ver = "1";
	private String SECRET = "SECRET";
	private String uid = "1";
	/**
	 * Rewritten on each save by the background task, and the sign is an MD5 over this exact
	 * timestamp string.
	 */
	private String timestamp = "";
	private String sign = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line);
		phone_number = getIntent().getStringExtra("Phone") == null ? "" : getIntent()
				.getStringExtra("Phone");
		accountName =getIntent().getStringExtra("accountName") ==null ?"":getIntent().getStringExtra("accountName");
		iniView();
	}

	private void iniView() {
		mimg_back = (ImageView) findViewById(R.id.mategroups_selectimg_edit);
		mimg_save = (ImageView) findViewById(R.id.spinner1);
		mtxt_title = (TextView) findViewById(R.id.mategroups_noScrollgridview);
		medt_phone = (EditText) findViewById(R.id.mategroups_selectimg_send);
		progressBar = (ProgressBar)findViewById(R.id.emoji);
		// Hidden until a save starts; onPreExecute makes it visible.
		progressBar.setVisibility(View.GONE);
		medt_phone.setText(phone_number);
		
		// Both the back image and the title close the screen without saving; only the save image
		// sends a request.
		mimg_back.setOnClickListener(this);
		mimg_save.setOnClickListener(this);
		mtxt_title.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mategroups_selectimg_edit:
				finish();
				break;
			
		case R.id.mategroups_noScrollgridview:
			finish();
			break;
			
		case R.id.spinner1:
			new SetPresonalData_Phone().execute();
			break;

		default:
			break;
		}
	}

	class SetPresonalData_Phone extends AsyncTask<Integer, ProgressBar, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			
				// The MD5 input is appKey, timestamp, ver, SECRET and uid joined in that order,
				// and the same timestamp is passed to ModifyUser_Phone next to the sign.
				timestamp = ParamsManager.getTimestamp();
				sign = ParamsManager.getMd5sign(appKey + timestamp
						+ ver + SECRET + uid);
				IEasy iEasy = new IEasy(new IEasyHttpApiV1(
						"http://app.example"));
				String re = iEasy.ModifyUser_Phone(sign, timestamp,
						Service.getInstance().currentUserPID, medt_phone
								.getText().toString().trim());
				OtherPersonalData_ModifyUserDataParser OMG = new OtherPersonalData_ModifyUserDataParser(
						re);
				int code = OMG.getCode();
				
				return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only code 1 counts as success and closes the screen; on any other code the screen
			// stays open with the entered number, so the user can save again.
			if(result==1){
				progressBar.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_Phone.this, "设置成功.", Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				progressBar.setVisibility(View.GONE);
				Toast.makeText(OtherPersonalData_Phone.this, "设置失败.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
	
	
}
