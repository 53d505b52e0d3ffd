/*
 * Reply holding a list of course entries, used for the user's table, for search, for history and
 * for edit requests.
 */
package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

import java.util.ArrayList;
import java.util.List;

public class Userkebiaoparser extends SuperParser{
	public List<Classmetadataparser> kebiao = new ArrayList<Classmetadataparser>();
}
