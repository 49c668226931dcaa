/*
 * Builds the before, after and fail trigger lists for one LDAP command from the entry's
 * objectclass values before and after the change. Add builds its image from the command, delete
 * and modrdn fetch the existing entry for both images, and modify fetches the entry and then
 * applies the command to it. Other operations, or a target entry that does not exist, get the
 * shared empty list for all three. The before list is chosen by the old classes, while the after
 * and fail lists both use the new ones.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;
import com.jaltatia.gwagent.my_ldap.LdapEntry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class AllTrigger{
    public TriggerList before_triggers;
    public TriggerList after_triggers;
    public TriggerList fail_triggers;
    public Image image;
    private static TriggerList no_trig = new TriggerList();

    // returns the dn with its first component removed, or null if there is none
    private static String get_parent (String dn) {
	// For example, "cn=a,o=b" gives "o=b" and "o=b" gives null; a space after the comma is kept.
	int comma = dn.indexOf(",");
	if (comma == -1)
	    return null;
	return dn.substring(comma + 1);
    }

    private static Hashtable make_hash (String arr[]) {
	Hashtable hash = new Hashtable();
	// Maps each string to itself, so duplicates collapse into one key.
	for (int i=0; i<arr.length; i++)
	    hash.put (arr[i],arr[i]);
	return hash;
    }

    // moves the keys present in both tables out of them into a new table
    private static Hashtable elim_dup (Hashtable first,
				       Hashtable second) {
	// For example, first {a,b} and second {b,c} return {b} and leave first as {a} and second as
	// {c}.
	Hashtable both = new Hashtable();
	for (Enumeration e = first.keys();
	     e.hasMoreElements(); ) {
	    Object key = e.nextElement();
	    if (second.containsKey(key)) {
		both.put(key,key);
		first.remove(key);
		second.remove(key);
	    }
	}
	return both;
    }

    public AllTrigger (TriggerDB.Connection trigger_db,
		       LdapCommand command,
		       String debug,
		       LdapCommandStream ldap,
		       Authorization super_user_auth,
					   String root,
		       Object sx) throws IOException, LdapException {
	String dn = command.get_dn();
	LdapEntry before = null;
	LdapEntry after = null;
	String op = command.get_op();
	String name = "objectclass";
	// Only objectclass is fetched, since the lists are selected by class.
	String[] names = {name};

	try {
	    if (op.equals ("add")) {
		before = after = command.makeAddAfterImage(dn,sx);
	    }
	    else if (op.equals ("delete")) {
		before = after = ldap.getEntry (dn,names);
	    }
	    else if (op.equals ("modify")) {
		before = ldap.getEntry (dn,names);
		after = command.makeModifyAfterImage(before,sx);
	    }
	    else if (op.equals ("modrdn")) {
		before = after = ldap.getEntry (dn,names);
	    }
	    else {
		before_triggers = no_trig;
		after_triggers = no_trig;
		fail_triggers = no_trig;
		return;
	    }
	}
	catch (LdapException.LdapNameNotFoundException e) {
	    before_triggers = no_trig;
	    after_triggers = no_trig;
	    fail_triggers = no_trig;
	    return;
	}
	
	String[] before_classes =
	    before.getValue("objectclass");
	String[] after_classes = after.getValue("objectclass");

	before_triggers = new TriggerList (super_user_auth,
					   sx,
					   trigger_db,
					   "before",
					   op,
					   before_classes,
					   ldap,
					   command,
					   root,
					   dn,
						   debug);
	after_triggers = new TriggerList (super_user_auth,
					  sx,
					  trigger_db,
					  "after",
					  op,
					  after_classes,
					  ldap,
					  command,
					  root,
					  dn,
						  debug);
	fail_triggers = new TriggerList (super_user_auth,
					  sx,
				         trigger_db,
				         "failed",
				         op,
				         after_classes,
				         ldap,
				         command,
				         root,
				         dn,
						debug);
    }
}
