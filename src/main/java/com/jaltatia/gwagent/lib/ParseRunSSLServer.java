package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * indicates whether or not to run the SSL server
 *
 */
class ParseRunSSLServer extends Parser {
	void parse() throws IOException {
		Initialization.RunSSLServer = getWord();
	}
}
