/*
 * Maps each attribute name to one ValueList, and adding an existing name replaces its earlier
 * list.
 */
package com.jaltatia.ldap.messages;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeList {
	Hashtable attributes;

	public AttributeList() {
		attributes = new Hashtable();
	}

	/**
	 * Hashtable rejects null keys and values, so a null name or list throws NullPointerException.
	 */
	public void addAttribute(String attributeName, ValueList attributeValue) {
		attributes.put(attributeName, attributeValue);
	}

	public int getAttributesSize() {
		return attributes.size();
	}

	/**
	 * The Hashtable returns names in no defined order.
	 */
	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	/**
	 * Returns null when the name was never added.
	 */
	public ValueList getValue(String attributeName) {
		return (ValueList) attributes.get(attributeName);
	}

}
