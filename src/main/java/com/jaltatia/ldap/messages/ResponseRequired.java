package com.jaltatia.ldap.messages;

public interface ResponseRequired {
	/* need some context info to create an appropriate failure response */
	public LDAPResponse createFailResponse(int status, String matchedDN, String errorMsg);
}
