/*
 * Runs GWAgent as an LDAP relay between a test client and an in-memory directory, started once for
 * the class and shared by both tests. The first test drives add, modify, rename, search and delete
 * through the relay, checks the server's own copy, and checks that two error result codes come
 * back. The second stores entries on the server directly and compares each filter's matches
 * through the relay with a direct connection.
 */
package com.jaltatia.gwagent;

import com.jaltatia.gwagent.lib.Gateway;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class GWAgentTest {

    @BeforeAll
    static void start() throws Exception {
        // A null schema keeps the in-memory server's default. startGWAgent writes ltap.config for
        // this server and returns once the TriggerAccess port accepts connections.
        Gateway.startLdap(null);
        Gateway.startGWAgent();
    }

    @Test
    void relaysEachOperationToTheServerAndBack() throws Exception {
        // client() binds as the admin on GWAgent's LocalPort, so every operation below goes
        // through the relay.
        try (LDAPConnection c = Gateway.client()) {
            c.add("dn: cn=Alice,ou=people,o=test", "objectClass: inetOrgPerson", "cn: Alice", "sn: Smith");
            c.modify("dn: cn=Alice,ou=people,o=test", "changetype: modify", "replace: sn", "sn: Jones");
            // deleteOldRDN is true, so cn=Alice leaves the entry and the search finds only the
            // renamed DN.
            c.modifyDN("cn=Alice,ou=people,o=test", "cn=Alicia", true);
            SearchResult found = c.search("ou=people,o=test", SearchScope.SUB, "(sn=Jones)");
            assertEquals(1, found.getEntryCount());
            assertEquals("cn=Alicia,ou=people,o=test", found.getSearchEntries().get(0).getDN());
            // Reads the backing server directly, to show the modify was forwarded and not only
            // answered.
            assertEquals("Jones", Gateway.ldap.getEntry("cn=Alicia,ou=people,o=test").getAttributeValue("sn"));
            c.delete("cn=Alicia,ou=people,o=test");
            assertNull(Gateway.ldap.getEntry("cn=Alicia,ou=people,o=test"));
            // The server's own result codes must come back through the relay, for a missing entry
            // and for a bind with a wrong password.
            assertEquals(ResultCode.NO_SUCH_OBJECT,
                assertThrows(LDAPException.class, () -> c.delete("cn=Nobody,o=test")).getResultCode());
            assertEquals(ResultCode.INVALID_CREDENTIALS,
                assertThrows(LDAPException.class, () -> c.bind(Gateway.ADMIN, "wrong")).getResultCode());
        }
    }

    /**
     * A TreeSet makes the comparison independent of the order the entries arrive in.
     */
    static Set<String> found(LDAPConnection c, String filter) throws Exception {
        Set<String> dns = new TreeSet<>();
        for (SearchResultEntry e : c.search("ou=people,o=test", SearchScope.SUB, filter).getSearchEntries()) dns.add(e.getDN());
        return dns;
    }

    @Test
    void relaysSearchFiltersUnchanged() throws Exception {
        Gateway.ldap.add("dn: cn=Alice,ou=people,o=test", "objectClass: inetOrgPerson", "cn: Alice", "sn: Smith");
        Gateway.ldap.add("dn: cn=Bob,ou=people,o=test", "objectClass: inetOrgPerson", "cn: Bob", "cn;lang-en: Bob", "sn: Jones");
        Gateway.ldap.add("dn: cn=O'Brien,ou=people,o=test", "objectClass: inetOrgPerson", "cn: O'Brien", "sn: O/Brien");
        Gateway.ldap.add("dn: cn=Ali*,ou=people,o=test", "objectClass: inetOrgPerson", "cn: Ali*", "sn: Star");
        try (LDAPConnection proxy = Gateway.client(); LDAPConnection direct = Gateway.ldap.getConnection()) {
            // A filter the relay mishandles fails after five seconds instead of hanging.
            proxy.getConnectionOptions().setResponseTimeoutMillis(5000);
            for (String filter : new String[] {"(|(&(cn=Alice)(sn=Smith))(&(cn=Bob)(sn=Jones)))",
                "(&(cn=O'Brien)(objectClass=person))", "(|(sn=O/Brien)(cn=\"x\"))", "(2.5.4.3=Alice)", "(cn=Ali\\2a)",
                "(cn=*\\28x\\29*)", "(cn;lang-en=Bob)", "(&(!(|(cn=Bob)(cn=O*)))(sn=*))", "(createTimestamp>=20000101000000Z)",
                "(createTimestamp<=20000101000000Z)", "(cn=A*e)", "(cn=*li*)"}) {
                // Escapes, an attribute option, a numeric OID, ordering and substring filters must
                // match the same DNs through GWAgent as on the server; the filter text labels a
                // failure.
                assertEquals(found(direct, filter), found(proxy, filter), filter);
            }
            assertEquals(2, found(proxy, "(|(&(cn=Alice)(sn=Smith))(&(cn=Bob)(sn=Jones)))").size());
            // \2a is an escaped asterisk, so this is an equality match on the literal cn Ali*, not
            // a substring match that would also find Alice.
            assertEquals(Set.of("cn=Ali*,ou=people,o=test"), found(proxy, "(cn=Ali\\2a)"));
        }
    }
}
