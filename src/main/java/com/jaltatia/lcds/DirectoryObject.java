/*
 * Named directory object holding its fields as an array of card, which grows by one each time a
 * field is added.
 */
package com.jaltatia.lcds;

import com.jaltatia.mode.card;

public class DirectoryObject {

	protected card[] fields;
	protected String name;

	public DirectoryObject(String n, card[] f) {
		name = n;
		fields = f;
	}

	/**
	 * Placeholder with name "nonexistent" and no fields; LcdsLdapEntry uses it to stand for an
	 * entry that was not found.
	 */
	public DirectoryObject() {
		name = "nonexistent";
		fields = new card[0];
	}

	/**
	 * Copies into a new array one longer, so each add costs time proportional to the current field
	 * count and replaces the array returned earlier by getFields.
	 */
	public void addField(card nf)
	{
		int l = fields.length;
		card[] f = new card[l+1];
		for (int i=0; i<l; i++) f[i] = fields[i];
		f[l] = nf;
		fields = f;
	}

	public card[] getFields() { return fields; }
	public String getName() { return name; }
}
