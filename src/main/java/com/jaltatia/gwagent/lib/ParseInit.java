package com.jaltatia.gwagent.lib;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * object to parse the init file.  calls the appropriate
 * handlers depending on the keyword
 */
class ParseInit extends Parser {
	void parse() throws IOException {
	int type;
	Parser p;	
	while ((type = getToken()) != StreamTokenizer.TT_EOF) {
		if (type != StreamTokenizer.TT_WORD) error("valid configuration command");
		p = (Parser)hash.get(token.sval);
		if (p == null) error("valid configuration command");
		p.parse();
		}
	};
}
