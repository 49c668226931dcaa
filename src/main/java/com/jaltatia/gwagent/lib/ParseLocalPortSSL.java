package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the LocalPortSSL command from the init file
 */
class ParseLocalPortSSL extends Parser {
	void parse() throws IOException {
	Initialization.localportSSL = getNumber();
	}
}
