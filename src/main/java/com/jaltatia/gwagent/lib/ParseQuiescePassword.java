/*
 * Stores the next init-file word as the password the quiesce listener expects.
 */
package com.jaltatia.gwagent.lib;

import java.io.IOException;

class ParseQuiescePassword extends Parser {
	void parse() throws IOException {
		Initialization.quiescePassword = getWord();
		}
}
