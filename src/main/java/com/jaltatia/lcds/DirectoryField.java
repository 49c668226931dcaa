/*
 * Named attribute whose value is an array of card; LcdsLdapEntry matches on the name and reads
 * each card's value as a String.
 */
package com.jaltatia.lcds;

import com.jaltatia.mode.card;

public class DirectoryField {

	protected String name;
	protected card[] value;

	public DirectoryField(String name, card[] value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * Leaves name and value null, so getName and getValue return null until a subclass sets them.
	 */
	public DirectoryField() { }
	public String getName() { return name; }
	public card[] getValue() { return value; }

}
