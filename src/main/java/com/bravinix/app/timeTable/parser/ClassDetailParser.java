/*
 * Reply for a course detail request, holding the course itself and its listed users; both fields
 * start as empty objects.
 */
package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailParser extends SuperParser {
	public Classmetadataparser kcDetail = new Classmetadataparser();
	public List<ClassmateDetailParser> users = new ArrayList<>();
}
