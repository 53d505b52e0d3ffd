/*
 * Lets the user pick a hometown as a province and a city from two linked spinners and send it to
 * the server. Choosing a province loads that province's city list into the second spinner.
 * Choosing a city writes "province-city" into the text field, which starts out holding the
 * hometown passed in by the caller. The save image sends whatever the text field holds at that
 * moment, so hand-typed text is sent as it is. After the reply the screen shows a result toast and
 * closes either way.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.OtherPersonalData_ModifyUserDataParser;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;

public class OtherPersonalData_Details_HomeTown extends Activity implements View.OnClickListener {
	private Spinner mspr_city;
	private Spinner mspr_province;
	private String strCity; // 城市
	private String strProvince; // 省份
	private EditText display;
	private ArrayAdapter<CharSequence> province_adapter, city_adapter;
	/**
	 * Position in the province spinner, used as the index into city.
	 */
	private Integer provinceId;
	private ImageView mimg_back;
	private ImageView mimg_save;
	private TextView mtxt_title;
	/* 通信 */
	private String appKey = "APP_KEY";
	private String ver = "1";
	private String SECRET = "SECRET";
	private String uid = "1";
	private String timestamp = "";
	private String sign = "";
	private String accountName = "";

	/**
	 * Prefill for the text field, taken from the caller's hometown extra; empty when that extra is
	 * absent.
	 */
	private String Address = "";
	/**
	 * City list resources indexed by province position: entry i holds the cities of the i-th item
	 * of address_province. Both arrays must stay in the same order, and address_province may have
	 * at most 34 items.
	 */
	private int city[] = new int[] { // 多个源
			R.array.address_city_00,
			R.array.address_city_01, R.array.address_city_02,
			R.array.address_city_03,
			R.array.address_city_04, R.array.address_city_05,
			R.array.address_city_06,
			R.array.address_city_07,
			R.array.address_city_08, R.array.address_city_09,
			R.array.address_city_10, R.array.address_city_11,
			R.array.address_city_12, R.array.address_city_13,
			R.array.address_city_14, R.array.address_city_15,
			R.array.address_city_16, R.array.address_city_17,
			R.array.address_city_18,
			R.array.address_city_19, R.array.address_city_20,
			R.array.address_city_21, R.array.address_city_22,
			R.array.address_city_23, R.array.address_city_24,
			R.array.address_city_25, R.array.address_city_26,
			R.array.address_city_27, R.array.address_city_28,
			R.array.address_city_29, R.array.address_city_30,
			R.array.address_city_31, R.array.address_city_32,
			R.array.address_city_33 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_card_empty_last);
		accountName = (getIntent().getExtras().getString("accountName") == null) ? "" : getIntent()
				.getExtras().getString("accountName");
		// Needs the same extras Bundle on the launching Intent as accountName does.
		Address = (getIntent().getExtras().getString("hometown") == null) ? "" : getIntent()
				.getExtras().getString("hometown");
		initView();
		loadSpinner();
	}

	private void initView() {
		display = (EditText) findViewById(R.id.im_service_contents_time);
		mspr_province = (Spinner) findViewById(R.id.im_service_accounts_lv);
		mspr_city = (Spinner) findViewById(R.id.im_service_contents_lv);
		mimg_back = (ImageView) findViewById(R.id.v1);
		mimg_save = (ImageView) findViewById(R.id.v3);
		mtxt_title = (TextView) findViewById(R.id.v2);
		mimg_back.setOnClickListener(this);
		mimg_save.setOnClickListener(this);
		mtxt_title.setOnClickListener(this);

		// Shows the caller's hometown until a spinner selection overwrites it.
		display.setText(Address);
	}

	private void loadSpinner() {

		mspr_province.setPrompt("请选择省份");
		province_adapter = ArrayAdapter.createFromResource(this,
				R.array.address_province, android.R.layout.simple_spinner_item);
		province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mspr_province.setAdapter(province_adapter);
		mspr_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each province selection installs a fresh city adapter and registers the city
				// listener again, e.g. position 2 loads address_city_02.
				provinceId = mspr_province.getSelectedItemPosition();
				strProvince = mspr_province.getSelectedItem().toString();
				Log.v("test",
						"province: " + mspr_province.getSelectedItem().toString()
								+ provinceId.toString());
				mspr_city.setPrompt("请选择城市");
				select(mspr_city, city_adapter, city[provinceId]);
				mspr_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						strCity = mspr_city.getSelectedItem().toString();
						// strProvince is set by the province listener before this listener is
						// registered, so it is always filled here.
						display.setText(strProvince + "-" + strCity);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, int arry) {
		// Builds a new adapter from the given array resource and installs it on the spinner,
		// replacing its previous list.
		adapter = ArrayAdapter.createFromResource(this, arry, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v1:
			finish();
			break;
		case R.id.v2:
			finish();
			break;
		case R.id.v3:
			// Saving starts the upload; the back image and the title close the screen without
			// sending.
			new SetPresonalDetailsData_HomeTown().execute();
			break;
		default:
			break;
		}

	}

	class SetPresonalDetailsData_HomeTown extends AsyncTask<Integer, ProgressBar, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			timestamp = ParamsManager.getTimestamp();
			// Signed the same way as the detail fetch: MD5 of appKey, timestamp, ver, SECRET and
			// uid.
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET + uid);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://api.campus.example"));
			// Sends the text field's content as the new hometown for currentUserPID.
			String re = iEasy.ModifyUserXx_HomeTown(sign, timestamp, Service
					.getInstance().currentUserPID, display.getText().toString());
			OtherPersonalData_ModifyUserDataParser OMG = new OtherPersonalData_ModifyUserDataParser(
					re);
			int code = OMG.getCode();
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Code 1 means the server accepted the change; the detail screen fetches again in its
			// onResume after this screen finishes, so it shows the stored value.
			if (result == 1) {
				Toast.makeText(OtherPersonalData_Details_HomeTown.this, "设置成功.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OtherPersonalData_Details_HomeTown.this, "设置失败.",
						Toast.LENGTH_SHORT).show();
			}
			// Closes whether or not the save succeeded, so a failed save must be retried from the
			// detail screen.
			finish();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}
}
