/*
 * Lazily created singleton offering timing hooks that do nothing and two helpers that read the
 * call stack to report where they were called from.
 */
package com.bravinix.app.utils;

import java.util.HashMap;
import java.util.Map;

public class TestUtils {

	private TestUtils() {
		
	}
	
	private static TestUtils testUtils;

	public static TestUtils getInstance() {
		if (testUtils == null) {
			testUtils = new TestUtils();
		}
		return testUtils;
	}

	private Map<String, Long> intervalMap = new HashMap<String, Long>();

	private Map<String, Long> timestampMap = new HashMap<String, Long>();

	private Map<String, String> methodMap = new HashMap<String, String>();

	// 计时功能已停用，以下方法均为空实现
	public synchronized void start(Object Object) {
	}

	public synchronized void recordTimestamp(Object Object ,String content ){
	}

	public synchronized void clearTimestamp(Object Object) {
	}

	public synchronized void end(Object Object) {
	}

	public String getCurrentMethod() {
		Throwable ex = new Throwable();
		StackTraceElement[] stackElements = ex.getStackTrace();
		StringBuffer stringBuffer = new StringBuffer();
		// Frame 0 is this method and frame 1 its caller, so frame 2 is the caller's caller; its
		// method name and getLineNumber value are joined with no separator, e.g. "onCreate42".
		stringBuffer.append(stackElements[2].getMethodName());
		stringBuffer.append(stackElements[2].getLineNumber());
		return stringBuffer.toString();
	}

	public String getCurrentLineNumbers() {	
		Throwable ex = new Throwable();
		StackTraceElement[] stackElements = ex.getStackTrace();
		StringBuffer stringBuffer = new StringBuffer();
		// Reads the same frame 2 as getCurrentMethod but returns only its getLineNumber value as
		// text.
		stringBuffer.append(stackElements[2].getLineNumber());
		return stringBuffer.toString();
	}

}
