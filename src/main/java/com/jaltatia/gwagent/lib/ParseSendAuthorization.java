package com.jaltatia.gwagent.lib;

/**
 * indicate that the agent should send an Authorization line to the 
 * gateway triggers
 */
class ParseSendAuthorization extends Parser {
	void parse() {
	Initialization.SendAuthorization = true;
	}
}
