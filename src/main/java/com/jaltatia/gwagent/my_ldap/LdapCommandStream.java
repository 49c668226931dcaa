package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.lib.Authorization;

import java.io.IOException;

/**
 * Provide access to an LDAP command, of which there are many varieties. 
 * This interface performs basic processing regardless of what type of command it is.
 * 
 * @see         LdapEntry
 */

public interface LdapCommandStream {
 
    /**
     * Construct an authenticated copy of this command stream.
     *
     * @exception  IOException    Unable to open connection to directory
     * @exception  LdapException   Cannot bind using this user/password
     */
    LdapCommandStream newStream(Authorization input)
        throws IOException, LdapException;

    /*
     * Get the value of a single directory object
     * @param dn    name of object to get
     */
    LdapEntry getEntry(String dn)
        throws IOException,LdapException;
    /**
     * Get specified attributes of named directory object
     * @param dn    name of object to get
     * @param attrs Names of attributes to retreive
     */
    LdapEntry getEntry(String dn, String[] attrs)
        throws IOException, LdapException;

    /**
     * Return whether the entry matches the filter
     */
    boolean filter(String dn, String filter)
        throws IOException, LdapException;


    /**
     * Close connection to directory
     */
    void close();
}
