/*
 * Holds the shared tokenizer and the table mapping each init-file keyword to the object that
 * parses its arguments. Subclasses pull arguments through getWord and getNumber, which stop the
 * program on any token of the wrong kind. Every helper reads the static token, so it must be
 * assigned before any parse() runs.
 */
package com.jaltatia.gwagent.lib;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Hashtable;

/**
 * A class to handle the parsing of the init file.  Only has a few
 * helper functions and the abstract parse() function
 */
abstract class Parser {
	static StreamTokenizer token;
	/**
	 * Keys match keywords exactly as written, case included; each value is one parser instance
	 * reused for every occurrence of its keyword.
	 */
	final static Hashtable hash = new Hashtable();
	static {
		hash.put("OfInterest",new ParseOfInterest());
		hash.put("SuperUser",new ParseSuperUser());
		hash.put("Ldap",new ParseLdap());
		hash.put("Root", new ParseRoot());
		hash.put("SendAuthorization",new ParseSendAuthorization());
		hash.put("TreeTriggers",new ParseTreeTriggers());
		hash.put("TypeTriggers",new ParseTypeTriggers());
		hash.put("Debug",new ParseDebug());
		hash.put("TimeOutReturn", new ParseTimeOutReturn());
		hash.put("LocalPort", new ParseLocalPort());
		hash.put("TriggerAccess", new ParseTriggerAccess());
		hash.put("QuiescePort", new ParseQuiescePort());
		hash.put("TriggerDB", new ParseTriggerDB());
		hash.put("QuiescePassword", new ParseQuiescePassword());

                hash.put("LocalPortSSL", new ParseLocalPortSSL());
                hash.put("RunSSLServer", new ParseRunSSLServer());
                hash.put("remoteportSSL",new ParseremoteportSSL());
                hash.put("keystore", new Parserkeystore());
                hash.put("keystorePW", new ParserkeystorePW());
		
	}
	/**
	 * Prints what was expected and the current token, then exits with status 1, so parsing never
	 * continues past a bad token.
	 */
	static void error(String expecting) { 
		System.out.println(" expecting: " + expecting + " got " + token.toString());
		System.exit(1); 
	}
	static int getToken() throws IOException {
		return token.nextToken();
	}
	static String getWord() throws IOException {
	int type;
	// Accepts a bare word or a double-quoted string; a plain word that is itself a keyword is also
	// rejected, so a statement missing an argument fails rather than consuming the next statement.
	if (((type = getToken()) != StreamTokenizer.TT_WORD)&& (type != '"')) error("word");
	else if (hash.get(token.sval) != null) error("word");
	return token.sval;
	}
	static int getNumber() throws IOException {
		if (getToken() != StreamTokenizer.TT_NUMBER) error("number");
		// The tokenizer holds numbers as doubles; the cast drops any fraction, so 8080.7 becomes
		// 8080.
		return (int)token.nval;
	}
	abstract void parse() throws IOException;

}
