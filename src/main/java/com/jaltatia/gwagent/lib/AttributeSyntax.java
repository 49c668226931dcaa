/*
 * Maps lower-cased attribute names to Syntax handlers. init fills syntax_table with one handler
 * per syntax key, and parseAttribute then reads attribute-type definitions, looks up each SYNTAX
 * value there and records the handler under the NAME. Definitions come one per line from a stream,
 * or from the attributetypes values of the schema entry named by the root entry's
 * subschemasubentry. The no-argument constructor records none. Names whose syntax is unknown map
 * to the ces handler, while get falls back to the handler under the .15 key for names never
 * recorded.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;
import com.jaltatia.gwagent.my_ldap.LdapEntry;
import com.jaltatia.gwagent.my_ldap.StandLdapEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Hashtable;

class AttributeSyntax
    implements Serializable
{
    Hashtable syntax_table;
    Hashtable attribute_table;
    cesSyntax ces;

    Syntax get (String attribute)
    {
	// Lower-casing matches the keys stored by parseAttribute, so lookups ignore case.
	String s = attribute.toLowerCase();
	Syntax syn = (Syntax) attribute_table.get(s);
	if (syn == null) {
	    // unknown attributes fall back to the directory string syntax
	    syn = (Syntax) syntax_table.get("1.3.6.1.4.1.1466.115.121.1.15");
	}
	return syn;
    }

    void parseAttribute (String attribute) throws IOException {
	StreamTokenizer t = new StreamTokenizer (new StringReader (attribute));
	t.resetSyntax();
	// Quoted names such as 'mail' come back as quote tokens, which the nextToken after NAME reads
	// rather than the loop.
	t.quoteChar('\'');
	t.whitespaceChars(0,32); // ' '
	// Digits, dots and hyphens are word characters, so a whole OID is one token; a trailing
	// {length} is split off because braces are not word characters.
	t.wordChars('0','9');
	t.wordChars('-','-');
	t.wordChars('.','.');
	t.wordChars('a','z');
	t.wordChars('A','Z');
	String name = null;
	String sy = null;
	int n;
	while ((n = t.nextToken()) != StreamTokenizer.TT_EOF) {
	    if (n != StreamTokenizer.TT_WORD)
		continue;
	    if (t.sval.equals("NAME")) {
		t.nextToken();
		name = t.sval;
	    }
	    else if (t.sval.equals("SYNTAX")) {
		t.nextToken();
		sy = t.sval;
	    }
	}
	Object syn = null;
	if (sy != null)
	    syn = syntax_table.get(sy);
	if (syn == null) {
	    syn = ces;
	    if(Initialization.debug!=0) {
	    }
	}
	else {
	    if(Initialization.debug!=0) {
	    }
	}
	if (name != null)
	    attribute_table.put(name.toLowerCase(),syn);
    }

	AttributeSyntax()
	{
		init();
	}

	private void init()
	{
		syntax_table = new Hashtable();
	    attribute_table = new Hashtable();
	    ces = new cesSyntax();
	    Syntax cis = new cisSyntax();
	    Syntax intx = new intSyntax();
	    Syntax dn = new dnSyntax (this);
		Syntax tel = new telSyntax();
		Syntax bin = new binSyntax();
		Syntax accSyn = new accountCreateSyntax();
		Syntax bSyn = new boolSyntax();

	    syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.15",cis);
	    syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.26",ces);
	    syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.27",intx);
	    syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.12",dn);
		syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.5",bin);
		syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.50",tel);
	    syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.24",accSyn);
		syntax_table.put ("1.3.6.1.4.1.1466.115.121.1.7",bSyn);
	}

	AttributeSyntax (InputStream s)
    throws IOException
	{
		init();
	BufferedReader reader = new BufferedReader (new InputStreamReader (s));
	String line;
	while ((line = reader.readLine()) != null)
	    parseAttribute (line);
    }

	AttributeSyntax (LdapCommandStream stream)
    throws IOException, LdapException
    {
		init();
	LdapEntry root_entry = stream.getEntry ("");
	String[] subschema = root_entry.getValue ("subschemasubentry");
	StandLdapEntry stand_entry = (StandLdapEntry)root_entry;
	// Exactly one subschema entry is required; otherwise an LdapException with code -1 is thrown.
	if (subschema.length != 1)
	    throw new LdapException (-1,"subschema not in root entry");
	     LdapEntry schema_entry = stream.getEntry (subschema[0], new String[] {"attributetypes"});
	String attribute_types[] = schema_entry.getValue ("attributetypes");
	for (int i=0; i<attribute_types.length; i++)
	    parseAttribute (attribute_types[i]);

    }
}
