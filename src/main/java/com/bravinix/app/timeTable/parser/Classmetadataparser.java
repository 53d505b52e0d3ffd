package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

public class Classmetadataparser extends SuperParser{

	//id
	public int kid;
	// class table id
	public String kcbid;
	// lesson name
	public String kcmc;
	
	//day of week
	public int xqj;
	
	// which period
	public int djj;
	
	//starting week
	public int qsz;
	
	//end week
	public int jsz;
	
	//odd or even weeks
	public String dsz;
	
	//class length
	public int skcd;
	
	//class type
	public int kclx;
	
	public String zs;
	
	//teacher
	public String jsmc;
	
	//class room
	public String ks;
	
	public String color;
	
	/**
	 * @意义：把类的属性值打印出来
	 */
	public String toString(){
		return "课程id"+kid+" 课程表id"+kcbid+" 课程名称"+kcmc+" 星期几"+xqj
				+" 第几节"+djj+" 起始周"+qsz+" 单双周"+dsz+" 结束周"+jsz+" 上课长度"+skcd
				+" 课程类型"+kclx+" 课室"+ks+" 教师名称"+jsmc+" 颜色"+color;
	}
}
