/*
 * Stores the next init-file number as the port the quiesce listener binds.
 */
package com.jaltatia.gwagent.lib;

import java.io.IOException;

class ParseQuiescePort extends Parser {
	void parse() throws IOException {
		Initialization.quiescePort = getNumber();
		}
}
