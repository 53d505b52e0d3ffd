/*
 * Lets the user pick a province, city and county from three cascading spinners backed by
 * string-array resources, shows the choice as "province-city-county" in a text field, and sends it
 * to a remote service when the save image is tapped. onCreate fills the text field with the
 * address passed in by the launching intent, then wires the province spinner. Each province
 * selection rebuilds the city spinner and registers a city listener, and each city selection
 * rebuilds the county spinner and registers a county listener. The three selected names sit in
 * instance fields that the listeners and the background save task share. The save task signs the
 * request with a timestamp and an MD5 digest and posts the joined address for the current user; a
 * result code of 1 shows a success toast and closes the screen, and any other code shows a failure
 * toast and leaves it open.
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

/**
 * Acts as the click listener for the back image, the title text and the save image. All selection
 * state lives in instance fields so the nested spinner listeners and the inner AsyncTask can read
 * it.
 */
public class OtherPersonalData_Address extends Activity implements
		View.OnClickListener {
	/**
	 * Cascading spinners: the city spinner gets an adapter only after a province is selected, and
	 * the county spinner only after a city is selected.
	 */
	private Spinner mspr_province, mspr_city, mspr_county;
	private ImageView mimg_back, mimg_save;
	/**
	 * Shows the incoming address first, then the latest "province-city-county" text after each
	 * county selection; the save task does not read its content.
	 */
	private EditText display;
	private TextView mtxt_title;
	/**
	 * Positions of the current province and city selections. provinceId picks both the city array
	 * and the county table, and cityId picks the entry inside that table. Both stay null until
	 * their spinner first reports a selection, so the county step relies on the province listener
	 * having already run.
	 */
	private Integer provinceId, cityId;
	/**
	 * province_adapter holds the province list; the city and county spinners receive new adapters
	 * built by select on each change.
	 */
	private ArrayAdapter<CharSequence> province_adapter, city_adapter,
			county_adapter;
	/**
	 * Display names of the current selections, joined with "-" for both the text field and the
	 * upload. Each stays null until its spinner has reported a selection.
	 */
	private String strProvince, strCity, strCounty;

	/**
	 * Inputs for the request signature: appKey, ver, SECRET and uid keep their initial values,
	 * while timestamp and sign are overwritten by the save task just before each request.
	 */
	private String appKey = "YOUR_APP_KEY", ver = "1", SECRET = "SECRET", uid = "1",
			timestamp = "", sign = "";
	/**
	 * Address handed in by the caller; a missing extra becomes an empty string so setText always
	 * gets a non-null value.
	 */
	private String Address = "";

	/**
	 * City string-array ids indexed by province position: entry i must be the city list for the
	 * i-th item of R.array.address_province. The county tables below apply the same scheme one
	 * level down, so the table for province i holds, at index j, the county array for city j of
	 * city[i]. Each table therefore needs exactly as many entries as that province's city array
	 * has items, or the lookup in the city listener throws ArrayIndexOutOfBoundsException. Tables
	 * with one entry, such as those used for positions 0, 1, 8 and 21, go with one-item city
	 * arrays.
	 */
	private int[] city = { R.array.address_city_00,
			R.array.address_city_01,
			R.array.address_city_02,
			R.array.address_city_03,
			R.array.address_city_04,
			R.array.address_city_05,
			R.array.address_city_06,
			R.array.address_city_07,
			R.array.address_city_08,
			R.array.address_city_09,
			R.array.address_city_10,
			R.array.address_city_11,
			R.array.address_city_12,
			R.array.address_city_13,
			R.array.address_city_14,
			R.array.address_city_15,
			R.array.address_city_16,
			R.array.address_city_17,
			R.array.address_city_18,
			R.array.address_city_19,
			R.array.address_city_20,
			R.array.address_city_21,
			R.array.address_city_22,
			R.array.address_city_23,
			R.array.address_city_24,
			R.array.address_city_25,
			R.array.address_city_26,
			R.array.address_city_27,
			R.array.address_city_28,
			R.array.address_city_29,
			R.array.address_city_30,
			R.array.address_city_31,
			R.array.address_city_32,
			R.array.address_city_33 };
	//北京
	private int[] countyOfBeiJing = { R.array.address_county_00_00 };
	//天津
	private int[] countyOfTianJing = { R.array.address_county_01_00 };
	//河北
	private int[] countyOfHeBei = {R.array.address_county_02_00,
									R.array.address_county_02_01,
									R.array.address_county_02_02,
									R.array.address_county_02_03,
									R.array.address_county_02_04,
									R.array.address_county_02_05,
									R.array.address_county_02_06,
									R.array.address_county_02_07,
								    R.array.address_county_02_08,
								    R.array.address_county_02_09,
								    R.array.address_county_02_10};
	//山西
	private int[] countyOfShanXi1 = {	R.array.address_county_03_00,
										R.array.address_county_03_01,
										R.array.address_county_03_02,
										R.array.address_county_03_03,
										R.array.address_county_03_04,
										R.array.address_county_03_05,
										R.array.address_county_03_06,
										R.array.address_county_03_07,
										R.array.address_county_03_08,
										R.array.address_county_03_09,
										R.array.address_county_03_10};
	//内蒙古
	private int[] countyOfNeiMengGu = {	R.array.address_county_04_00,
										R.array.address_county_04_01,
										R.array.address_county_04_02,
										R.array.address_county_04_03,
										R.array.address_county_04_04,
										R.array.address_county_04_05,
										R.array.address_county_04_06,
										R.array.address_county_04_07,
										R.array.address_county_04_08,
										R.array.address_county_04_09,
										R.array.address_county_04_10,
										R.array.address_county_04_11 };
	//辽宁
	private int[] countyOfLiaoNing = {	R.array.address_county_05_00,
										R.array.address_county_05_01,
										R.array.address_county_05_02,
										R.array.address_county_05_03,
										R.array.address_county_05_04,
										R.array.address_county_05_05,
										R.array.address_county_05_06,
										R.array.address_county_05_07,
										R.array.address_county_05_08,
										R.array.address_county_05_09,
										R.array.address_county_05_10,
										R.array.address_county_05_11,
										R.array.address_county_05_12,
										R.array.address_county_05_13 };
	//吉林
	private int[] countyOfJiLin = {	R.array.address_county_06_00,
									R.array.address_county_06_01,
									R.array.address_county_06_02,
									R.array.address_county_06_03,
									R.array.address_county_06_04,
									R.array.address_county_06_05,
									R.array.address_county_06_06,
									R.array.address_county_06_07,
									R.array.address_county_06_08 };
	//黑龙江
	private int[] countyOfHeiLongJiang = {	R.array.address_county_07_00,
											R.array.address_county_07_01,
											R.array.address_county_07_02,
											R.array.address_county_07_03,
											R.array.address_county_07_04,
											R.array.address_county_07_05,
											R.array.address_county_07_06,
											R.array.address_county_07_07,
											R.array.address_county_07_08,
											R.array.address_county_07_09,
											R.array.address_county_07_10,
											R.array.address_county_07_11,
											R.array.address_county_07_12 };
	//上海
	private int[] countyOfShangHai = {R.array.address_county_08_00};
	//江苏
	private int[] countyOfJiangSu = {	R.array.address_county_09_00,
										R.array.address_county_09_01,
										R.array.address_county_09_02,
										R.array.address_county_09_03,
										R.array.address_county_09_04,
										R.array.address_county_09_05,
										R.array.address_county_09_06,
										R.array.address_county_09_07,
										R.array.address_county_09_08,
										R.array.address_county_09_09,
										R.array.address_county_09_10,
										R.array.address_county_09_11,
										R.array.address_county_09_12 };
	//浙江
	private int[] countyOfZheJiang = {	R.array.address_county_10_00,
										R.array.address_county_10_01,
										R.array.address_county_10_02,
										R.array.address_county_10_03,
										R.array.address_county_10_04,
										R.array.address_county_10_05,
										R.array.address_county_10_06,
										R.array.address_county_10_07,
										R.array.address_county_10_08,
										R.array.address_county_10_09,
										R.array.address_county_10_10 };
	//安徽
	private int[] countyOfAnHui = {	R.array.address_county_11_00,
									R.array.address_county_11_01,
									R.array.address_county_11_02,
									R.array.address_county_11_03,
									R.array.address_county_11_04,
									R.array.address_county_11_05,
									R.array.address_county_11_06,
									R.array.address_county_11_07,
									R.array.address_county_11_08,
									R.array.address_county_11_09,
									R.array.address_county_11_10,
									R.array.address_county_11_11,
									R.array.address_county_11_12,
									R.array.address_county_11_13,
									R.array.address_county_11_14,
									R.array.address_county_11_15,
									R.array.address_county_11_16 };
	//福建
	private int[] countyOfFuJian = {	R.array.address_county_12_00,
										R.array.address_county_12_01,
										R.array.address_county_12_02,
										R.array.address_county_12_03,
										R.array.address_county_12_04,
										R.array.address_county_12_05,
										R.array.address_county_12_06,
										R.array.address_county_12_07,
										R.array.address_county_12_08 };
	//江西
	private int[] countyOfJiangXi = {	R.array.address_county_13_00,
										R.array.address_county_13_01,
										R.array.address_county_13_02,
										R.array.address_county_13_03,
										R.array.address_county_13_04,
										R.array.address_county_13_05,
										R.array.address_county_13_06,
										R.array.address_county_13_07,
										R.array.address_county_13_08,
										R.array.address_county_13_09,
										R.array.address_county_13_10 };
	//山东
	private int[] countyOfShanDong = {	R.array.address_county_14_00,
										R.array.address_county_14_01,
										R.array.address_county_14_02,
										R.array.address_county_14_03,
										R.array.address_county_14_04,
										R.array.address_county_14_05,
										R.array.address_county_14_06,
										R.array.address_county_14_07,
										R.array.address_county_14_08,
										R.array.address_county_14_09,
										R.array.address_county_14_10,
										R.array.address_county_14_11,
										R.array.address_county_14_12,
										R.array.address_county_14_13,
										R.array.address_county_14_14,
										R.array.address_county_14_15,
										R.array.address_county_14_16 };
	//河南
	private int[] countyOfHeNan = {	R.array.address_county_15_00,
										R.array.address_county_15_01,
										R.array.address_county_15_02,
										R.array.address_county_15_03,
										R.array.address_county_15_04,
										R.array.address_county_15_05,
										R.array.address_county_15_06,
										R.array.address_county_15_07,
										R.array.address_county_15_08,
										R.array.address_county_15_09,
										R.array.address_county_15_10,
										R.array.address_county_15_11,
										R.array.address_county_15_12,
										R.array.address_county_15_13,
										R.array.address_county_15_14,
										R.array.address_county_15_15,
										R.array.address_county_15_16 };
	//湖北
	private int[] countyOfHuBei = {	R.array.address_county_16_00,	
									R.array.address_county_16_01,
									R.array.address_county_16_02,
									R.array.address_county_16_03,
									R.array.address_county_16_04,
									R.array.address_county_16_05,
									R.array.address_county_16_06,
									R.array.address_county_16_07,
									R.array.address_county_16_08,
									R.array.address_county_16_09,
									R.array.address_county_16_10,
									R.array.address_county_16_11,
									R.array.address_county_16_12,
									R.array.address_county_16_13 };
	//湖南
	private int[] countyOfHuNan = {	R.array.address_county_17_00,	
									R.array.address_county_17_01,
									R.array.address_county_17_02,
									R.array.address_county_17_03,
									R.array.address_county_17_04,
									R.array.address_county_17_05,
									R.array.address_county_17_06,
									R.array.address_county_17_07,
									R.array.address_county_17_08,
									R.array.address_county_17_09,
									R.array.address_county_17_10,
									R.array.address_county_17_11,
									R.array.address_county_17_12,
									R.array.address_county_17_13 };
	//广东
	private int[] countyOfGuangDong = {	R.array.address_county_18_00,	
										R.array.address_county_18_01,
										R.array.address_county_18_02,
										R.array.address_county_18_03,
										R.array.address_county_18_04,
										R.array.address_county_18_05,
										R.array.address_county_18_06,
										R.array.address_county_18_07,
										R.array.address_county_18_08,
										R.array.address_county_18_09,
										R.array.address_county_18_10,
										R.array.address_county_18_11,
										R.array.address_county_18_12,
										R.array.address_county_18_13,
										R.array.address_county_18_14,
										R.array.address_county_18_15,
										R.array.address_county_18_16,
										R.array.address_county_18_17,
										R.array.address_county_18_18,
										R.array.address_county_18_19,
										R.array.address_county_18_20 };
	//广西
	private int[] countyOfGuangXi = {	R.array.address_county_19_00,	
										R.array.address_county_19_01,
										R.array.address_county_19_02,
										R.array.address_county_19_03,
										R.array.address_county_19_04,
										R.array.address_county_19_05,
										R.array.address_county_19_06,
										R.array.address_county_19_07,
										R.array.address_county_19_08,
										R.array.address_county_19_09,
										R.array.address_county_19_10,
										R.array.address_county_19_11,
										R.array.address_county_19_12,
										R.array.address_county_19_13 };
	//海南
	private int[] countyOfHaiNan = {	R.array.address_county_20_00,	
										R.array.address_county_20_01 };
	//重庆
	private int[] countyOfChongQing = {	R.array.address_county_21_00 };
	//四川
	private int[] countyOfSiChuan = {	R.array.address_county_22_00,	
										R.array.address_county_22_01,
										R.array.address_county_22_02,
										R.array.address_county_22_03,
										R.array.address_county_22_04,
										R.array.address_county_22_05,
										R.array.address_county_22_06,
										R.array.address_county_22_07,
										R.array.address_county_22_08,
										R.array.address_county_22_09,
										R.array.address_county_22_10,
										R.array.address_county_22_11,
										R.array.address_county_22_12,
										R.array.address_county_22_13,
										R.array.address_county_22_14,
										R.array.address_county_22_15,
										R.array.address_county_22_16,
										R.array.address_county_22_17,
										R.array.address_county_22_18,
										R.array.address_county_22_19,
										R.array.address_county_22_20 };
	//贵州
	private int[] countyOfGuiZhou = {	R.array.address_county_23_00,	
										R.array.address_county_23_01,
										R.array.address_county_23_02,
										R.array.address_county_23_03,
										R.array.address_county_23_04,
										R.array.address_county_23_05,
										R.array.address_county_23_06,
										R.array.address_county_23_07,
										R.array.address_county_23_08 };
	//云南
	private int[] countyOfYunNan = {	R.array.address_county_24_00,	
										R.array.address_county_24_01,
										R.array.address_county_24_02,
										R.array.address_county_24_03,
										R.array.address_county_24_04,
										R.array.address_county_24_05,
										R.array.address_county_24_06,
										R.array.address_county_24_07,
										R.array.address_county_24_08,
										R.array.address_county_24_09,
										R.array.address_county_24_10,
										R.array.address_county_24_11,
										R.array.address_county_24_12,
										R.array.address_county_24_13,
										R.array.address_county_24_14,
										R.array.address_county_24_15 };
	//西藏
	private int[] countyOfXiZang = {	R.array.address_county_25_00,	
										R.array.address_county_25_01,
										R.array.address_county_25_02,
										R.array.address_county_25_03,
										R.array.address_county_25_04,
										R.array.address_county_25_05,
										R.array.address_county_25_06 };
	//陕西
	private int[] countyOfShanXi2 = {	R.array.address_county_26_00,	
										R.array.address_county_26_01,
										R.array.address_county_26_02,
										R.array.address_county_26_03,
										R.array.address_county_26_04,
										R.array.address_county_26_05,
										R.array.address_county_26_06,
										R.array.address_county_26_07,
										R.array.address_county_26_08,
										R.array.address_county_26_09 };
	//甘肃
	private int[] countyOfGanSu = {	R.array.address_county_27_00,	
									R.array.address_county_27_01,
									R.array.address_county_27_02,
									R.array.address_county_27_03,
									R.array.address_county_27_04,
									R.array.address_county_27_05,
									R.array.address_county_27_06,
									R.array.address_county_27_07,
									R.array.address_county_27_08,
									R.array.address_county_27_09,
									R.array.address_county_27_10,
									R.array.address_county_27_11,
									R.array.address_county_27_12,
									R.array.address_county_27_13 };
	//青海
	private int[] countyOfQingHai = {	R.array.address_county_28_00,	
										R.array.address_county_28_01,
										R.array.address_county_28_02,
										R.array.address_county_28_03,
										R.array.address_county_28_04,
										R.array.address_county_28_05,
										R.array.address_county_28_06,
										R.array.address_county_28_07 };
	//宁夏
	private int[] countyOfNingXia = {	R.array.address_county_29_00,	
										R.array.address_county_29_01,
										R.array.address_county_29_02,
										R.array.address_county_29_03,
										R.array.address_county_29_04 };
	//新疆
	private int[] countyOfXinJiang = {	R.array.address_county_30_00,	
										R.array.address_county_30_01,
										R.array.address_county_30_02,
										R.array.address_county_30_03,
										R.array.address_county_30_04,
										R.array.address_county_30_05,
										R.array.address_county_30_06,
										R.array.address_county_30_07,
										R.array.address_county_30_08,
										R.array.address_county_30_09,
										R.array.address_county_30_10,
										R.array.address_county_30_11,
										R.array.address_county_30_12,
										R.array.address_county_30_13,
										R.array.address_county_30_14,
										R.array.address_county_30_15,
										R.array.address_county_30_16,
										R.array.address_county_30_17 };
	//香港
	private int[] countyOfHongKong = {	R.array.address_county_31_00,
										R.array.address_county_31_01,
										R.array.address_county_31_02 };
	//澳门
	private int[] countyOfAoMen = {	R.array.address_county_32_00,
										R.array.address_county_32_01 };
	//台湾
	private int[] countyOfTaiWan = {	R.array.address_county_33_00,
										R.array.address_county_33_01,
										R.array.address_county_33_02,
										R.array.address_county_33_03,
										R.array.address_county_33_04,
										R.array.address_county_33_05,
										R.array.address_county_33_06,
										R.array.address_county_33_07,
										R.array.address_county_33_08,
										R.array.address_county_33_09,
										R.array.address_county_33_10,
										R.array.address_county_33_11,
										R.array.address_county_33_12,
										R.array.address_county_33_13,
										R.array.address_county_33_14,
										R.array.address_county_33_15,
										R.array.address_county_33_16,
										R.array.address_county_33_17,
										R.array.address_county_33_18,
										R.array.address_county_33_19,
										R.array.address_county_33_20,
										R.array.address_county_33_21 };
	
	/**
	 * Order matters: the layout must be set before initView looks up views, and initView must
	 * assign the spinner fields before loadSpinner uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up in initView; findViewById returns null for an
		// absent id and the listener setup that follows would then fail.
		setContentView(R.layout.item_card);
		// Expects the launching intent to carry a Bundle of extras; when it has no "Address" key
		// the field becomes "".
		Address = getIntent().getExtras().getString("Address") == null ? ""
				: getIntent().getExtras().getString("Address");
		initView();
		loadSpinner();
	}

	/**
	 * Binds the views by id, routes clicks of the back image, the title text and the save image to
	 * onClick, and shows the incoming address.
	 */
	private void initView() {
		display = (EditText) findViewById(R.id.im_service_contents_time);
		mspr_province = (Spinner) findViewById(R.id.im_service_accounts_lv);
		mspr_city = (Spinner) findViewById(R.id.im_service_contents_lv);
		mspr_county = (Spinner) findViewById(R.id.im_service_contents_title);
		mimg_back = (ImageView) findViewById(R.id.im_search_result_lv);
		mimg_save = (ImageView) findViewById(R.id.im_addfriend_rootview);
		mtxt_title = (TextView) findViewById(R.id.im_number_tv);

		mimg_back.setOnClickListener(this);
		mimg_save.setOnClickListener(this);
		// Tapping the title closes the screen the same way as the back image, as handled in
		// onClick.
		mtxt_title.setOnClickListener(this);
		// Shown until the first county selection rewrites the field.
		display.setText(Address);
	}

	/**
	 * Builds the province spinner and nests the city and county listeners inside its selection
	 * callback, so each level is rebuilt only after its parent level changes and always reflects
	 * the current parent.
	 */
	private void loadSpinner() {

		mspr_province.setPrompt("请选择省份");
		// Province names come from R.array.address_province; their order defines the index used
		// for city[] and for the switch in the city listener.
		province_adapter = ArrayAdapter.createFromResource(this,
				R.array.address_province,
				android.R.layout.simple_spinner_item);
		province_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mspr_province.setAdapter(province_adapter);
		// A Spinner also reports its initial selection once it is laid out, which is what first
		// fills the city spinner without any user action.
		mspr_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the position from the spinner itself, which matches the position argument
				// of the callback.
				provinceId = mspr_province.getSelectedItemPosition();
				strProvince = mspr_province.getSelectedItem().toString();
				// Debug output with the name and position run together, for example a province
				// name followed directly by "2".
				Log.v("test",	"province: " + mspr_province.getSelectedItem()	.toString() + provinceId.toString());
				
				mspr_city.setPrompt("请选择城市");
				// Example: selecting position 2 loads city[2], address_city_02, into the city
				// spinner. The new adapter starts at its first item, so the city listener then
				// runs with cityId 0 and the cascade continues to the county spinner.
				select(mspr_city, city_adapter, city[provinceId]);

				// Registered again on every province change, replacing the previous listener; it
				// reads provinceId when it runs, so it always uses the latest province.
				mspr_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Used as an index into the current province's county table, so it must
						// stay below that table's length.
						cityId = mspr_city.getSelectedItemPosition();
						strCity = mspr_city.getSelectedItem().toString();
						// Debug output of the city name and position run together.
						Log.v("test",	"city: " + mspr_city.getSelectedItem().toString() + cityId	.toString());
						
						mspr_county.setPrompt("请选择县区");
						
						// Picks the county table by province position and the entry by city
						// position. Continuing the example, provinceId 2 and cityId 3 load
						// countyOfHeBei[3], which is address_county_02_03. A province position
						// above 33 reaches default and leaves the county spinner unchanged.
						switch (provinceId) {
						case 0:
							select(mspr_county, county_adapter, countyOfBeiJing[cityId]);
							break;
						case 1:
							select(mspr_county, county_adapter, countyOfTianJing[cityId]);
							break;
						case 2:
							select(mspr_county, county_adapter, countyOfHeBei[cityId]);
							break;
						case 3:
							select(mspr_county, county_adapter, countyOfShanXi1[cityId]);
							break;
						case 4:
							select(mspr_county, county_adapter, countyOfNeiMengGu[cityId]);
							break;
						case 5:
							select(mspr_county, county_adapter, countyOfLiaoNing[cityId]);
							break;
						case 6:
							select(mspr_county, county_adapter, countyOfJiLin[cityId]);
							break;
						case 7:
							select(mspr_county, county_adapter, countyOfHeiLongJiang[cityId]);
							break;
						case 8:
							select(mspr_county, county_adapter, countyOfShangHai[cityId]);
							break;
						case 9:
							select(mspr_county, county_adapter, countyOfJiangSu[cityId]);
							break;
						case 10:
							select(mspr_county, county_adapter, countyOfZheJiang[cityId]);
							break;
						case 11:
							select(mspr_county, county_adapter, countyOfAnHui[cityId]);
							break;
						case 12:
							select(mspr_county, county_adapter, countyOfFuJian[cityId]);
							break;
						case 13:
							select(mspr_county, county_adapter, countyOfJiangXi[cityId]);
							break;
						case 14:
							select(mspr_county, county_adapter, countyOfShanDong[cityId]);
							break;
						case 15:
							select(mspr_county, county_adapter, countyOfHeNan[cityId]);
							break;
						case 16:
							select(mspr_county, county_adapter, countyOfHuBei[cityId]);
							break;
						case 17:
							select(mspr_county, county_adapter, countyOfHuNan[cityId]);
							break;
						case 18:
							select(mspr_county, county_adapter, countyOfGuangDong[cityId]);
							break;
						case 19:
							select(mspr_county, county_adapter, countyOfGuangXi[cityId]);
							break;
						case 20:
							select(mspr_county, county_adapter, countyOfHaiNan[cityId]);
							break;
						case 21:
							select(mspr_county, county_adapter, countyOfChongQing[cityId]);
							break;
						case 22:
							select(mspr_county, county_adapter, countyOfSiChuan[cityId]);
							break;
						case 23:
							select(mspr_county, county_adapter, countyOfGuiZhou[cityId]);
							break;
						case 24:
							select(mspr_county, county_adapter, countyOfYunNan[cityId]);
							break;
						case 25:
							select(mspr_county, county_adapter, countyOfXiZang[cityId]);
							break;
						case 26:
							select(mspr_county, county_adapter, countyOfShanXi2[cityId]);
							break;
						case 27:
							select(mspr_county, county_adapter, countyOfGanSu[cityId]);
							break;
						case 28:
							select(mspr_county, county_adapter, countyOfQingHai[cityId]);
							break;
						case 29:
							select(mspr_county, county_adapter, countyOfNingXia[cityId]);
							break;
						case 30:
							select(mspr_county, county_adapter, countyOfXinJiang[cityId]);
							break;
						case 31:
							select(mspr_county, county_adapter, countyOfHongKong[cityId]);
							break;
						case 32:
							select(mspr_county, county_adapter, countyOfAoMen[cityId]);
							break;
						case 33:
							select(mspr_county, county_adapter, countyOfTaiWan[cityId]);
							break;
						default:
							break;
						}
												
						// Registered after the county adapter is installed. Each county selection,
						// including the first item shown after the adapter is replaced, updates
						// strCounty and rewrites the text field.
						mspr_county.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
								strCounty = mspr_county.getSelectedItem().toString();
								// For example, names A, B and C become "A-B-C"; anything the user
								// typed into the field is overwritten.
								display.setText(strProvince + "-" + strCity+ "-" + strCounty);
							}							
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
						});
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Creates a fresh ArrayAdapter from the string-array resource id arry, using the platform's
	 * simple spinner item and dropdown layouts, and installs it on spin. Installing a new adapter
	 * moves the spinner back to its first item, which drives the next level of the cascade.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry) {
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				OtherPersonalData_Address.this, arry,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter1);
	}

	/**
	 * Dispatches by view id: the back image and the title close the screen without saving, and the
	 * save image starts a new upload task. Other ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_search_result_lv:
			finish();
			break;
		case R.id.im_number_tv:
			finish();
			break;
		case R.id.im_addfriend_rootview:
			// Every tap starts a separate task, so repeated taps send repeated requests.
			new SetPresonalData_Address().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Background save of the selected address. The Integer parameters are unused, no progress is
	 * published despite the ProgressBar type, and the Integer result is the code parsed from the
	 * server reply.
	 */
	class SetPresonalData_Address extends
			AsyncTask<Integer, ProgressBar, Integer> {
		/**
		 * Runs off the UI thread; it writes the shared timestamp and sign fields, makes a blocking
		 * network call and parses the reply.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			// A fresh timestamp per request, so the signature below differs on each save.
			timestamp = ParamsManager.getTimestamp();
			// MD5 over appKey, timestamp, ver, SECRET and uid concatenated in that order with no
			// separators; changing the order or any of the values changes the digest.
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET + uid);
			// A new client is built for each save, bound to a fixed base address.
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			// The address sent is built from the three selection fields rather than the text
			// field, together with the current user's PID from the Service singleton. A level that
			// was never selected is still null, and string concatenation then writes "null" for
			// it.
			String re = iEasy.ModifyUser_Address(sign, timestamp,
					Service.getInstance().currentUserPID, strProvince + "-"	+ strCity + "-" + strCounty);

			// The parser turns the raw reply into a numeric code, which becomes the task's result
			// and is handed to onPostExecute.
			OtherPersonalData_ModifyUserDataParser OMG = new OtherPersonalData_ModifyUserDataParser(re);
			int code = OMG.getCode();
			return code;

		}

		/**
		 * Runs on the UI thread with the code from doInBackground; only a code of 1 counts as
		 * success.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// The Integer result is unboxed for the comparison with 1.
			if (result == 1) {
				Toast.makeText(OtherPersonalData_Address.this, "设置成功.", Toast.LENGTH_SHORT).show();
				// Closes the screen only after a successful save; after a failure the screen stays
				// open so the user can try again.
				finish();
			} else
				Toast.makeText(OtherPersonalData_Address.this, "设置失败.", Toast.LENGTH_SHORT).show();
		}

		/**
		 * No setup beyond the default behaviour.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
