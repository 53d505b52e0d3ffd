/*
 * Searches for optional classes by keyword and shows the matches as swipeable cards. The search
 * button shows a progress dialog and starts a worker thread. If the switch is on, the thread also
 * passes the four picker values as filters. It parses the JSON reply with Gson, builds
 * ClassContent rows and posts them to the handler. The handler checks a sequence number, rebuilds
 * the cards and dismisses the dialog. isUsingDetailSearch, searchSeq and showList are shared
 * between the UI thread and the worker.
 */
package com.bravinix.app.timeTable;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nordavo.cardsui.objects.CardStack;
import com.nordavo.cardsui.views.CardUI;
import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.types.Add_OptionalClass_Type;
import com.bravinix.app.types.Add_Optional_Class_Return_Type;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.view.Switch;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class AddMoreClassFragement extends Fragment {

	private ImageButton searchButton;
	private EditText searchContenText;
	private CardUI mCardView;
	/**
	 * Starts with the suggested-courses title; the handler renames it to the search-results title
	 * once results arrive.
	 */
	CardStack stackClass = new CardStack();
	private ProgressDialog mProgressDialog;
	private Switch detailSearchSwitch;
	private NumberPicker weekPicker, dayPicker, startTimePicker, lengthPicker;
	private RelativeLayout pickerArea;

	/**
	 * Set by the switch on the UI thread and read by the worker thread when it chooses between the
	 * one-argument and the five-argument query.
	 */
	private boolean isUsingDetailSearch = false;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = mInflater.inflate(R.layout.menu, null);
		mCardView = (CardUI) view
				.findViewById(R.id.other_personal_data_img_head_content_img);
		mCardView.setSwipeable(true);

		stackClass.setTitle("你可能感兴趣的课程:");
		mCardView.addStack(stackClass);
		mCardView.refresh();
		searchContenText = (EditText) view
				.findViewById(R.id.other_personal_data_nickname_content);
		searchButton = (ImageButton) view
				.findViewById(R.id.other_personal_data_truename_content_text);
		weekPicker = (NumberPicker) view
				.findViewById(R.id.other_personal_data_sex_content);
		detailSearchSwitch = (Switch) view
				.findViewById(R.id.other_personal_data_nickname_content_text);
		pickerArea = (RelativeLayout) view
				.findViewById(R.id.other_personal_data_add_verify_edit);
		// The values sent are raw picker values, and each picker's last value is the "no limit"
		// label. Here weeks run 0 to 20 (0 is week one, 20 is no limit). Days run 1 to 8 (1 is
		// Monday, 8 is no limit). Start times run 0 to 12, with 12 as no limit. Lengths run 0 to
		// 4, where 0 shows "1 section" and 4 is no limit.
		weekPicker.setMaxValue(20);
		weekPicker.setMinValue(0);
		weekPicker.setDisplayedValues(new String[] { "第一周", "第二周", "第三周",
				"第四周", "第五周", "第六周", "第七周", "第八周", "第九周", "第十周", "十一周",
				"十二周", "十三周", "十四周", "十五周", "十六周", "十七周", "十八周", "十九周",
				"二十周", "不限" });
		weekPicker.setFocusable(true);
		weekPicker.setFocusableInTouchMode(true);
		dayPicker = (NumberPicker) view
				.findViewById(R.id.other_personal_data_sex_content_text);
		dayPicker.setMaxValue(8);
		dayPicker.setMinValue(1);
		dayPicker.setDisplayedValues(new String[] { "星期一", "星期二", "星期三", "星期四",
				"星期五", "星期六", "星期天", "不限" });
		dayPicker.setFocusable(true);
		dayPicker.setFocusableInTouchMode(true);
		startTimePicker = (NumberPicker) view
				.findViewById(R.id.other_personal_data_mytag_content);
		startTimePicker.setMaxValue(12);
		startTimePicker.setMinValue(0);
		startTimePicker.setDisplayedValues(new String[] { "第一节", "第二节",
				"第三节", "第四节", "第五节", "第六节", "第七节", "第八节", "第九节", "第十节",
				"十一节", "十二节", "不限" });
		startTimePicker.setFocusable(true);
		startTimePicker.setFocusableInTouchMode(true);
		lengthPicker = (NumberPicker) view
				.findViewById(R.id.other_personal_data_mytag_title);
		lengthPicker.setMaxValue(4);
		lengthPicker.setMinValue(0);
		lengthPicker.setDisplayedValues(new String[] { "1节", "2节", "3节", "4节",
				"不限" });
		lengthPicker.setFocusable(true);
		lengthPicker.setFocusableInTouchMode(true);
		detailSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The stored flag and the picker area's visibility always change together, so
				// detail filters apply only when the pickers are visible.
				isUsingDetailSearch = isChecked;
				if (isChecked) {
					pickerArea.setVisibility(View.VISIBLE);
				} else {
					pickerArea.setVisibility(View.GONE);
				}
			}
		});
		detailSearchSwitch.setText("是否启用详细搜索");
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog shown here is dismissed only by the handler, once this search's
				// results are delivered.
				showProgressDialog();
				SearchContent();
			}
		});

		return view;
	}

	/**
	 * Each call takes a new sequence number and collects results into its own local list. The list
	 * is handed to the handler whole, so the worker never touches showList.
	 */
	private void SearchContent() {
		// results of an earlier search are replaced, not appended to
		showList.clear();
		// Two quick searches get seq 1 and 2; if the first reply arrives after searchSeq is
		// already 2, the handler drops it.
		final int seq = ++searchSeq;
		final List<ClassContent> results = new ArrayList<ClassContent>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				IEasy ieasy = new IEasy(new IEasyHttpApiV1("http://api.campus.example"));

				String returnResult;
				// The text field and pickers are read on the worker thread when it runs, not when
				// the button was pressed.
				if (isUsingDetailSearch) {
					returnResult = ieasy.getOptionalClass(searchContenText
							.getText().toString().trim(),
							Integer.toString(weekPicker.getValue()),
							Integer.toString(dayPicker.getValue()),
							Integer.toString(startTimePicker.getValue()),
							Integer.toString(lengthPicker.getValue()));
				} else {
					returnResult = ieasy.getOptionalClass(searchContenText
							.getText().toString().trim());
				}
				System.out.println("returnResult:" + returnResult);
				Gson gson = new Gson();
				Add_Optional_Class_Return_Type searchResult = gson.fromJson(
						returnResult, Add_Optional_Class_Return_Type.class);
				// Only ret "1" fills the list. Otherwise it stays empty.
				if (searchResult.getRet().equalsIgnoreCase("1")) {
					for (Add_OptionalClass_Type singleclass : searchResult
							.getKebiao()) {
						ClassContent singleObject = new ClassContent();
						singleObject.className = singleclass.getKcName();
						singleObject.teachersname = singleclass
								.getTeacherName();
						String weekDayString = new String();
						// Day numbers 1 to 7 map to Monday through Sunday; any other number leaves
						// weekDayString empty, and a non-numeric value throws
						// NumberFormatException.
						switch (Integer.parseInt(singleclass.getDayNumber())) {
						case 1:
							weekDayString = "星期一";
							break;
						case 2:
							weekDayString = "星期二";
							break;
						case 3:
							weekDayString = "星期三";
							break;
						case 4:
							weekDayString = "星期四";
							break;
						case 5:
							weekDayString = "星期五";
							break;
						case 6:
							weekDayString = "星期六";
							break;
						case 7:
							weekDayString = "星期天";
							break;

						}
						String weekToGo = "第" + singleclass.getQsz() + "周 - 第"
								+ singleclass.getJsz() + "周";
						singleObject.classLastLength = weekToGo;
						String classtimeString;
						// A class spanning several sections shows a range: first section 3 with
						// length 2 gives endclass 3+2-1=4 and "第3-4节"; length 1 shows just "第3节".
						if (Integer.parseInt(singleclass.getSkcd()) > 1) {
							int endclass = Integer.parseInt(singleclass
									.getFirstVerses())
									+ Integer.parseInt(singleclass.getSkcd())
									- 1;
							classtimeString = weekDayString + " 第"
									+ singleclass.getFirstVerses() + "-"
									+ endclass + "节";
						} else {
							classtimeString = weekDayString + " 第"
									+ singleclass.getFirstVerses() + "节";
						}
						singleObject.classTime = classtimeString;
						// An empty address is replaced by a "location to be decided" placeholder.
						if (!singleclass.getAddress().equalsIgnoreCase("")) {
							singleObject.location = singleclass.getAddress();
						} else {
							singleObject.location = "地点待定";
						}
						singleObject.ID = singleclass.getKid();
						singleObject.EditID = singleclass.getKcbid();
						results.add(singleObject);
					}
				}
				// Sent whether or not ret was "1", so the handler still runs and dismisses the
				// dialog; a failed search shows no cards.
				handler.obtainMessage(1, seq, 0, results).sendToTarget();
			}
		}).start();
	}

	private List<ClassContent> showList = new ArrayList<ClassContent>();
	private int searchSeq = 0;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ignores replies from any search but the latest, so an older, slower reply cannot
				// overwrite newer results.
				if (msg.arg1 != searchSeq) {
					break;
				}
				// showList now refers to the worker's list, replacing the one cleared when the
				// search began.
				showList = (List<ClassContent>) msg.obj;
				mCardView.clearCards();
				for (final ClassContent singleShowObject : showList) {
					ShowListCard showListCard = new ShowListCard(
							singleShowObject.className,
							singleShowObject.classLastLength,
							singleShowObject.classTime,
							singleShowObject.teachersname,
							singleShowObject.location, "#33B6EA", "#33B6EA",
							false, true);
					// Copied into finals so each card's click listener keeps its own class's ids.
					final String ID = singleShowObject.ID;
					final String editID = singleShowObject.EditID;
					showListCard.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Asks the fragment registered as "contentFragment" to switch to view
							// 3 with this class's ids, then sets FatherFragment to 2.
							SlidingActivity.fragmentMap.get("contentFragment")
									.switchContent(3, ID,editID);
							SlidingActivity.FatherFragment = 2;
						}
					});
					mCardView.addCard(showListCard);
				}
				stackClass.setTitle("搜索结果");
				mCardView.refresh();
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}

	};

	class ClassContent {
		String className;
		String classLastLength;
		String classTime;
		String teachersname;
		String location;
		String ID, EditID;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * One dialog is created on first use and shown again on later searches.
	 */
	private ProgressDialog showProgressDialog() {
		if (mProgressDialog == null) {
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("查询中,请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			mProgressDialog = progressDialog;
			mProgressDialog.show();
		} else {
			mProgressDialog.show();
		}
		return mProgressDialog;
	}

	/**
	 * Assumes mProgressDialog is non-null; an IllegalArgumentException from dismiss is caught and
	 * printed instead of thrown.
	 */
	private void dismissProgressDialog() {
		try {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Needed because dismissProgressDialog dereferences mProgressDialog, which stays null if
		// no search was ever started.
		if (mProgressDialog != null) {
			dismissProgressDialog();
		}
		super.onDestroy();
	}

}
