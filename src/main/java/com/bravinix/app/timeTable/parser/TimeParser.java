/*
 * Reply for getTime and getCurrentWeek, holding a single week number that defaults to zero.
 */
package com.bravinix.app.timeTable.parser;

import com.bravinix.app.parser.SuperParser;

public class TimeParser extends SuperParser{
	public int week;
}
