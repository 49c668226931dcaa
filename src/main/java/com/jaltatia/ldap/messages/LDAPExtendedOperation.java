/*
 * Carries no state; LDAPConnection.extendedOperation accepts one and returns null.
 */
package com.jaltatia.ldap.messages;

public class LDAPExtendedOperation {

    //Constructors
    public LDAPExtendedOperation() {
    }

}
