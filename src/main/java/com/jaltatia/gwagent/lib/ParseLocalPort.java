package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the LocalPort command from the init file
 */
class ParseLocalPort extends Parser {
	void parse() throws IOException {
	Initialization.localport = getNumber();
	}
}
