/*
 * Reply for a page of course comments; reviews starts as an empty list, not null.
 */
package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentParser extends SuperParser {

	public List<ClassCommentmetadataparser> reviews = new ArrayList<>();
}
