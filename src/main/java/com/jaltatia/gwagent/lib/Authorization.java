/*
 * Holds a user and password pair, set to empty strings when built without arguments.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

public class Authorization
    implements Serializable
{
	private String user;
	private String password;

    public Authorization (String user,String pass) {
	this.user = user;
	this.password = pass;
    }

    public Authorization() {
	this.password = new String("");
	this.user = new String("");
    }

    public final String get_user () {
	return this.user;
    }

    public final String get_password () {
	return password;
    }

	// Two authorizations are equal when both user and password match.
    public boolean equals (Authorization u) {
	if (u == null)
	    return false;
	return same (this.user, u.user) && same (this.password, u.password);
    }

    private static boolean same (String a, String b) {
	return a == null ? b == null : a.equals (b);
    }
}
