package com.jaltatia.ldap.util;

/**
 * Marker for the LDAP message, result and codec classes.
 */
public interface ldapconst {
}
