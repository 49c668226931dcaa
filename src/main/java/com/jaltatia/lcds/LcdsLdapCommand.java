/*
 * Holds one LDAP add or delete request, fixed by which constructor was used, and runs it against a
 * DirectoryObjectManager. execute dispatches on command_type: an add creates the object from the
 * DirectoryField attributes and keeps the returned card in result, while a delete removes the
 * named object. getChangeType and makeAddAfterImage read the attributes, which only the
 * three-argument constructor sets, so they are only meaningful for add commands.
 */
package com.jaltatia.lcds;

import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.gwagent.my_ldap.LdapEntry;
import com.jaltatia.mode.card;

import java.io.IOException;
import java.util.Hashtable;

public class LcdsLdapCommand implements LdapCommand {

	private final int ADD = 0;
	private final int DELETE = 1;
	/**
	 * LASTMOD equals DELETE, so isMod returns true for both add and delete commands.
	 */
	private final int LASTMOD = DELETE;
	private int command_type;
	private String object_type;
	private String op;

	String name;
	/* Field is used for an add command
	 */
	DirectoryField [] attributes;

	public card result;

	public void execute(DirectoryObjectManager dom, DirectorySession sess)
		throws DirectoryAccessError, ObjectExists, UnknownObject, InvalidModifier {

			switch (command_type) {
				case ADD:
					result = dom.createObject(sess, name, object_type, attributes);
					break;
				case DELETE:
					dom.deleteObject(sess, name, object_type);
					break;
				default:
					break;
			}
		}

	public LcdsLdapCommand( String name, String type, DirectoryField [] attributes ) {
		this.name = name;
		this.object_type = type;
		this.attributes = attributes;
		command_type = ADD;
		op = "add";
	}

	public LcdsLdapCommand( String name, String type ) {
		this.name = name;
		this.object_type = type;
		command_type = DELETE;
		op = "delete";
	}

	/**
	 * For an add, maps each attribute name to Integer 0 (ADD); a repeated name keeps one entry
	 * with the same value. A delete returns null.
	 */
	public Hashtable getChangeType() throws IOException
	{
		if (command_type==ADD) {
			Hashtable result = new Hashtable();
			Integer add = new Integer(ADD);
			for (int i=0; i<attributes.length; i++)
				result.put(attributes[i].getName(),add);
			return result;
		}
		else return null;
	}

	public boolean isMod() { return command_type <= LASTMOD; }
	public String get_dn() { return name; }
	public String get_op() { return op; }

	public int get_abandon_msgid() { return -1; }
	private static int last_msgid = 0;
	/**
	 * Each instance takes the next value of a shared static counter, so the first command built
	 * gets 1, the second 2, and so on.
	 */
	private int msgid = ++last_msgid;
	public int get_msgid() { return msgid; }

	/**
	 * Wraps each DirectoryField in its own card, giving an entry named dn whose fields follow the
	 * attribute order.
	 */
	public LdapEntry makeAddAfterImage (String dn, Object syntax)
	{
		card[] cards = new card[attributes.length];
		for (int i=0; i<attributes.length; i++) {
			cards[i] = new card();
			cards[i].setValue(attributes[i]);
		}
		DirectoryObject d = new DirectoryObject(dn, cards);
		return new LcdsLdapEntry(d);
	}

	public LdapEntry makeModifyAfterImage(LdapEntry before, Object syntax) { return new LcdsLdapEntry(); }
}
