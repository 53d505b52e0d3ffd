/*
 * Holds one course comment: the poster's profile fields, the text and its date. toString joins all
 * eight fields with commas, and a null field prints as "null".
 */
package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

import java.util.Date;

public class ClassCommentmetadataparser extends SuperParser {
	public String userNickname;
	public String userNumber;
	public int userSex;
	public int userId;
	public String userAvatar;
	public String userTruename;
	public String content;
	public Date date;
	
	public String toString(){
		return userNickname+","+userNumber+","+
				userSex+","+userId+","+userAvatar+","+userTruename+","+content+","+date;
	}
}
