package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the TriggerDB statement from the init file
 */
class ParseTriggerDB extends Parser {
	void parse() throws IOException {
	Initialization.triggerDB = getWord();
	}
}
