/*
 * Holds one user listed under a course. Unlike in the comment type, sex and id are strings here,
 * and toString joins all eight fields with commas.
 */
package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

public class ClassmateDetailParser extends SuperParser {
	public String userNickname;
	public String userNumber;
	public String userSex;
	public String userId;
	public String userAvatar;
	public String userTruename;
	public String userClass;
	public String userCollege;
	
	public String toString(){
		return userNickname+","+userNumber+","+
				userSex+","+userId+","+userAvatar+","+userTruename+","+userClass+","+userCollege;
	}
}
