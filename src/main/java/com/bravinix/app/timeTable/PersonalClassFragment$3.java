/*
 * Loads the raw timetable JSON for the current user, turns each entry into a ClassContent card
 * model in the fragment's classList, and then hands the list on to be sorted or drawn. In online
 * mode it asks the server for the year and term chosen in the two pickers. Otherwise it reads the
 * timetable cached in per-user preferences, and only when that cache is empty does it fetch the
 * current timetable and store it. Every path ends either in SortList with the fragment's
 * sortChoice or in message 1 to the fragment's handler, which draws the cards.
 */
package com.bravinix.app.timeTable;

import com.google.gson.Gson;
import com.bravinix.app.dao.PreferencesHelper;
import com.bravinix.app.data.Service;
import com.bravinix.app.types.ClassDetailType;
import com.bravinix.app.types.ClassTableType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;

class PersonalClassFragment$3 implements Runnable {
	private final PersonalClassFragment fragment;

	PersonalClassFragment$3(PersonalClassFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void run() {
		// The year picker's value indexes the years array, and the term picker's value is sent as
		// its decimal string.
		if (PersonalClassFragment.isOnlineMode(fragment)){
			IEasy ieasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			fragment.rawData=ieasy.getUserHistoryTimeTable(Service.getInstance().currentUserPID,PersonalClassFragment.years(fragment)[PersonalClassFragment.yearPicker(fragment).getValue()],Integer.toString(PersonalClassFragment.termPicker(fragment).getValue()));
        }else{
			// The preferences store is named from the user PID plus "-" plus USERINFO, so each
			// user's cached timetable stays separate.
			PersonalClassFragment.setPreferences(fragment,new PreferencesHelper(fragment.getActivity().getApplicationContext(),Service.getInstance().currentUserPID+"-"+fragment.USERINFO));
			fragment.rawData=PersonalClassFragment.preferences(fragment).getString("rawTimeTableData","noData");
			// "noData" is the default returned when nothing is cached, so the fetch and save below
			// run once, and later runs read the saved copy.
			if(fragment.rawData.equalsIgnoreCase("noData")){
				IEasy ieasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
				fragment.rawData= ieasy.getUserCurrentTimeTable(Service.getInstance().currentUserPID);
				PersonalClassFragment.preferences(fragment).setString("rawTimeTableData",fragment.rawData);
			}
		}
		Gson gson=new Gson();
		ClassTableType result= gson.fromJson(fragment.rawData, ClassTableType.class);
		// Only a ret of "1" rebuilds the list; any other ret leaves classList as it was before
		// this run.
		if(result.getRet().equalsIgnoreCase("1")){
			// Clearing first keeps repeated runs from stacking duplicate cards.
			PersonalClassFragment.classList(fragment).clear();
			for(ClassDetailType singleclass:result.getKebiao()){
				final PersonalClassFragment.ClassContent singleObject=fragment.new ClassContent();
				singleObject.className= singleclass.getKcName();
				singleObject.teachersname=singleclass.getTeacherName();
				String weekDayString=new String();
				String classtimeString;
				// Day numbers 1 to 7 map to the Monday to Sunday labels; any other number leaves
				// weekDayString empty, so the time text starts with a space.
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
				// For example, qsz "1" and jsz "16" give "第1周 - 第16周".
				String weekToGo="第"+singleclass.getQsz()+"周 - 第"+singleclass.getJsz()+"周";
				singleObject.classLastLength = weekToGo;
				// With firstVerses 3 and skcd 2, endclass is 3+2-1 = 4 and the text reads "星期一
				// 第3-4节"; with skcd 1 only "第3节" is shown.
				if(Integer.parseInt(singleclass.getSkcd())>1){
					int endclass=Integer.parseInt(singleclass.getFirstVerses())
							+Integer.parseInt(singleclass.getSkcd())-1;
					classtimeString = weekDayString +" " + "第" + singleclass.getFirstVerses() + "-" + endclass + "节";

				}else{
					classtimeString = weekDayString +" " + "第" + singleclass.getFirstVerses() + "节";

				}
				singleObject.classTime = classtimeString;
				if(!singleclass.getAddress().equalsIgnoreCase("")){
					singleObject.location = singleclass.getAddress();
				}else{
					singleObject.location="地点待定";
				}
				// These integers feed the comparators; a non-numeric value throws
				// NumberFormatException here and ends the run before anything is sent to the
				// handler.
				singleObject.daynumber=Integer.parseInt(singleclass.getDayNumber());
				singleObject.startweek=Integer.parseInt(singleclass.getQsz());
				singleObject.endweek=Integer.parseInt(singleclass.getJsz());
				singleObject.ID=singleclass.getKid();
				singleObject.EditID=singleclass.getKcbid();
				PersonalClassFragment.classList(fragment).add(singleObject);
			}
		}
		// An empty list skips sorting and goes straight to message 1, which then shows no cards.
		if (PersonalClassFragment.classList(fragment).size() > 0) {
			fragment.SortList(fragment.sortChoice);
		} else {
			PersonalClassFragment.handler(fragment).sendEmptyMessage(1);
		}
	}
}
