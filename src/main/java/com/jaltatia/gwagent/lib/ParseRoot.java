package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the Root statement for the server
 */
class ParseRoot extends Parser {
	void parse() throws IOException {
	Initialization.root = getWord();
	};
}
