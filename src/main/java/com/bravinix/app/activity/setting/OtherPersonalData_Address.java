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

public class OtherPersonalData_Address extends Activity implements
		View.OnClickListener {
	private Spinner mspr_province, mspr_city, mspr_county;
	private ImageView mimg_back, mimg_save;
	private EditText display;
	private TextView mtxt_title;
	private Integer provinceId, cityId;
	private ArrayAdapter<CharSequence> province_adapter, city_adapter,
			county_adapter;
	private String strProvince, strCity, strCounty;

	private String appKey = "YOUR_APP_KEY", ver = "1", SECRET = "SECRET", uid = "1",
			timestamp = "", sign = "";
	private String Address = "";

	private int[] city = { R.style.Widget_Sherlock_ActionBar,
			R.style.Widget_Sherlock_ActionBar_Solid,
			R.style.Widget_Sherlock_Light_ActionBar,
			R.style.Widget_Sherlock_Light_ActionBar_Solid,
			R.style.Widget_Sherlock_Light_ActionBar_Solid_Inverse,
			R.style.Widget_Sherlock_ActionBar_TabView,
			R.style.Widget_Sherlock_Light_ActionBar_TabView,
			R.style.Widget_Sherlock_Light_ActionBar_TabView_Inverse,
			R.style.Widget_Sherlock_ActionBar_TabBar,
			R.style.Widget_Sherlock_Light_ActionBar_TabBar,
			R.style.Widget_Sherlock_Light_ActionBar_TabBar_Inverse,
			R.style.Widget_Sherlock_ActionBar_TabText,
			R.style.Widget_Sherlock_Light_ActionBar_TabText,
			R.style.Widget_Sherlock_Light_ActionBar_TabText_Inverse,
			R.style.Widget_Sherlock_ActionButton,
			R.style.Widget_Sherlock_Light_ActionButton,
			R.style.Widget_Sherlock_ActionButton_CloseMode,
			R.style.Widget_Sherlock_Light_ActionButton_CloseMode,
			R.style.Widget_Sherlock_ActionButton_Overflow,
			R.style.Widget_Sherlock_Light_ActionButton_Overflow,
			R.style.Sherlock___Widget_ActionMode,
			R.style.Widget_Sherlock_ActionMode,
			R.style.Widget_Sherlock_Light_ActionMode,
			R.style.Widget_Sherlock_Light_ActionMode_Inverse,
			R.style.Widget_Sherlock_ListPopupWindow,
			R.style.Widget_Sherlock_Light_ListPopupWindow,
			R.style.Widget_Sherlock_PopupMenu,
			R.style.Widget_Sherlock_Light_PopupMenu,
			R.style.Sherlock___Widget_ActivityChooserView,
			R.style.Widget_Sherlock_ActivityChooserView,
			R.style.Widget_Sherlock_Light_ActivityChooserView,
			R.style.Widget_Sherlock_Button_Small,
			R.style.Widget_Sherlock_Light_Button_Small,
			R.style.Sherlock___Widget_Holo_Spinner };
	//北京
	private int[] countyOfBeiJing = { R.style.Widget_Sherlock_Spinner_DropDown_ActionBar };
	//天津
	private int[] countyOfTianJing = { R.style.Widget_Sherlock_Light_Spinner_DropDown_ActionBar };
	//河北
	private int[] countyOfHeBei = {R.style.Sherlock___Widget_Holo_ListView,
									R.style.Widget_Sherlock_ListView_DropDown,
									R.style.Widget_Sherlock_Light_ListView_DropDown,
									R.style.Sherlock___Widget_Holo_DropDownItem,
									R.style.Widget_Sherlock_DropDownItem_Spinner,
									R.style.Widget_Sherlock_Light_DropDownItem_Spinner,
									R.style.Widget_Sherlock_PopupWindow_ActionMode,
									R.style.Widget_Sherlock_Light_PopupWindow_ActionMode,
								    R.style.Widget_Sherlock_ProgressBar,
								    R.style.Widget_Sherlock_Light_ProgressBar,
								    R.style.Widget_Sherlock_ProgressBar_Horizontal};
	//山西
	private int[] countyOfShanXi1 = {	R.style.Widget_Sherlock_Light_ProgressBar_Horizontal,
										R.style.Widget_Sherlock_TextView_SpinnerItem,
										R.style.Sherlock___Widget_SearchAutoCompleteTextView,
										R.style.Widget_Sherlock_SearchAutoCompleteTextView,
										R.style.Widget_Sherlock_Light_SearchAutoCompleteTextView,
										R.style.TextAppearance_Sherlock_Widget_ActionBar_Menu,
										R.style.TextAppearance_Sherlock_Widget_ActionBar_Title,
										R.style.TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse,
										R.style.TextAppearance_Sherlock_Widget_ActionBar_Subtitle,
										R.style.TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse,
										R.style .TextAppearance_Sherlock_Widget_ActionMode_Title};
	//内蒙古
	private int[] countyOfNeiMengGu = {	R.style.TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse,
										R.style.TextAppearance_Sherlock_Widget_ActionMode_Subtitle,
										R.style.TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse,
										R.style.TextAppearance_Sherlock_Widget_PopupMenu,
										R.style.TextAppearance_Sherlock_Widget_PopupMenu_Large,
										R.style.TextAppearance_Sherlock_Light_Widget_PopupMenu_Large,
										R.style.TextAppearance_Sherlock_Widget_PopupMenu_Small,
										R.style.TextAppearance_Sherlock_Light_Widget_PopupMenu_Small,
										R.style.TextAppearance_Sherlock_Widget_TextView_SpinnerItem,
										R.style.TextAppearance_Sherlock_Widget_DropDownItem,
										R.style.Sherlock___TextAppearance_Small,
										R.style.TextAppearance_Sherlock_Small };
	//辽宁
	private int[] countyOfLiaoNing = {	R.style.TextAppearance_Sherlock_Light_Small,
										R.style.TextAppearance_Sherlock_Widget_DropDownHint,
										R.style.TextAppearance_Sherlock,
										R.style.TextAppearance_Sherlock_SearchResult,
										R.style.TextAppearance_Sherlock_SearchResult_Title,
										R.style.TextAppearance_Sherlock_SearchResult_Subtitle,
										R.style.TextAppearance_Sherlock_Light_SearchResult,
										R.style.TextAppearance_Sherlock_Light_SearchResult_Title,
										R.style.TextAppearance_Sherlock_Light_SearchResult_Subtitle,
										R.style.Sherlock___Theme,
										R.style.Sherlock___Theme_Light,
										R.style.Sherlock___Theme_DarkActionBar,
										R.style.Theme_Sherlock,
										R.style.Theme_Sherlock_Light };
	//吉林
	private int[] countyOfJiLin = {	R.style.Theme_Sherlock_Light_DarkActionBar,
									R.style.Theme_Sherlock_NoActionBar,
									R.style.Theme_Sherlock_Light_NoActionBar,
									R.style.NPWidget,
									R.style.NPWidget_NumberPicker,
									R.style.NPWidget_Holo_NumberPicker,
									R.style.NPWidget_Holo_Light_NumberPicker,
									R.style.CardText,
									R.style.CardLightText };
	//黑龙江
	private int[] countyOfHeiLongJiang = {	R.style.CardTitle,
											R.style.CardTitleBold,
											R.style.StackTitle,
											R.style.Item,
											R.style.Item_Top,
											R.style.Item_Sticky,
											R.style.parent_mw,
											R.style.parent_wm,
											R.style.parent_mm,
											R.style.parent_ww,
											R.style.Tabs,
											R.style.AnimBottom,
											R.style.AnimTop };
	//上海
	private int[] countyOfShangHai = {R.style.AnimRight};
	//江苏
	private int[] countyOfJiangSu = {	R.style.CustomCheckboxTheme,
										R.style.overview_line,
										R.style.cartoon_number,
										R.style.item_left,
										R.style.course_detail_line,
										R.style.course_detail_line_left,
										R.style.course_detail_line_right,
										R.style.Switch,
										R.style.Theme_MySherlock,
										R.style.activityAnimation,
										R.style.Theme_Welcome,
										R.style.Theme_ImuMain,
										R.style.MyDialog };
	//浙江
	private int[] countyOfZheJiang = {	R.style.MyDialogWithAnim,
										R.style.Theme_MySherlock_ActionBar,
										R.style.Theme_MySherlock_ActionBar_TitleTextStyle,
										R.style.LoginActivity,
										R.style.text_size4_gray2,
										R.style.NotificationText,
										R.style.NotificationTitle,
										R.style.text_size0_black,
										R.style.text_size0_white,
										R.style.OrderActivity,
										R.style.text_size1_black };
	//安徽
	private int[] countyOfAnHui = {	R.style.text_size1_white,
									R.style.text_size1_blue,
									R.style.text_size2_black,
									R.style.text_size2_white,
									R.style.text_size2_blue,
									R.style.text_size2_gray3,
									R.style.text_size2_gray1,
									R.style.text_size2_gray2,
									R.style.text_size2_red,
									R.style.text_size3_black,
									R.style.text_size3_white,
									R.style.text_size3_blue,
									R.style.text_size3_gray1,
									R.style.text_size3_gray2,
									R.style.text_size4_black,
									R.style.text_size4_blue,
									R.style.text_size4_gray1 };
	//福建
	private int[] countyOfFuJian = {	R.style.text_size4_gray2,
										R.style.text_size4_white,
										2131558552,
										2131558553,
										2131558554,
										2131558555,
										2131558556,
										2131558557,
										2131558558 };
	//江西
	private int[] countyOfJiangXi = {	2131558559,
										2131558560,
										2131558561,
										2131558562,
										2131558563,
										2131558564,
										2131558565,
										2131558566,
										2131558567,
										2131558568,
										2131558569 };
	//山东
	private int[] countyOfShanDong = {	2131558570,
										2131558571,
										2131558572,
										2131558573,
										2131558574,
										2131558575,
										2131558576,
										2131558577,
										2131558578,
										2131558579,
										2131558580,
										2131558581,
										2131558582,
										2131558583,
										2131558584,
										2131558585,
										2131558586 };
	//河南
	private int[] countyOfHeNan = {	2131558587,
										2131558588,
										2131558589,
										2131558590,
										2131558591,
										2131558592,
										2131558593,
										2131558594,
										2131558595,
										2131558596,
										2131558597,
										2131558598,
										2131558599,
										2131558600,
										2131558601,
										2131558602,
										2131558603 };
	//湖北
	private int[] countyOfHuBei = {	2131558604,	
									2131558605,
									2131558606,
									2131558607,
									2131558608,
									2131558609,
									2131558610,
									2131558611,
									2131558612,
									2131558613,
									2131558614,
									2131558615,
									2131558616,
									2131558617 };
	//湖南
	private int[] countyOfHuNan = {	2131558618,	
									2131558619,
									2131558620,
									2131558621,
									2131558622,
									2131558623,
									2131558624,
									2131558625,
									2131558626,
									2131558627,
									2131558628,
									2131558629,
									2131558630,
									2131558631 };
	//广东
	private int[] countyOfGuangDong = {	2131558632,	
										2131558633,
										2131558634,
										2131558635,
										2131558636,
										2131558637,
										2131558638,
										2131558639,
										2131558640,
										2131558641,
										2131558642,
										2131558643,
										2131558644,
										2131558645,
										2131558646,
										2131558647,
										2131558648,
										2131558649,
										2131558650,
										2131558651,
										2131558652 };
	//广西
	private int[] countyOfGuangXi = {	2131558653,	
										2131558654,
										2131558655,
										2131558656,
										2131558657,
										2131558658,
										2131558659,
										2131558660,
										2131558661,
										2131558662,
										2131558663,
										2131558664,
										2131558665,
										2131558666 };
	//海南
	private int[] countyOfHaiNan = {	2131558667,	
										2131558668 };
	//重庆
	private int[] countyOfChongQing = {	2131558669 };
	//四川
	private int[] countyOfSiChuan = {	2131558670,	
										2131558671,
										2131558672,
										2131558673,
										2131558674,
										2131558675,
										2131558676,
										2131558677,
										2131558678,
										2131558679,
										2131558680,
										2131558681,
										2131558682,
										2131558683,
										2131558684,
										2131558685,
										2131558686,
										2131558687,
										2131558688,
										2131558689,
										2131558690 };
	//贵州
	private int[] countyOfGuiZhou = {	2131558691,	
										2131558692,
										2131558693,
										2131558694,
										2131558695,
										2131558696,
										2131558697,
										2131558698,
										2131558699 };
	//云南
	private int[] countyOfYunNan = {	2131558700,	
										2131558701,
										2131558702,
										2131558703,
										2131558704,
										2131558705,
										2131558706,
										2131558707,
										2131558708,
										2131558709,
										2131558710,
										2131558711,
										2131558712,
										2131558713,
										2131558714,
										2131558715 };
	//西藏
	private int[] countyOfXiZang = {	2131558716,	
										2131558717,
										2131558718,
										2131558719,
										2131558720,
										2131558721,
										2131558722 };
	//陕西
	private int[] countyOfShanXi2 = {	2131558723,	
										2131558724,
										2131558725,
										2131558726,
										2131558727,
										2131558728,
										2131558729,
										2131558730,
										2131558731,
										2131558732 };
	//甘肃
	private int[] countyOfGanSu = {	2131558733,	
									2131558734,
									2131558735,
									2131558736,
									2131558737,
									2131558738,
									2131558739,
									2131558740,
									2131558741,
									2131558742,
									2131558743,
									2131558744,
									2131558745,
									2131558746 };
	//青海
	private int[] countyOfQingHai = {	2131558747,	
										2131558748,
										2131558749,
										2131558750,
										2131558751,
										2131558752,
										2131558753,
										2131558754 };
	//宁夏
	private int[] countyOfNingXia = {	2131558755,	
										2131558756,
										2131558757,
										2131558758,
										2131558759 };
	//新疆
	private int[] countyOfXinJiang = {	2131558760,	
										2131558761,
										2131558762,
										2131558763,
										2131558764,
										2131558765,
										2131558766,
										2131558767,
										2131558768,
										2131558769,
										2131558770,
										2131558771,
										2131558772,
										2131558773,
										2131558774,
										2131558775,
										2131558776,
										2131558777 };
	//香港
	private int[] countyOfHongKong = {};
	//澳门
	private int[] countyOfAoMen = {};
	//台湾
	private int[] countyOfTaiWan = {};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_card);
		Address = getIntent().getExtras().getString("Address") == null ? ""
				: getIntent().getExtras().getString("Address");
		initView();
		loadSpinner();
	}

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
		mtxt_title.setOnClickListener(this);
		display.setText(Address);
	}

	private void loadSpinner() {

		mspr_province.setPrompt("请选择省份");
		province_adapter = ArrayAdapter.createFromResource(this,
				R.style.Sherlock___Widget_ActionBar,
				android.R.layout.simple_spinner_item);
		province_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mspr_province.setAdapter(province_adapter);
		mspr_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				provinceId = mspr_province.getSelectedItemPosition();
				strProvince = mspr_province.getSelectedItem().toString();
				Log.v("test",	"province: " + mspr_province.getSelectedItem()	.toString() + provinceId.toString());
				
				mspr_city.setPrompt("请选择城市");
				select(mspr_city, city_adapter, city[provinceId]);

				mspr_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						cityId = mspr_city.getSelectedItemPosition();
						strCity = mspr_city.getSelectedItem().toString();
						Log.v("test",	"city: " + mspr_city.getSelectedItem().toString() + cityId	.toString());
						
						mspr_county.setPrompt("请选择县区");
						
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
												
						mspr_county.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
								strCounty = mspr_county.getSelectedItem().toString();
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
	
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			int arry) {
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				OtherPersonalData_Address.this, arry,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter1);
	}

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
			new SetPresonalData_Address().execute();
			finish();
			break;
		default:
			break;
		}
	}

	class SetPresonalData_Address extends
			AsyncTask<Integer, ProgressBar, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {

			timestamp = ParamsManager.getTimestamp();
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET + uid);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			String re = iEasy.ModifyUser_Address(sign, timestamp,
					Service.getInstance().currentUserPID, strProvince + "-"	+ strCity + "-" + strCounty);

			OtherPersonalData_ModifyUserDataParser OMG = new OtherPersonalData_ModifyUserDataParser(re);
			int code = OMG.getCode();
			return code;

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1)
				Toast.makeText(OtherPersonalData_Address.this, "设置成功.", Toast.LENGTH_SHORT).show();
			else 
				Toast.makeText(OtherPersonalData_Address.this, "设置失败.", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
