/*
 * Exercises the project's own LDAP client classes against the directory server that
 * Gateway.startLdap starts, then checks LDAPUrl parsing without a server. The first test takes one
 * connection through add, modify, search, compare, delete, a new bind and disconnect, checking
 * each result against the server's own view of the entry.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.gwagent.lib.Gateway;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LDAPConnectionTest {

    @Test
    void eachCallGetsTheServersAnswer() throws Exception {
        Gateway.startLdap(null);
        LDAPConnection ld = new LDAPConnection();
        ld.connect("localhost", Gateway.ldap.getListenPort(), Gateway.ADMIN, Gateway.PASSWORD);
        LDAPAttributeSet attrs = new LDAPAttributeSet();
        attrs.add(new LDAPAttribute("objectClass", "person"));
        attrs.add(new LDAPAttribute("cn", "Carol"));
        attrs.add(new LDAPAttribute("sn", "King"));
        ld.add(new LDAPEntry("cn=Carol,o=test", attrs));
        ld.modify("cn=Carol,o=test", new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute("sn", "Queen")));
        // Scope 2 is subtree, the value that the URL test below gets for sub.
        LDAPSearchResults found = ld.search("o=test", 2, "(cn=Carol)", null, false);
        assertEquals(1, found.getCount());
        assertEquals("cn=Carol,o=test", found.next().getDN());
        assertTrue(ld.compare("cn=Carol,o=test", new LDAPAttribute("sn", "Queen")));
        assertFalse(ld.compare("cn=Carol,o=test", new LDAPAttribute("sn", "King")));
        ld.delete("cn=Carol,o=test");
        assertNull(Gateway.ldap.getEntry("cn=Carol,o=test"));
        ld.authenticate(3, Gateway.ADMIN, Gateway.PASSWORD);
        assertEquals(0, ld.search("o=test", 2, "(cn=Carol)", null, false).getCount());
        ld.disconnect();
        assertFalse(ld.isConnected());
    }

    @Test
    void ldapUrlIsTakenApart() throws Exception {
        LDAPUrl url = new LDAPUrl("ldap://localhost:389/o=test?cn,sn?sub?(uid=123)");
        assertEquals("localhost", url.getHost());
        assertEquals(389, url.getPort());
        assertEquals("o=test", url.getDN());
        assertArrayEquals(new String[] {"cn", "sn"}, url.getAttributeArray());
        assertEquals(2, url.getScope());
        assertEquals("(uid=123)", url.getFilter());
        // %20 decodes to a space, and the slash after it stays part of the DN.
        assertEquals("ou=a b/c", new LDAPUrl("ldap://localhost/ou=a%20b/c").getDN());
    }
}
