package com.jaltatia.gwagent.lib;

import java.io.IOException;

/**
 * parse the Ldap command from the init file
 */
class ParseLdap extends Parser {
	void parse() throws IOException {
	Initialization.host = getWord();
	Initialization.remoteport = getNumber();
	};
}
