package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the TriggerAccess statement from the init file
 */
class ParseTriggerAccess extends Parser {
	void parse() throws IOException {
	Initialization.TriggerAccess = getNumber();
	}
}
