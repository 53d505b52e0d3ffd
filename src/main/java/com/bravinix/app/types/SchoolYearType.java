/*
 * Immutable pair of an academic year and a semester number that can travel in a Bundle through
 * Parcelable.
 */
package com.bravinix.app.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个学期：学年（如 2013-2014）加学期号（1 或 2）。
 */
public class SchoolYearType implements Parcelable {

	private String schoolYear;
	private int semester;

	public SchoolYearType(String schoolYear, int semester) {
		this.schoolYear = schoolYear;
		this.semester = semester;
	}

	public String getSchoolYear() {
		return schoolYear;
	}

	public int getSemester() {
		return semester;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// String first, then int; createFromParcel reads in the same order, and changing either
		// side breaks unparceling.
		dest.writeString(schoolYear);
		dest.writeInt(semester);
	}

	public static final Parcelable.Creator<SchoolYearType> CREATOR = new Parcelable.Creator<SchoolYearType>() {
		@Override
		public SchoolYearType createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so readString runs before readInt, as the
			// write order requires.
			return new SchoolYearType(source.readString(), source.readInt());
		}

		@Override
		public SchoolYearType[] newArray(int size) {
			return new SchoolYearType[size];
		}
	};
}
