/*
 * Wraps a SearchResponse as a directory entry: the DN and the attribute set are both read from
 * that response. LDAPConnection.add reaches the attributes through getValue.
 */
package com.jaltatia.ldap.messages;

import java.io.IOException;

public class LDAPEntry {

    /**
     * Stays null after the no-argument constructor, and every getter reads it.
     */
    SearchResponse sre = null;

    public LDAPEntry() {
    }

    public LDAPEntry(String dN) {
        sre = new SearchResponse(dN);
    }

    public LDAPEntry(String dN, LDAPAttributeSet attrs) {
        sre = new SearchResponse(dN, attrs.getValue());
    }

    public LDAPEntry(SearchResponse res) {
        sre = res;
    }

    public String getDN() throws IOException {
        return sre.getDN();
    }

    public SearchResponse getValue() throws IOException {
        return sre;
    }

    public LDAPAttributeSet getAttributeSet() throws IOException {

        AttributeList as = sre.getAttributes();
        // A new LDAPAttributeSet is built on each call from the response's attribute list.
        LDAPAttributeSet las = new LDAPAttributeSet(as);
        return las;
    }

}
