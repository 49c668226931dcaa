/*
 * Reads an operator word and a timing word from the init file, checks each against its allowed
 * set, and registers the pair as a trigger of interest.
 */
package com.jaltatia.gwagent.lib;

import java.io.IOException;
import java.util.Hashtable;

/**
 * parse the OfInterest command to build lists of all the triggers
 */
class ParseOfInterest extends Parser {
	final static  Object operator_value = new Object();
	final static  Object when_value = new Object();
	final static Hashtable values = new Hashtable();
	static {
        values.put("delete", operator_value);
        values.put("add", operator_value);
        values.put("modify", operator_value);
        values.put("modrdn", operator_value);
        values.put("search", operator_value);
        values.put("before", when_value);
        values.put("after", when_value);
        values.put("failed", when_value);
        
	}
	void parse() throws IOException {
	String operator = getWord();
	String when = getWord();
	// Each word must map to the marker for its own position, so "before" in the operator slot
	// fails, and any failure exits through error().
	if (values.get(operator) != operator_value) error("operator");
	if (values.get(when) != when_value) error("when");
	Initialization.addOfInterest(operator,when);
	}
}
