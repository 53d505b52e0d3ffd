/*
 * Lists the members of a class, or a list of classes when there are several. When launched with
 * type CLASS plus item and a serialized classmateList, it shows that class's members at once. With
 * any other type it fetches the classes over the network and picks a mode from how many come back.
 * The type field then decides what a row tap does: in CLASS_LIST it relaunches this activity in
 * CLASS mode for the tapped class, and in CLASS it opens the tapped member's profile. Members are
 * sorted by sort letter so the SideBar can jump to the first row for a letter.
 */
package com.bravinix.app.im.contact.myClass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.model.ClassmateList;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.contact.CharacterParser;
import com.bravinix.app.im.contact.PinyinComparator;
import com.bravinix.app.im.contact.SideBar;
import com.bravinix.app.net.ImuResponse;

import java.util.Collections;
import java.util.List;

public class MyClassActivity extends ReturnActivity implements AdapterView.OnItemClickListener {

	private int type;
	public static final String TYPE = "type";//标示班级的形式，是班级还是班级列表
	public static final int NO_DEFINE = -1;
	public static final int CLASS = 0;
	public static final int CLASS_LIST = 1;

	/**
	 * Index into classmateList.getClassmate() of the class being shown.
	 */
	private int item;//标示所点击的班级
	private ListView listView;
	private SideBar sideBar;//右侧容器
	private TextView dialog;//右侧快速索引提示

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	ClassesAdapter classesAdapter;
	MyClassAdapter myClassAdapter;

	ClassmateList classmateList;
	ClassmateList.Classmate classmate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result);
		initView();
		type = getIntent().getIntExtra("type",NO_DEFINE);
		if (CLASS == type) {
			// Without an item index nothing is loaded and the list stays empty.
			item = getIntent().getIntExtra("item", -1);
			if (item != -1) {
				classmateList = (ClassmateList) getIntent().getSerializableExtra("classmateList");
				if (classmateList.getClassmate().get(item).getUsers() != null) {
					setTitle(classmateList.getClassmate().get(item).getUnitName()
							+ "(" + classmateList.getClassmate().get(item).getUsers().size()
							+ "人)");
					myClassAdapter = new MyClassAdapter(this, filledData(classmateList
							.getClassmate().get(item).getUsers()));
				}
				// If the class has no users, myClassAdapter is still null here and the list is
				// left empty.
				listView.setAdapter(myClassAdapter);
			}
		} else{
			inBusy();
			ImNet.requestClassMate(new ClassMateListener(getApplicationContext()),
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("err");
							outBusy();
						}
					});
		}
	}
	
	void initView() {
		listView = (ListView) findViewById(R.id.im_search_result_lv);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.VISIBLE);
		//SideBar滚动事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (myClassAdapter != null) {
					// This jumps only in class mode; in class-list mode myClassAdapter is null and
					// touches are ignored. A result of -1 means no member starts with that letter.
					int position = myClassAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});
		listView.setOnItemClickListener(this);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type == CLASS_LIST) {
			Intent intent = new Intent(this, MyClassActivity.class);
			intent.putExtra(TYPE, CLASS);
			intent.putExtra("classmateList", classmateList);
			intent.putExtra("item", position);
			startActivity(intent);
		} else {
			Intent it = new Intent(this, OtherPersonalData_OthersShow.class);
			// The position maps to the right user because filledData sorted this same users list
			// in place before it was shown.
			it.putExtra("userId", "" + classmateList.getClassmate().get(item)
					.getUsers().get(position).getUserId());
			startActivity(it);
		}

	}

	/**
	 * 为listView填充数据，并为SideBar提供排序服务
	 * 
	 */
	private List<ClassmateList.User> filledData(List<ClassmateList.User> classmateList) {
		if (classmateList != null) {
			for (int i = 0; i < classmateList.size(); i++) {
				// Users that already carry a sort letter keep it, so only entries without one need
				// a pinyin conversion.
				if (classmateList.get(i).getSortLetters() == null) {// 仅在尚未设置排序字符时计算拼音
					String pinyin = characterParser.getSelling(classmateList.get(i).getUserNickname());
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// Only a Latin letter is kept as the section key; anything else goes under
					// "#". For example, a pinyin of "li" gives "L", while one starting with a
					// digit gives "#".
					if (sortString.matches("[A-Z]")) {
						classmateList.get(i).setSortLetters(sortString.toUpperCase());
					} else {
						classmateList.get(i).setSortLetters("#");
					}
				}
			}
			// Sorting in place makes the returned list the same object as the argument, which
			// onItemClick relies on when it indexes users by position.
			Collections.sort(classmateList, pinyinComparator);
		}
		return classmateList;
	}

	private class ClassMateListener extends ImuResponse<ClassmateList> {

		public ClassMateListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(ClassmateList result) {
			System.out.println("onResponse:" + result);
			if (result != null && result.getClassmate() != null) {
				classmateList = result;
				// A single class skips the class list: type switches to CLASS with item 0, so taps
				// open profiles directly.
				if (result.getClassmate().size() == 1) {
					type = CLASS;
					item = 0;
					if (result.getClassmate().get(item).getUsers() != null) {
						myClassAdapter = new MyClassAdapter(MyClassActivity.this, filledData(result
								.getClassmate().get(item).getUsers()));
						listView.setAdapter(myClassAdapter);
						setTitle(result.getClassmate().get(item).getUnitName() + "("
								+ result.getClassmate().get(item).getUsers().size() + "人)");
					}
				} else if (result.getClassmate().size() > 1) {
					setTitle("班级列表");
					classesAdapter = new ClassesAdapter(MyClassActivity.this, result.getClassmate());
					listView.setAdapter(classesAdapter);
					type = CLASS_LIST;
				} else {
					// With no classes, a message page replaces the list.
					inPage(2, getResources().getString(R.string.not_class_info));
				}
			}
			outBusy();
		}

		@Override
		public void onImuResponseFail(ClassmateList result) {
			// The server's info text is shown as a long toast.
			Toast.makeText(MyClassActivity.this.getApplicationContext(), result.info, Toast.LENGTH_LONG).show();
			outBusy();
		}

		@Override
		public void onResponseFinally(){
		}
	}
}
