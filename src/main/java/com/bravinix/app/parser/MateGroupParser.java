/*
 * Gson target for the circles the current user is in, with a linear lookup by circle id.
 */
package com.bravinix.app.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户所在的学友圈（User_quans）的返回。
 */
public class MateGroupParser extends SuperParser {

	public List<Info> quans = new ArrayList<Info>();

	public MateGroupParser() {
	}

	/**
	 * 圈子 id 在 quans 中的位置，没有时为 -1。
	 */
	public int indexOf(long quanId) {
		// Scans from the front and returns the first match; ids [5, 9] with quanId 9 give 1.
		for (int i = 0; i < quans.size(); i++) {
			if (quans.get(i).quanId == quanId)
				return i;
		}
		return -1;
	}

	public static class Info implements Serializable {
		public long quanId;
		public String quanName;
		public String quanImg;

		public Info() {
		}
	}
}
