package com.bravinix.app.im.contact;

import com.bravinix.app.im.contact.myClass.ComparatorInterface;

import java.util.Comparator;

/**
 * 按排序字母比较：A 到 Z 在前，"#"（非字母）排在最后；字母相同的保持原有顺序。
 */
public class PinyinComparator implements Comparator<ComparatorInterface> {

	@Override
	public int compare(ComparatorInterface o1, ComparatorInterface o2) {
		String l1 = letterOf(o1);
		String l2 = letterOf(o2);
		boolean other1 = !l1.matches("[A-Z]");
		boolean other2 = !l2.matches("[A-Z]");
		if (other1 || other2) {
			// Both non-letters compare equal; a single non-letter goes last.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return l1.compareTo(l2);
	}

	/**
	 * The first sort letter, or "#" when none is set.
	 */
	private static String letterOf(ComparatorInterface o) {
		String letters = o.getSortLetters();
		if (letters == null || letters.length() == 0) {
			return "#";
		}
		return letters.substring(0, 1);
	}
}
