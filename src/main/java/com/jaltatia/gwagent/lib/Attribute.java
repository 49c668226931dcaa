/*
 * Holds one attribute's name, change type, and before and after string values, plus raw ValueList
 * fields that the constructor leaves null. Static helpers print the values to standard output.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.ldap.messages.ValueList;

import java.io.Serializable;

public class Attribute
    implements Serializable
{
    public String attribute_name;
    public String[] before;
    public String[] after;
    public ValueList rawBefore;
    public ValueList rawAfter;
    public int type;

    /**
     * Change type codes stored in type: deleted 0, added 1, modified 2, constant 3.
     */
    static final int TypeDeleted = 0;
    static final int TypeAdded = 1;
    static final int TypeModified = 2;
    static final int TypeConstant = 3;

    public Attribute (String attribute_name,
		      int type,
		      String[] before,
		      String[] after) {
	this.before = before;
	this.after = after;
	this.type = type;
	this.attribute_name = attribute_name;
    }

    public static void print (String[] v,String name) {
	System.out.println (name);

	for (int i=0; i<v.length;i++)
	    System.out.println ("\t" + v[i]);
    }

    /**
     * Needs non-null before and after arrays in every element; each element prints its name and
     * type code, then both value lists.
     */
    static void print (Attribute attrs[]) {
	for (int i=0; i<attrs.length;i++) {
	    System.out.println (attrs[i].attribute_name + " " + attrs[i].type);
	    print (attrs[i].before,"before");
	    print (attrs[i].after,"after");
	}
	System.out.println (" ");
    }
}
