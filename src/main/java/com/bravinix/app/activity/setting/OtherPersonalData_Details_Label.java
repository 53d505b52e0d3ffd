/*
 * Shows a checkable list of labels fetched from the server and submits the chosen label ids for
 * the current user. On creation a background task loads the first page of labels into the shared
 * list of id/name pairs, and the adapter is told to refresh once they arrive. Row taps and the
 * select-all and invert buttons change the adapter's static position-to-checked map and the
 * running count of checked rows. Saving joins the ids of the checked rows into a comma-separated
 * string, sends it with a second task, and closes the screen once the server answers.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.adapter.OtherPersonalData_Detail_LabelItemAdapter;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.OtherPersonalData_Details_LabelParser;
import com.bravinix.app.parser.OtherPersonalData_ModifyUserDataParser;
import com.bravinix.app.types.OtherPersonalData_Detail_LabelType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;

import java.util.ArrayList;
import java.util.List;

public class OtherPersonalData_Details_Label extends Activity implements
		View.OnClickListener {

	private ProgressBar progressBar;
	private ListView lv;

	private ImageView mimg_back;
	private ImageView mimg_save;
	private TextView mtxt_title;
	private Button bt_selectall;
	private Button bt_cancel;
	private Button bt_deselectall;
	private TextView tv_show;
	private int checkNum; // 记录选中的条目数量
	/**
	 * Each entry is a pair {interestid, interestName}; index 0 is the id that saving sends to the
	 * server.
	 */
	private ArrayList<String[]> list;
	private OtherPersonalData_Detail_LabelItemAdapter mAdapter;

	/**
	 * appKey, timestamp, ver, SECRET and uid are concatenated in that order and passed to
	 * ParamsManager.getMd5sign to form the sign sent with each request.
	 */
	private String appKey = "APP_KEY";
	private String ver = "1";
	private String SECRET = "SECRET";
	private String uid = "1";
	private String timestamp = "";
	private String sign = "";
	/**
	 * Label loading asks for page 1 with up to 100 items in a single request; pageNo is never
	 * advanced, so no further pages are fetched.
	 */
	private int pageNo = 1;
	private int pageSize = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_play_card_empty_first);
		init();
	}

	private void init() {

		progressBar = (ProgressBar) findViewById(R.id.mlist);
		progressBar.setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.my_exit_time_table_textview);

		mimg_back = (ImageView) findViewById(R.id.time_table_menu_time_table);
		mimg_save = (ImageView) findViewById(R.id.my_table_textview);
		mtxt_title = (TextView) findViewById(R.id.time_table_menu_term_class);
		bt_selectall = (Button) findViewById(R.id.time_table_menu_add_class);
		bt_cancel = (Button) findViewById(R.id.my_pick_new_class_textview);
		bt_deselectall = (Button) findViewById(R.id.time_table_menu_exit_time_table);

		mimg_back.setOnClickListener(this);
		mimg_save.setOnClickListener(this);
		mtxt_title.setOnClickListener(this);
		bt_selectall.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_deselectall.setOnClickListener(this);

		tv_show = (TextView) findViewById(R.id.my_Course_textview);
		// The list must exist before initDate starts the load, because the load task appends to it
		// when it finishes.
		list = new ArrayList<String[]>();
		returnList = new ArrayList<String>();
		initDate();

		mAdapter = new OtherPersonalData_Detail_LabelItemAdapter(list, this);
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's ViewHolder is read from the clicked view's tag so its checkbox can be
				// toggled directly; the new state is then stored in the adapter's map under the
				// row position.
				OtherPersonalData_Detail_LabelItemAdapter.ViewHolder holder = (OtherPersonalData_Detail_LabelItemAdapter.ViewHolder) view
						.getTag();
				holder.cb.toggle();
				OtherPersonalData_Detail_LabelItemAdapter.getIsSelected().put(
						position, holder.cb.isChecked());
				if (holder.cb.isChecked() == true) {
					checkNum++;
				} else {
					checkNum--;
				}
				tv_show.setText("已选中" + checkNum + "项");
			}
		});
	}

	private ArrayList<String> returnList;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_table_menu_time_table:
			finish();
			break;
		case R.id.my_table_textview:
			labelIndex = "";
			// Walks every row and appends the id of each checked one followed by a comma; with
			// checked ids 12 and 40 this yields "12,40,".
			for (int i = 0; i < list.size(); i++) {
				if (OtherPersonalData_Detail_LabelItemAdapter.getIsSelected()
						.get(i)) {
					String temp = list.get(i)[0];
					labelIndex = labelIndex + list.get(i)[0] + ",";
					returnList.add(temp);
				}
			}
			// Drops the trailing comma, turning "12,40," into "12,40"; when nothing is checked
			// labelIndex stays empty and is sent as is.
			if (labelIndex.length() > 1) {
				labelIndex = labelIndex.substring(0, labelIndex.length() - 1);
			}
			// The submit runs in the background and its onPostExecute shows the result and
			// finishes the activity, while dataChanged refreshes the list right away.
			new SetPresonalDetailsData_Label().execute();
			dataChanged();
			break;
		case R.id.time_table_menu_term_class:
			finish();
			break;
		// 全选
		case R.id.time_table_menu_add_class:
			for (int i = 0; i < list.size(); i++) {
				OtherPersonalData_Detail_LabelItemAdapter.getIsSelected().put(
						i, true);

			}
			checkNum = list.size();
			dataChanged();
			break;
		// 反选
		case R.id.my_pick_new_class_textview:
			// Flips each row and moves the count by one per row: with 5 rows and 2 checked,
			// checkNum goes 2 - 2 + 3 = 3.
			for (int i = 0; i < list.size(); i++) {
				if (OtherPersonalData_Detail_LabelItemAdapter.getIsSelected()
						.get(i)) {
					OtherPersonalData_Detail_LabelItemAdapter.getIsSelected()
							.put(i, false);
					checkNum--;
				} else {
					OtherPersonalData_Detail_LabelItemAdapter.getIsSelected()
							.put(i, true);
					checkNum++;
				}
			}
			dataChanged();
			break;
		case R.id.time_table_menu_exit_time_table:

			for (int i = 0; i < list.size(); i++) {
				if (OtherPersonalData_Detail_LabelItemAdapter.getIsSelected()
						.get(i)) {
					System.out.println();
				}
			}
			dataChanged();
			break;
		}
	}

	// 初始化数据
	private void initDate() {
		new SetPresonalDetailsData_Qq().execute();
	}

	// 刷新
	private void dataChanged() {
		// 通知listView刷新
		mAdapter.notifyDataSetChanged();
		tv_show.setText("已选中" + checkNum + "项");
	}

	class SetPresonalDetailsData_Qq extends
			AsyncTask<Integer, ProgressBar, Integer> {
		List<OtherPersonalData_Detail_LabelType> jsonList;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread: builds a fresh timestamp and sign, fetches the labels, and
			// keeps the parsed list in jsonList for onPostExecute; the returned parser code
			// decides whether it is used.
			timestamp = ParamsManager.getTimestamp();
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET
					+ uid);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			String re = iEasy.GetLabel(sign, timestamp, String.valueOf(pageNo),
					String.valueOf(pageSize));
			OtherPersonalData_Details_LabelParser OMG = new OtherPersonalData_Details_LabelParser(
					re);
			int c = OMG.getCode();
			jsonList = OMG.praserList();
			return c;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.GONE);
			// Only code 1 fills the list; any other code leaves it as it was, with just the
			// progress bar hidden.
			if (result == 1) {
				initData(jsonList);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * Converts each parsed label into an {interestid, interestName} pair appended to list, keeping
	 * the server's order. If anything throws, for example on a null list, the message is printed
	 * and the rows added so far stay.
	 */
	private void initData(List<OtherPersonalData_Detail_LabelType> incominglist) {
		@SuppressWarnings("rawtypes")
		SparseArray map;

		try {
			for (int i = 0; i < incominglist.size(); i++) {
				map = new SparseArray<OtherPersonalData_Detail_LabelType>();
				map.put(i, incominglist.get(i));
				list.add(new String[] {
						((OtherPersonalData_Detail_LabelType) map.get(i)).interestid,
						((OtherPersonalData_Detail_LabelType) map.get(i)).interestName });
			}
		} catch (Exception e) {
			System.out.println("PhotoList is wrong !");
		}
	}

	/**
	 * Set by the save click and read by the submit task's background step.
	 */
	String labelIndex = "";

	// 提交服务器
	class SetPresonalDetailsData_Label extends
	AsyncTask<Integer, ProgressBar, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			timestamp = ParamsManager.getTimestamp();
			sign = ParamsManager.getMd5sign(appKey + timestamp + ver + SECRET
					+ uid);
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			// Sends the joined label ids for the current user's PID; only the response code is
			// read back.
			String re = iEasy.ModifyUserXx_Label(sign, timestamp, Service
				.getInstance().currentUserPID, labelIndex);
			OtherPersonalData_ModifyUserDataParser OMG = new OtherPersonalData_ModifyUserDataParser(
					re);
			int c = OMG.getCode();
			return c;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.GONE);
			if (result == 1) {
				Toast.makeText(OtherPersonalData_Details_Label.this, "设置成功.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OtherPersonalData_Details_Label.this, "设置失败.",
						Toast.LENGTH_SHORT).show();
			}
			// The screen closes after either outcome.
			finish();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
}
