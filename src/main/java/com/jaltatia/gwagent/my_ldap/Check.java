/*
 * Converts an LDAP response's result into Java exceptions: a missing result or code 0 returns
 * normally, code 32 throws LdapNameNotFoundException, code 68 throws LdapNameNotUniqueException,
 * and any other code throws a general LdapException with the code and server message.
 */
package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.ldap.messages.LDAPResponse;
import com.jaltatia.ldap.messages.LDAPResult;

class Check {
    static void CheckException(LDAPResponse response)
	throws LdapException
    {
	LDAPResult		result;
	result = response.getLDAPResult();

	// A response with no result is treated as success.
	if(result == null) {
	    return;
	}

	int				ldap_code = result.getResultCode();
	String			LdapMessage = result.getErrorMessage();

	switch(ldap_code) {
	case 0: // success
	    return;
	case 32: // no such object
	    throw new LdapException.LdapNameNotFoundException();
	case 68: // entry already exists
	    throw new LdapException.LdapNameNotUniqueException();
	// E.g. a code of 49 becomes LdapException(49, message) carrying the server's error text.
	default:
	    throw new LdapException(ldap_code, LdapMessage);
	}
    }
}
