package com.jaltatia.gwagent.lib;

/**
 * Set the TreeTriggers value to "true" for gateway trigger types
 */
class ParseTreeTriggers extends Parser {
	void parse() {
	Initialization.TreeTriggers = true;
	}
}
