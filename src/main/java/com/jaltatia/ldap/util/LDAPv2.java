package com.jaltatia.ldap.util;

/**
 * Marker for an LDAP version 2 client connection.
 */
public interface LDAPv2 {
}
