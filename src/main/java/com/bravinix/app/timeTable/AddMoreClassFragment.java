/*
 * Lets the user find courses, either by typed text or by a week, weekday and period range, page
 * through the results, and add one to their own timetable. Each new search resets pageNo to "1",
 * clears the shared list in userKeBiaoParser and sends a request. searchClassByDetailListener
 * appends every returned page to that list, and SearchResultAdapter reads the list directly.
 * Load-more repeats whichever query currentType names with the next page. Adding goes from a row's
 * button through showAddDialog, which stores the chosen course in parser, then canAdd, addClass
 * and AddClassListener, which saves the course into ViewPageFragment's data and SharedPreferences.
 */
package com.bravinix.app.timeTable;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView.Mode;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView.OnLoadingListener;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

public class AddMoreClassFragment extends Fragment {
	/**
	 * Shown at the start of every search request and dismissed by that request's success or error
	 * listener; adding a course does not use it.
	 */
	private XiaomuBusyDialog busyDialog;
	
	private EditText searchBar;
	private ImageView searchBtn;
	private LinearLayout searchBtnLin;
	private TextView filterBtn;
	
	private WipeUpOrDownToRefreshListView classList;
	private SearchResultAdapter searchResultAdapter;
	
	private RelativeLayout filterResultRel;
	private TextView refilterBtn;
	private TextView filterResult;
	
	private NumberPicker weekPicker;
	private NumberPicker dayPicker;
	private NumberPicker startPicker;
	private NumberPicker endPicker;
	
	/**
	 * Twenty labels, one for each weekPicker value 1..20; forSearch reads them at index week - 1.
	 */
	private String[] weekItems = {"第1周", "第2周", "第3周", "第4周", "第5周",
									"第6周", "第7周", "第8周", "第9周", "第10周",
									"第11周", "第12周", "第13周", "第14周", "第15周",
									"第16周", "第17周", "第18周", "第19周", "第20周"};
	/**
	 * Five labels matching dayPicker values 1..5, read by forSearch at index day - 1.
	 */
	private String[] dayItems = {"周1", "周2", "周3", "周4", "周5"};
	/**
	 * Twelve period labels shared by startPicker and endPicker; forSearch reads the first and last
	 * period at start - 1 and start + skcd - 2.
	 */
	private String[] timeItems = {"第1节", "第2节", "第3节", "第4节", "第5节", "第6节", 
									"第7节", "第8节", "第9节", "第10节", "第11节", "第12节"};
	
	private TextView pickResult;
	
	private Dialog timeDialog;
	
	/**
	 * Holds the accumulated search results in kebiao, which the adapter, the item click and
	 * showAddDialog all index by row position; it is cleared before each new search and grows with
	 * each page.
	 */
	private Userkebiaoparser userKeBiaoParser;
	
	private Dialog addDialog;
	
	
	//查询参数
	private String week;
	private String day;
	private String start;
	private String end;
	/**
	 * Number of periods the course lasts, computed as end - start + 1 in the time dialog or passed
	 * in through setVar.
	 */
	public String skcd;
	public String pageSize = "10";
	/**
	 * Kept as a string and parsed with Integer.valueOf on every load-more or failed request.
	 */
	public String pageNo;
	/**
	 * The last typed query, kept so that load-more can request further pages of the same text
	 * search.
	 */
	private String content;
	
	/**
	 * The course the add dialog is showing, read later by canAdd, addClass and AddClassListener
	 * after the dialog is confirmed.
	 */
	private Classmetadataparser parser;
	
	/**
	 * Set by setVar so that onCreateView runs a time search at once (setVar searches itself when
	 * the view exists). forSearch clears it.
	 */
	private boolean fill = false;
	//区分当前的类型，是以内容为筛选条件还是以时间作为筛选条件
	private enum Type {Time, Name};
	/**
	 * Decides which query onLoadMore repeats: a Time search reuses week/start/skcd/day, and a Name
	 * search reuses content.
	 */
	private Type currentType = Type.Name;
	
