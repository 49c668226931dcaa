package com.jaltatia.gwagent.my_ldap;

import java.io.IOException;
import java.util.Hashtable;

/**
 * LdapCommand represents a request from a user application against
 * the LDAP tree.
 */

public interface LdapCommand {

/* Get dn affected by this command */
String get_dn();
String get_op(); 


/* for message post-processing */
boolean isMod();
Hashtable getChangeType() throws IOException;
int get_msgid();
int get_abandon_msgid();
LdapEntry makeModifyAfterImage(LdapEntry before, Object change);
LdapEntry makeAddAfterImage(String dn, Object change);

}
