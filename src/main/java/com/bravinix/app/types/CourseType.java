/*
 * Holds one course's score and turns it into display text and a color resource, mapping numeric
 * scores and Chinese grade words onto one scale. Parcelable lets it travel in a Bundle.
 */
package com.bravinix.app.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravinix.app.activity.R;

/**
 * 一门课程的成绩。字段名与接口返回的 JSON 键相同（Gson 直接填充）。
 */
public class CourseType implements Parcelable {

	public String course_id;
	public String course_name;
	public String teacher_name;
	/** 总评成绩：分数（如 "85"）或等级（如 "良好"、"不及格"） */
	public String grade;

	public CourseType() {
	}

	/**
	 * 显示用的成绩：空成绩显示 "--"。
	 */
	public String getGradeDescribe() {
		// Blank or whitespace-only grades count as missing.
		if (grade == null || grade.trim().equals("")) {
			return "--";
		}
		return grade.trim();
	}

	/**
	 * 按成绩高低给出底色：优秀 / 良好 / 中等 / 及格 / 不及格，无成绩为灰色。
	 */
	public int getItemColorId() {
		if (grade == null || grade.trim().equals("")) {
			return R.color.score_none;
		}
		String g = grade.trim();
		float score;
		try {
			// Numbers go straight to the bands below; words throw here and fall through to the
			// word mapping.
			score = Float.parseFloat(g);
		} catch (NumberFormatException e) {
			// Checked before the pass words because "不及格" also contains "及格"; each word gets a
			// representative score, e.g. "良好" becomes 85 and lands in the good band.
			if (g.contains("不及格") || g.contains("不合格")) {
				score = 0;
			} else if (g.contains("优")) {
				score = 95;
			} else if (g.contains("良")) {
				score = 85;
			} else if (g.contains("中")) {
				score = 75;
			} else if (g.contains("及格") || g.contains("合格")) {
				score = 65;
			} else {
				// Unrecognized text gets the no-score color.
				return R.color.score_none;
			}
		}
		if (score >= 90) {
			return R.color.score_excellent;
		} else if (score >= 80) {
			return R.color.score_good;
		} else if (score >= 70) {
			return R.color.score_medium;
		} else if (score >= 60) {
			return R.color.score_pass;
		} else {
			return R.color.score_fail;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in createFromParcel.
		dest.writeString(course_id);
		dest.writeString(course_name);
		dest.writeString(teacher_name);
		dest.writeString(grade);
	}

	public static final Parcelable.Creator<CourseType> CREATOR = new Parcelable.Creator<CourseType>() {
		@Override
		public CourseType createFromParcel(Parcel source) {
			CourseType c = new CourseType();
			c.course_id = source.readString();
			c.course_name = source.readString();
			c.teacher_name = source.readString();
			c.grade = source.readString();
			return c;
		}

		@Override
		public CourseType[] newArray(int size) {
			return new CourseType[size];
		}
	};
}
