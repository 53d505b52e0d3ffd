/*
 * Works out the current school year and semester from the device clock when constructed.
 */
package com.bravinix.app.utils;

import java.util.Calendar;

public class SCNUCalendar {
	
	private Calendar c;
	private String semester;//学期
	private String schoolYear;//学年
	
	public SCNUCalendar() {
		c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int lastYear = year - 1;
		int nextYear = year + 1;
		// For year Y: months 1 to 5 give semester 1 of (Y-1)-Y, December gives semester 1 of
		// Y-(Y+1), and months 6 to 11 give semester 2 of (Y-1)-Y.
		if (month < 6) {
			semester = "1";
			schoolYear = lastYear + "-" + year;
		} else if (month > 11) {
			semester = "1";
			schoolYear = year + "-" + nextYear;
		} else {
			semester = "2";
			schoolYear = lastYear + "-" + year;
		}
	}
	
	public String getSchoolYear() {
		return schoolYear;
	}

	public String getSemester() {
		return semester;
	}
	
}
