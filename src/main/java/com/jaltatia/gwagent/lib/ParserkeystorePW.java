package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the keystorePW statement from the init file
 */
class ParserkeystorePW extends Parser {
	void parse() throws IOException {
	Initialization.keystorePW = getWord();
	};
}
