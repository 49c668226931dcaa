/*
 * Reads a timeout number and a disposition word and stores both as the global timeout setting,
 * with the word mapped to its numeric code.
 */
package com.jaltatia.gwagent.lib;

import java.io.IOException;
import java.util.Hashtable;

/**
 * parse the TimeOutReturn statement from the init file
 */
class ParseTimeOutReturn extends Parser {
	final static Hashtable timeout_disp = new Hashtable();
	static {
		timeout_disp.put("StopFailure", new Integer(3));
		timeout_disp.put("StopSuccess", new Integer(2));
		timeout_disp.put("Proceed", new Integer(1));
	}
	void parse() throws IOException {
	// Java evaluates arguments left to right, so the number must come before the word in the file.
	Initialization.timeout = new Trigger.TimeOutDisp(getNumber(), 
		(Integer)timeout_disp.get(getWord()));
	}
}
