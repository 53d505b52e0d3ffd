/*
 * Fetches the user's year details from the server and caches them under "YearData" in the
 * fragment's preferences. It then parses them together with the current term and sends message 2,
 * so the handler fills the year and term pickers only after parsing has finished.
 */
package com.bravinix.app.timeTable;

import com.bravinix.app.data.Service;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;

class PersonalClassFragment$6 implements Runnable {
    private final PersonalClassFragment fragment;
    PersonalClassFragment$6(PersonalClassFragment fragment){
        this.fragment=fragment;
    }
	@Override
	public void run() {
		IEasy ieasy=new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
		PersonalClassFragment.setYearData(fragment,ieasy.getYearDetail(Service.getInstance().currentUserPID));
		PersonalClassFragment.preferences(fragment).setString("YearData",PersonalClassFragment.yearData(fragment));
		PersonalClassFragment.parseYearData(fragment,PersonalClassFragment.yearData(fragment),PersonalClassFragment.currentTerm(fragment));
		PersonalClassFragment.handler(fragment).sendEmptyMessage(2);
	}
}
