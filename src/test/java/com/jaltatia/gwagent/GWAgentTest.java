package com.jaltatia.gwagent;

import com.jaltatia.gwagent.lib.Gateway;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GWAgentTest {

    @BeforeAll
    static void start() throws Exception {
        Gateway.startLdap(null);
        Gateway.startGWAgent();
    }

    @Test
    void relaysEachOperationToTheServerAndBack() throws Exception {
        try (LDAPConnection c = Gateway.client()) {
            c.add("dn: cn=Alice,ou=people,o=test", "objectClass: inetOrgPerson", "cn: Alice", "sn: Smith");
            c.modify("dn: cn=Alice,ou=people,o=test", "changetype: modify", "replace: sn", "sn: Jones");
            c.modifyDN("cn=Alice,ou=people,o=test", "cn=Alicia", true);
            SearchResult found = c.search("ou=people,o=test", SearchScope.SUB, "(sn=Jones)");
            assertEquals(1, found.getEntryCount());
            assertEquals("cn=Alicia,ou=people,o=test", found.getSearchEntries().get(0).getDN());
            assertEquals("Jones", Gateway.ldap.getEntry("cn=Alicia,ou=people,o=test").getAttributeValue("sn"));
            c.delete("cn=Alicia,ou=people,o=test");
            assertNull(Gateway.ldap.getEntry("cn=Alicia,ou=people,o=test"));
            assertEquals(ResultCode.NO_SUCH_OBJECT,
                assertThrows(LDAPException.class, () -> c.delete("cn=Nobody,o=test")).getResultCode());
            assertEquals(ResultCode.INVALID_CREDENTIALS,
                assertThrows(LDAPException.class, () -> c.bind(Gateway.ADMIN, "wrong")).getResultCode());
        }
    }
}
