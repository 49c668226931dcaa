package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.util.Crypt;

import java.io.IOException;

/**
 * parse the SuperUser line of the init file
 */
class ParseSuperUser extends Parser {
	void parse() throws IOException {
	String user = getWord();
	String xuser = getWord();
	Crypt c = new Crypt(0xc1L);
	Initialization.super_user_auth = new Authorization(user, c.decrypt(xuser));
	}
}
