package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.ldap.messages.ValueList;

import java.util.Enumeration;

/**
 * The LDAP Entry interface provides a public interface to an entry, constructed from a response,
 * or entered using the methods provided.
 */

public interface LdapEntry {

    void addAttribute(String name, String[] values);
    void addAttribute(String name, String value);

    Enumeration getAttributeNames();

	/**
	 * getValue returns the value of the named attribute. The 
	 * returned value is a String[], no matter how many values there are for
	 * the attribute. (If there is only one value, the String[] is allocated
	 * but still only has one element.) 
	 * If the attribute is not present, 
	 * it returns null, else, a non-empty value if there are any. 
	 */
	String[] getValue(String name);
	/**
     * getValueObj returns the value of the named attribute. The returned value is an Object[], no
     * matter how many values there are for the attribute.  (If there is only one value, the
     * Object[] is allocated but still only has one element.)If the attribute is not present, it
     * returns null.  If the attribute is present, but has no value(s), it returns a zero length
     * array.*/
    Object[] getValueObj(String name);

    /**
     * Get the raw ValueList of the named attribute.
     */
    ValueList rawGetValue(String name);
}