	//添加课程的锁
	private boolean canOperate = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_table_add_more_class, null);
		busyDialog = new XiaomuBusyDialog(getActivity());
		// initVar must run before initView because the adapter set there reads userKeBiaoParser.
		// initView must precede setListener, which attaches to the views it finds. The fill check
		// comes last because forSearch writes to those views.
		initVar();
		initView(view);
		setListener();
		
		
		
		if(fill){
			forSearch();
		}
		return view;
	}

	private void initView(View view){
		searchBar = (EditText) view.findViewById(R.id.time_table_add_more_class_search_txt);
		searchBtn = (ImageView) view.findViewById(R.id.time_table_add_more_class_search_btn);
		searchBtnLin = (LinearLayout) view.findViewById(R.id.time_table_add_more_class_search_btn_lin);
		filterBtn = (TextView) view.findViewById(R.id.time_table_add_more_class_filter_btn);
		
		classList = (WipeUpOrDownToRefreshListView) view.findViewById(R.id.time_table_add_more_class_result_list);
		// Loading stays off until searchClassByDetailListener gets a non-empty result and switches
		// the list to Up_Only.
		classList.setRefreshMode(Mode.None);
		searchResultAdapter = new SearchResultAdapter();
		//实现加载更多的方法
		classList.setOnLoadingListener(new OnLoadingListener() {
			
			@Override
			public void onLoadNew() {
				
			}
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request is sent, and the error listeners
				// subtract one again so the next load-more retries the same page.
				pageNo = String.valueOf(Integer.valueOf(pageNo) + 1);
				if(currentType.equals(Type.Time)){
					//pageSize不变,pageNo加1
					searchClassByDetail(week, start, skcd, day, pageSize, pageNo);
				} else {
					searchClassByContent(content, pageSize, pageNo);
				}
				
			}
		});
		classList.setAdapter(searchResultAdapter);
		
		filterResultRel = (RelativeLayout) view.findViewById(R.id.time_table_add_more_class_result_rel);
		refilterBtn = (TextView) view.findViewById(R.id.time_table_add_more_class_refilter_btn);
		filterResult = (TextView) view.findViewById(R.id.time_table_add_more_class_filter_result);
		
		
		
		
	}
	
	private void initVar(){
		userKeBiaoParser = new Userkebiaoparser();
	}
	
	
	private void setListener(){
		filterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
		
		filterResultRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
		
		searchBtnLin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A text search starts over from page 1 and empties the list first, so its results
				// are not appended to those of an earlier search.
				currentType = Type.Name;
				pageSize = "10";
				pageNo = "1";
				content = searchBar.getText().toString();
				userKeBiaoParser.kebiao.clear();
				searchResultAdapter.notifyDataSetChanged();
				searchClassByContent(content, pageSize, pageNo);
			}
		});
		
		classList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
					long id) {
				
				// getItemId returns the data position, so the id rather than itemPosition indexes
				// kebiao; an id of -1 does not open anything.
				if(id != -1){
					int position = (int) id;
					// The content fragment is looked up under the key "contentFragment" and
					// switched to page 3 with the row's kcbid and kid.
					ViewPageFragment viewPageFragment = (ViewPageFragment) SlidingActivity.fragmentMap.get("contentFragment");
					viewPageFragment.switchContent(3, userKeBiaoParser.kebiao.get(position).kcbid, String.valueOf(userKeBiaoParser.kebiao.get(position).kid), null);		
				}
			}
		});
		
	}
	
	/**
	 * A new dialog is built on every call. The period text runs from djj to djj + skcd - 1, so djj
	 * 3 with skcd 2 shows "第3-4节".
	 */
	private void showAddDialog(int position){
		addDialog = new Dialog(getActivity(), R.style.MyDialog);
		Window window = addDialog.getWindow();  
	    WindowManager.LayoutParams lp = window.getAttributes();
	    lp.dimAmount=0.3f;
	    parser = userKeBiaoParser.kebiao.get(position);
		View dialogView = ((LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time_table_add_more_class_add_dialog, null);
		TextView className = (TextView) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_class_name);
		TextView teacher = (TextView) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_teacher);
		TextView classRoom = (TextView) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_classroom);
		TextView classTime = (TextView) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_class_time);
		TextView classWeek = (TextView) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_class_week);
		className.setText(parser.kcmc);
		teacher.setText(parser.jsmc);
		classRoom.setText(parser.ks);
		classTime.setText("周" + parser.xqj + " 第" + parser.djj + "-" + (parser.djj + parser.skcd - 1) + "节");
		classWeek.setText("第" + parser.qsz + "-" + parser.jsz + "周");
		LinearLayout cancel = (LinearLayout) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		LinearLayout confirm = (LinearLayout) dialogView.findViewById(R.id.time_table_add_more_class_add_dialog_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewPageFragment viewPageFragment = (ViewPageFragment) SlidingActivity.fragmentMap.get("contentFragment");
				Userkebiaoparser userkebiaoparser = viewPageFragment.getClassData();
				
				// Conflicts are checked against the timetable currently held by ViewPageFragment.
				// canOperate lets only one add request be pending at a time, and the dialog stays
				// open if a conflict toast is shown.
				if(canAdd(userkebiaoparser)){
					if(canOperate){
						addClass();
						canOperate = false;
					}
				} else {
					
					Toast.makeText(getActivity(), "本与当前课表时间有冲突，请检查课表.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		addDialog.setContentView(dialogView);
		addDialog.show();
	}
	
	/**
	 * Returns false when any existing course clashes with parser, and true for an empty timetable.
	 * Two courses clash when their week ranges overlap, they fall on the same weekday, and their
	 * odd/even markers are compatible: equal, or one blank and the other "单" or "双" ("单" against
	 * "双" never clashes). Their periods must also meet. The first test catches the new start
	 * inside the existing range, the second the new end inside it, and the third the new range
	 * covering it. Example: existing djj 4, skcd 1 (period 4) against new djj 3, skcd 3 (periods
	 * 3..5) fails the first two tests but meets the third.
	 */
	private boolean canAdd(Userkebiaoparser userkebiaoparser){
		boolean canAdd = true;
		
		for(int i = 0; i < userkebiaoparser.kebiao.size(); i++){
			//判断时间是否冲突
			if(
					(userkebiaoparser.kebiao.get(i).jsz >= parser.qsz) &&
					(userkebiaoparser.kebiao.get(i).qsz <= parser.jsz) &&
					//判断星期是否相等
					(userkebiaoparser.kebiao.get(i).xqj == parser.xqj) &&
					//判断单双周是否冲突
					(
					 (
							(TextUtils.equals(userkebiaoparser.kebiao.get(i).dsz, parser.dsz)) || 
							(userkebiaoparser.kebiao.get(i).dsz.equals("单") && parser.dsz.equals("")) || 
							(userkebiaoparser.kebiao.get(i).dsz.equals("双") && parser.dsz.equals("")) ||
							(userkebiaoparser.kebiao.get(i).dsz.equals("") && parser.dsz.equals("单")) ||
							(userkebiaoparser.kebiao.get(i).dsz.equals("") && parser.dsz.equals("双"))
							
					 ))			
			){
				//判断是否在上课的节的范围内
				if(userkebiaoparser.kebiao.get(i).djj <= parser.djj 
				&& parser.djj <= userkebiaoparser.kebiao.get(i).djj + userkebiaoparser.kebiao.get(i).skcd - 1)
					canAdd = false;
				else if(userkebiaoparser.kebiao.get(i).djj <= parser.djj + parser.skcd - 1
				&& (parser.djj + parser.skcd - 1) <= userkebiaoparser.kebiao.get(i).djj + userkebiaoparser.kebiao.get(i).skcd - 1)
					canAdd = false;
				else if(userkebiaoparser.kebiao.get(i).djj >= parser.djj
						&& (parser.djj + parser.skcd - 1) >= (userkebiaoparser.kebiao.get(i).djj + userkebiaoparser.kebiao.get(i).skcd - 1))
					canAdd = false;
			}
		}
		return canAdd;
	}
	
	//添加课程
	private void addClass(){
		// Success goes to AddClassListener. On a network error the add lock is released so the
		// user can confirm again; the add dialog stays open.
		TimeTableNetRequest.addClass(SlidingActivity.userNumber, parser.kcbid, new AddClassListener(),
				new com.android.volley.Response.ErrorListener() {
			
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "十分抱歉，当前网络状态不稳定，添加课程失败!", Toast.LENGTH_SHORT).show();
						canOperate = true;
					}
		});
	}
	
	//根据时间显示弹窗
	private void showTimeDialog(){
		// Dialog and pickers are recreated on every call, so each opening starts from week 1,
		// weekday 1, period 1 to period 1.
		timeDialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = ((LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time_table_time_dialog, null);
		pickResult = (TextView) view.findViewById(R.id.time_table_time_dialog_result);
		weekPicker = (NumberPicker) view.findViewById(R.id.time_table_time_dialog_week);
		dayPicker = (NumberPicker) view.findViewById(R.id.time_table_time_dialog_day);
		startPicker = (NumberPicker) view.findViewById(R.id.time_table_time_dialog_start);
		endPicker = (NumberPicker) view.findViewById(R.id.time_table_time_dialog_end);
		
		
		//init weekPicker
		weekPicker.setMaxValue(20);
		weekPicker.setMinValue(1);
		weekPicker.setDisplayedValues(weekItems);
		weekPicker.setValue(1);
		weekPicker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker view, int oldVlue, int newValue) {
				setPickResult();
			}
		});
		
		
		//init dayPicker
		dayPicker.setMaxValue(5);
		dayPicker.setMinValue(1);
		dayPicker.setDisplayedValues(dayItems);
		dayPicker.setValue(1);
		dayPicker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker view, int oldVlue, int newValue) {
				setPickResult();
			}
		});
		
		//init startPicker
		startPicker.setMaxValue(12);
		startPicker.setMinValue(1);
		startPicker.setDisplayedValues(timeItems);
		startPicker.setValue(1);
		startPicker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker view, int oldVlue, int newValue) {
				// Moving the start drags the end to the same value, and the end listener pushes
				// the end back up to the start when it is set lower, so end is never below start
				// and skcd is at least 1.
				endPicker.setValue(newValue);
				setPickResult();
			}
		});
		
		//init endPicker
		endPicker.setMaxValue(12);
		endPicker.setMinValue(1);
		endPicker.setDisplayedValues(timeItems);
		endPicker.setValue(1);
		endPicker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker view, int oldVlue, int newValue) {
				if(newValue < startPicker.getValue()){
					endPicker.setValue(startPicker.getValue());
				}
				setPickResult();
			}
		});
		
		// Fills the summary text once before any picker is touched.
		setPickResult();
		RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.time_table_time_dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});
		
		RelativeLayout confirm = (RelativeLayout) view.findViewById(R.id.time_table_time_dialog_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//首先判断选择条件是否有填充，若无填充，直接关闭弹窗
				if(weekPicker.getValue() == 0 && dayPicker.getValue() == 0 && 
						startPicker.getValue() == 0 && endPicker.getValue() == 0){
					timeDialog.dismiss();
				} else {
					// Replaces the filter button with the result bar. The two-space separators
					// from setPickResult become ";", so "第2周  周3  第1节--第2节" is shown as
					// "第2周;周3;第1节--第2节".
					filterBtn.setVisibility(View.GONE);
					filterResultRel.setVisibility(View.VISIBLE);
					refilterBtn.setVisibility(View.VISIBLE);
					filterResult.setVisibility(View.VISIBLE);
					filterResult.setText(pickResult.getText().toString().replaceAll("  ", ";"));
					timeDialog.dismiss();
					// The old results are dropped and the list redrawn before the new query is
					// sent, because each response is appended.
					userKeBiaoParser.kebiao.clear();
					searchResultAdapter.notifyDataSetChanged();
					
					//request parameters
					week = String.valueOf(weekPicker.getValue());
					day = String.valueOf(dayPicker.getValue());
					start = String.valueOf(startPicker.getValue());
					end = String.valueOf(endPicker.getValue());
					// For example, start 3 and end 5 give skcd "3"; the request sends start and
					// length, not end.
					skcd = String.valueOf(endPicker.getValue() - startPicker.getValue() + 1);
					
					//show parameters
					Log.e("com.bravinix.add.more.class.week.value", week);
					Log.e("com.bravinix.add.more.class.day.value", day);
					Log.e("com.bravinix.add.more.class.start.value", start);
					Log.e("com.bravinix.add.more.class.end.value", end);
					Log.e("com.bravinix.add.more.class.skcd.value", skcd);
					
					//初始化参数
					pageSize = "10";
					pageNo  = "1";
					
					// Marks the search as a time search so that load-more repeats
					// searchClassByDetail with the same fields.
					currentType = Type.Time;
					
					searchClassByDetail(week, start, skcd, day, pageSize, pageNo);
					
				}
				
			}
		});
		
		
		
		timeDialog.setContentView(view);
		Window window = timeDialog.getWindow();  
	    WindowManager.LayoutParams lp = window.getAttributes();
	    lp.dimAmount=0.3f;
		timeDialog.show();
		
	}
	
	/**
	 * Builds "第W周  周D  第S节--第E节" from the pickers. A picker value of 0 drops its part, and a 0
	 * start or end also drops the "--". The two-space separator is what the confirm handler later
	 * turns into ";".
	 */
	private void setPickResult(){
		String sp = "  "; 
		String willDi = "--";
		String weekResult = "第" + weekPicker.getValue() + "周";
		if(weekPicker.getValue() == 0)
			weekResult = "";
		
		String dayResult = "周" + dayPicker.getValue();
		if(dayPicker.getValue() == 0)
			dayResult = "";
		
		String startResult = "第" + startPicker.getValue() + "节";
		if(startPicker.getValue() == 0){
			startResult = "";
			willDi = "";
		}
		
		String endResult = "第" + endPicker.getValue() + "节";
		if(endPicker.getValue() == 0){
			endResult = "";
			willDi = "";
		}
		pickResult.setText(weekResult + sp + dayResult + sp + startResult + willDi + endResult);
	}
	
	
	/**
	 * Has no data of its own: it reads userKeBiaoParser.kebiao on every call, so callers must call
	 * notifyDataSetChanged after changing that list.
	 */
	private class SearchResultAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return userKeBiaoParser.kebiao.size();
		}

		@Override
		public Object getItem(int position) {
			return userKeBiaoParser.kebiao.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup viewGroup) {
			
			ViewHolder viewHolder;
			// Rows are recycled, so views are looked up once and kept in a ViewHolder tag. The
			// text is rebound on every call.
			if(contentView == null){
				contentView = View.inflate(getActivity(), R.layout.time_table_add_more_class_list, null);
				viewHolder = new ViewHolder();
				
				viewHolder.addBtn = (ImageView) contentView.findViewById(R.id.time_table_add_more_class_list_add_btn);
				viewHolder.className = (TextView) contentView.findViewById(R.id.time_table_add_more_class_list_class_name);
				viewHolder.teacher = (TextView) contentView.findViewById(R.id.time_table_add_more_class_list_teacher);
				viewHolder.classroom = (TextView) contentView.findViewById(R.id.time_table_add_more_class_list_classroom);
				viewHolder.classTime = (TextView) contentView.findViewById(R.id.time_table_add_more_class_list_class_time);
				viewHolder.classWeek = (TextView) contentView.findViewById(R.id.time_table_add_more_class_list_class_week);
				
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			viewHolder.className.setText(userKeBiaoParser.kebiao.get(position).kcmc);
			viewHolder.teacher.setText(userKeBiaoParser.kebiao.get(position).jsmc);
			viewHolder.classroom.setText(userKeBiaoParser.kebiao.get(position).ks);
			viewHolder.classTime.setText("周" + userKeBiaoParser.kebiao.get(position).xqj + 
					" 第" + userKeBiaoParser.kebiao.get(position).djj + "-" + 
							(userKeBiaoParser.kebiao.get(position).djj + userKeBiaoParser.kebiao.get(position).skcd - 1) + 
							"节");
			viewHolder.classWeek.setText("第" + userKeBiaoParser.kebiao.get(position).qsz + "-" + 
								userKeBiaoParser.kebiao.get(position).jsz + "周");
			
			// A new listener is set on every bind so that a recycled row's button opens the course
			// now at this position.
			viewHolder.addBtn.setOnClickListener(new AddClassBtnListener(position));
			
			return contentView;
		}
	}
	
	/**
	 * Carries the row position so that a click opens the add dialog for that entry of kebiao.
	 */
	private class AddClassBtnListener implements OnClickListener {

		private int position;
		public AddClassBtnListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			showAddDialog(position);
		}
		
	}
	
	private class ViewHolder{
		private ImageView addBtn;
		private TextView className;
		private TextView teacher;
		private TextView classroom;
		private TextView classTime;
		private TextView classWeek;
	}
	
	/**
	 * Handles responses for both text and time searches. A successful page is appended and the
	 * list's loading state ended. An empty page with an empty list shows a toast and turns loading
	 * off; otherwise Up_Only lets the user request another page. When isSucceed is false, only the
	 * busy dialog is dismissed.
	 */
	private class searchClassByDetailListener implements Response.Listener<Userkebiaoparser> {

		@Override
		public void onResponse(Userkebiaoparser userkebiaoparser) {
			busyDialog.dismiss();
			if(userkebiaoparser.isSucceed()){
				for(int i=0; i< userkebiaoparser.kebiao.size(); i++){
					Log.e("com.bravinix.time.table.add.more.class.search.class", userkebiaoparser.kebiao.get(i).toString());
				}
				
				userKeBiaoParser.kebiao.addAll(userkebiaoparser.kebiao);
				classList.loadCompleted();
				
				if(userkebiaoparser.kebiao.size() == 0 && userKeBiaoParser.kebiao.size() == 0){
					Toast.makeText(getActivity(), "搜索结果为空", Toast.LENGTH_SHORT).show();
					classList.setRefreshMode(Mode.None);
				}  else {
					classList.setRefreshMode(Mode.Up_Only);
				}
				
				searchResultAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * On success the chosen course is appended to ViewPageFragment's timetable and the whole
	 * timetable is stored as JSON. The preferences file and the key are both named
	 * TIMETABLEINFO-userNumber, and commit writes synchronously. The timetable view is then
	 * refreshed and removeFragment(0) is called. The lock is released and the dialog dismissed
	 * whether or not the add succeeded.
	 */
	private class AddClassListener implements Response.Listener<SuperParser> {

		@Override
		public void onResponse(SuperParser parser) {
			if(parser.isSucceed()){
				Toast.makeText(getActivity(), "成功添加课程!", Toast.LENGTH_SHORT).show();
				//首先添加到KCB中		
				ViewPageFragment viewPageFragment = (ViewPageFragment) SlidingActivity.fragmentMap.get("contentFragment");
				Userkebiaoparser userkebiaoparser = viewPageFragment.getClassData();
				// The qualified name is needed because the parameter named parser hides the field
				// that holds the chosen course.
				userkebiaoparser.kebiao.add(AddMoreClassFragment.this.parser);
				String Json = ImuJson.toJson(userkebiaoparser);
				SharedPreferences sp = getActivity().getSharedPreferences(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber, Activity.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber, Json);
				editor.commit();
				viewPageFragment.timeTableRefreshData();
				viewPageFragment.removeFragment(0);
			}
			canOperate = true;
			addDialog.dismiss();
			
		}
	
	}
	

	
	//根据时间返回相应的结果
	private void searchClassByDetail(String week, String start, String skcd, String day, String pageSize, String pageNo){
		busyDialog.show();
		TimeTableNetRequest.searchClass(week, start, skcd, day, "", pageSize, pageNo, new searchClassByDetailListener(),
				new com.android.volley.Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("com.bravinix.time.table.add.more.class.search.error", "----------error");
						Toast.makeText(getActivity(), "十分抱歉，当前网络不稳定，请稍后再搜索.", Toast.LENGTH_SHORT).show();
						busyDialog.dismiss();
						classList.loadCompleted();
						// Undoes the increment from onLoadMore. When a first-page request fails,
						// pageNo becomes "0" and the next load-more asks for page 1 again.
						AddMoreClassFragment.this.pageNo = String.valueOf(Integer.valueOf(AddMoreClassFragment.this.pageNo) - 1);
					}
				});
	}
	
	/**
	 * Sends empty week, start, skcd and day with the text, and shares the time search's result
	 * listener.
	 */
	private void searchClassByContent(String Content, String pageSize, String pageNo){
		busyDialog.show();
		TimeTableNetRequest.searchClass("", "", "", "", Content, pageSize, pageNo, new searchClassByDetailListener(),
				new com.android.volley.Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("com.bravinix.time.table.add.more.class.search.content.error", "----------error");
						Toast.makeText(getActivity(), "十分抱歉，当前网络不稳定，请稍后再搜索.", Toast.LENGTH_SHORT).show();
						busyDialog.dismiss();
						classList.loadCompleted();
						AddMoreClassFragment.this.pageNo = String.valueOf(Integer.valueOf(AddMoreClassFragment.this.pageNo) - 1);
					}
				});
	}
	
	/**
	 * Expects day, start and skcd to be numeric strings in range for the label arrays; week may be
	 * "". For example, week "3", day "2", start "5", skcd "2" show "第3周; 周2; 第5节-第6节", and an
	 * empty week leaves out the first part. It then runs a time search with the current pageSize
	 * and with pageNo as set by setVar, and clears fill so that a later onCreateView does not
	 * repeat the search.
	 */
	private void forSearch(){
		filterBtn.setVisibility(View.GONE);
		
		refilterBtn.setVisibility(View.VISIBLE);
		filterResult.setVisibility(View.VISIBLE);
		filterResultRel.setVisibility(View.VISIBLE);
		Log.e("com.bravinix.add.more.class.fragment.for.search.params", "week:" + week + ",day:" + day + ",start:" + start + ",skcd:" + skcd);
		
		if(!week.equals("")){
			filterResult.setText(weekItems[Integer.valueOf(week) - 1] 
				+ "; " + dayItems[Integer.valueOf(day) - 1] + "; " 
				+ timeItems[Integer.valueOf(start) - 1] + "-" 
				+ timeItems[Integer.valueOf(skcd) + Integer.valueOf(start) - 1 - 1]);
		} else {
			filterResult.setText(dayItems[Integer.valueOf(day) - 1] + "; " + 
				timeItems[Integer.valueOf(start) - 1] + "-" 
				+ timeItems[Integer.valueOf(skcd) + Integer.valueOf(start) - 1 - 1]);
		}
		
		currentType = Type.Time;
		userKeBiaoParser.kebiao.clear();
		searchResultAdapter.notifyDataSetChanged();
		searchClassByDetail(week, start, skcd, day, pageSize, pageNo);
		
		fill = false;
	}
	
	//赋参数
	public void setVar(String week, String day, String start, String skcd){
		this.week = week;
		this.day = day;
		this.start = start;
		this.skcd = skcd;
		
		this.pageNo = "1";
		fill = true;
		// A page kept (hidden) since the last visit has its view already: search now.
		if(getView() != null){
			forSearch();
		}
	}
	
}
