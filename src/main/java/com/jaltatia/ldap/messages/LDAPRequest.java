package com.jaltatia.ldap.messages;

import java.util.Date;

public abstract class LDAPRequest extends LDAPMessage {
    // -----------------------------------------------------
    // The following methods are to be implemented by deriving classes
    // -----------------------------------------------------

    public boolean requireResponse() {
        return true;
    }

    ;

    // -----------------------------------------------------
    // Methods shared by all types of request messages
    // -----------------------------------------------------

    public LDAPRequest() {
        ID = generateID();
    }

    // Message ID derived from the current time
    public static int generateID() {
        return (int) (new Date().getTime());
    }

}
