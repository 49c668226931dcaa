/*
 * Presents a DirectoryObject as an LDAP entry, treating each field card as holding a
 * DirectoryField. Attribute lookup and listing both lower-case the field names.
 */
package com.jaltatia.lcds;

import com.jaltatia.gwagent.my_ldap.LdapEntry;
import com.jaltatia.ldap.messages.ValueList;
import com.jaltatia.mode.card;

import java.util.Enumeration;
import java.util.Vector;

public class LcdsLdapEntry implements LdapEntry {

	private DirectoryObject entry;

	LcdsLdapEntry(DirectoryObject entry) {
		this.entry = entry;
	}

	LcdsLdapEntry() { entry = new DirectoryObject(); }
	/**
	 * Both addAttribute overloads do nothing, so the wrapped object cannot change through this
	 * entry.
	 */
	public void addAttribute ( String name, String[] value ) {}
	public void addAttribute ( String name, String value ) {}

	/**
	 * Case-insensitive lookup stopping at the first matching field, so "CN" finds a field named
	 * "cn". Gives an empty array when no field matches or when any value is not a String.
	 */
	public String[] getValue( String attrName ) {
		card [] fields = entry.getFields();
		String m = attrName.toLowerCase();
		card [] vals = null;
		for (int i=0; i<fields.length; i++) {
			DirectoryField field = (DirectoryField)fields[i].getValue();
			if (field.getName().toLowerCase().equals(m)) {
				vals = field.getValue();
				break;
			}
		}

		if (vals==null) return new String[0];

		String [] s = new String[vals.length];
		try {
			for (int i=0; i<vals.length; i++) {
				s[i] = (String)vals[i].getValue();
			}
			return s;
		}
		catch (ClassCastException c) { return new String[0]; }
	}

	public ValueList rawGetValue( String name ) {
		return (null);
	}

	public Object[] getValueObj( String name ) {
		return (null);
	}

	/**
	 * Lists lower-cased names in field order; repeated field names appear more than once.
	 */
	public Enumeration getAttributeNames() {
		card [] fields = entry.getFields();
		Vector names = new Vector(fields.length);
		for (int i=0; i<fields.length; i++) {
			DirectoryField field = (DirectoryField)fields[i].getValue();
			String name = field.getName().toLowerCase();
			names.addElement(name);
		}
		return names.elements();
	}

}
