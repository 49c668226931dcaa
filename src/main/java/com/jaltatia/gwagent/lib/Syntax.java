package com.jaltatia.gwagent.lib;

/**
 * Interface for an Ldap attribute type.  Current implementations supply
 * classes for general strings and for integers. 
 */
interface Syntax {
	Object canonical(java.lang.String s) throws DN.InvalidDN;
}
