package com.bravinix.app.im.contact.myClass;

/**
 *列表排序接口，实现该接口的类会被比较进行排序。
 */
public interface ComparatorInterface {
	
	/**
	 * 获取排序字符
	 */
	public String getSortLetters();
	/**
	 * 设置排序字符
	 */
	public void setSortLetters(String sortLetters);
}
