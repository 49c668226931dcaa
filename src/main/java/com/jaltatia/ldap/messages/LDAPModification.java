/*
 * Pairs an operation code (ADD, DELETE or REPLACE) with one attribute. LDAPConnection.modify reads
 * both through getOp and getAttribute to build a single ModifyRequest.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.ldapconst;

import java.io.IOException;

public class LDAPModification implements ldapconst {

    public final static int ADD = 0;
    public final static int DELETE = 1;
    public final static int REPLACE = 2;

    /**
     * The no-argument constructor leaves op as ADD and attr null.
     */
    int op = ADD;
    LDAPAttribute attr = null;

    public LDAPModification() {
    }

    public LDAPModification(int operation, LDAPAttribute at) {
        op = operation;
        attr = at;
    }

    public int getOp() throws IOException {

        return op;
    }

    public LDAPAttribute getAttribute() throws IOException {
        return attr;
    }

}
