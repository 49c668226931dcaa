package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the keystore statement from the init file
 */
class Parserkeystore extends Parser {
	void parse() throws IOException {
	Initialization.keystore = getWord();
	};
}
