package com.jaltatia.gwagent.lib;

/**
 * Set the TypeTriggers value to "true" for custom trigger types
 */
class ParseTypeTriggers extends Parser{
	void parse(){
		Initialization.TypeTriggers = true;
	}
}
