/*
 * Administers triggers over GWAgent's TriggerAccess port and checks each exception_code: 0 for
 * success, 1 when a trigger comes back, 4, 6 and 8 for the refusals shown. committed() reads the
 * trigger database on disk directly, so tests can tell what a session holds from what is
 * committed. One GWAgent serves every test, and each test ends by deleting all triggers.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.jaltatia.gwagent.lib.Gateway.*;
import static org.junit.jupiter.api.Assertions.*;

class TriggerAccessTest {

    @BeforeAll
    static void start() throws Exception {
        startLdap(null);
        ldap.add("dn: cn=Ann,ou=people,o=test", "objectClass: person", "cn: Ann", "sn: Smith");
        startGWAgent();
    }

    @AfterEach
    void removeTriggers() throws Exception {
        // Deletes and commits, so each test starts with no triggers on the shared GWAgent.
        removeAllTriggers();
    }

    static Set<String> list(Client c, TriggerMessage first) throws Exception {
        Set<String> names = new HashSet<>();
        // Code 1 means a trigger came back, and the next one is asked for with FetchNext. Any
        // other code ends the listing.
        for (TriggerMessageResponse r = c.postMessage(first); r.exception_code == 1;
             r = c.postMessage(new TriggerMessage(TriggerMessage.MessageFetchNext)))
            names.add(r.trigger.triggerName);
        return names;
    }

    static Set<String> committed(String... names) throws Exception {
        // Opens the db directory GWAgent was started with, bypassing the TriggerAccess port, so
        // only committed triggers are visible.
        TriggerDB.Connection c = new JavaObjectTriggerDB("db", Initialization.super_user_auth, new AttributeSyntax())
            .connect(Initialization.super_user_auth, true);
        c.start();
        Set<String> found = new HashSet<>();
        for (String n : names) {
            try {
                // A name that is not found is left out of the result.
                found.add(c.fetch(n).triggerName);
            } catch (LdapException.LdapNameNotFoundException e) {
            }
        }
        // Rolled back, so this read changes nothing.
        c.rollback();
        return found;
    }

    @Test
    void beforeTriggerRegisteredOverTriggerAccessRefusesTheChange() throws Exception {
        Action refuse = new Action((byte) 3);
        register(trigger("refuse", "before", "modify", "base", "cn=Ann,ou=people,o=test", refuse));
        try (LDAPConnection c = client()) {
            LDAPException e = assertThrows(LDAPException.class,
                () -> c.modify("dn: cn=Ann,ou=people,o=test", "changetype: modify", "replace: sn", "sn: Jones"));
            // The action server's reply 3 makes the before trigger refuse the modify with result
            // code 80.
            assertEquals(80, e.getResultCode().intValue());
        }
        assertEquals("refuse", refuse.next()[0]);
        // The server still holds Smith, so the refused modify never reached it.
        assertEquals("Smith", ldap.getEntry("cn=Ann,ou=people,o=test").getAttributeValue("sn"));
    }

    @Test
    void administersTriggersOfEachScopeAndKeepsWhatIsCommitted() throws Exception {
        Client c = admin(ADMIN, PASSWORD);
        assertEquals(0, post(c, TriggerMessage.MessageStart));
        // One trigger for each DN scope on the same DN, plus a type trigger on person; each create
        // answers 0.
        for (String scope : new String[] {"base", "one_level", "subtree"})
            assertEquals(0, c.postMessage(new TriggerMessage(trigger("adm-" + scope, "before", "add", scope, "ou=people,o=test", null))).exception_code);
        assertEquals(0, c.postMessage(new TriggerMessage(trigger("adm-type", "before", "add", "type", "person", null))).exception_code);
        assertEquals(0, post(c, TriggerMessage.MessageCommit));

        assertEquals(0, post(c, TriggerMessage.MessageStart));
        TriggerMessageResponse fetched = c.postMessage(new TriggerMessage(TriggerMessage.MessageFetchByName, "adm-one_level"));
        // Fetching by name answers 1 with the trigger. An unknown name answers 4.
        assertEquals(1, fetched.exception_code);
        assertEquals("ou=people,o=test", fetched.trigger.triggerClassOrDn);
        assertEquals(4, c.postMessage(new TriggerMessage(TriggerMessage.MessageFetchByName, "adm-none")).exception_code);
        assertEquals(Set.of("adm-base", "adm-one_level", "adm-subtree", "adm-type"),
            list(c, new TriggerMessage(TriggerMessage.MessageAllTriggers)));
        // The DN has extra spaces and the type below is capitalized, yet both lookups match.
        assertEquals(Set.of("adm-base", "adm-one_level", "adm-subtree"),
            list(c, new TriggerMessage(TriggerMessage.MessageFetchDNTrigger, "add", "ou=people,  o=test", "before")));
        assertEquals(Set.of("adm-type"), list(c, new TriggerMessage(TriggerMessage.MessageFetchTypeTrigger, "add", "Person", "before")));

        assertEquals(0, c.postMessage(new TriggerMessage(TriggerMessage.MessageDeleteTrigger, "adm-base")).exception_code);
        // The rollback undoes the delete of adm-base.
        assertEquals(0, post(c, TriggerMessage.MessageRollback));
        assertEquals(0, post(c, TriggerMessage.MessageStart));
        assertEquals(0, c.postMessage(new TriggerMessage(TriggerMessage.MessageDeleteTrigger, "adm-one_level")).exception_code);
        c.postMessage(new TriggerMessage(trigger("adm-uncommitted", "before", "add", "type", "person", null)));
        // what a restart reads from db/: the committed state only
        assertEquals(Set.of("adm-base", "adm-one_level", "adm-subtree", "adm-type"),
            committed("adm-base", "adm-one_level", "adm-subtree", "adm-type", "adm-uncommitted"));
        assertEquals(0, post(c, TriggerMessage.MessageCommit));
        // After the commit, adm-one_level is gone and adm-uncommitted is kept.
        assertEquals(Set.of("adm-base", "adm-subtree", "adm-type", "adm-uncommitted"),
            committed("adm-base", "adm-one_level", "adm-subtree", "adm-type", "adm-uncommitted"));

        assertEquals(0, post(c, TriggerMessage.MessageStart));
        // DeleteAll empties the listing within the session, and the commit makes it permanent.
        assertEquals(0, post(c, TriggerMessage.MessageDeleteAll));
        assertEquals(Set.of(), list(c, new TriggerMessage(TriggerMessage.MessageAllTriggers)));
        assertEquals(0, post(c, TriggerMessage.MessageCommit));
        assertEquals(Set.of(), committed("adm-base", "adm-subtree", "adm-type", "adm-uncommitted"));
        c.close();
    }

    @Test
    void commitSucceedsAfterTriggersHaveFired() throws Exception {
        // Reply 1 lets the add go ahead.
        Action proceed = new Action((byte) 1);
        register(trigger("fired", "before", "add", "type", "person", proceed));
        try (LDAPConnection c = client()) {
            c.add("dn: cn=Fay,ou=people,o=test", "objectClass: person", "cn: Fay", "sn: Fay");
        }
        assertEquals("fired", proceed.next()[0]);
        Client c = admin(ADMIN, PASSWORD);
        post(c, TriggerMessage.MessageStart);
        c.postMessage(new TriggerMessage(trigger("after-firing", "after", "add", "type", "person", null)));
        // A commit after a trigger has fired still answers 0, and both triggers are kept.
        assertEquals(0, post(c, TriggerMessage.MessageCommit));
        assertEquals(Set.of("fired", "after-firing"), committed("fired", "after-firing"));
        c.close();
    }

    @Test
    void triggerWithAnInvalidDnIsNotRegistered() throws Exception {
        Client c = admin(ADMIN, PASSWORD);
        post(c, TriggerMessage.MessageStart);
        // A base trigger whose DN does not parse is refused with code 6 and never stored, as the
        // fetch answering 4 shows.
        assertEquals(6, c.postMessage(new TriggerMessage(trigger("bad-dn", "before", "add", "base", "no dn", null))).exception_code);
        assertEquals(4, c.postMessage(new TriggerMessage(TriggerMessage.MessageFetchByName, "bad-dn")).exception_code);
        assertEquals(0, post(c, TriggerMessage.MessageDeleteAll));
        assertEquals(0, post(c, TriggerMessage.MessageCommit));
        assertEquals(Set.of(), committed("bad-dn"));
        c.close();
    }

    @Test
    void ownerOrSuperUserMayDeleteATrigger() throws Exception {
        // the TriggerAccess port serves one administrator at a time
        Client other = admin("cn=other,o=test", "pw");
        post(other, TriggerMessage.MessageStart);
        other.postMessage(new TriggerMessage(trigger("others", "after", "add", "type", "person", null)));
        post(other, TriggerMessage.MessageCommit);
        other.close();
        Client su = admin(ADMIN, PASSWORD);
        post(su, TriggerMessage.MessageStart);
        su.postMessage(new TriggerMessage(trigger("supers", "after", "add", "type", "person", null)));
        post(su, TriggerMessage.MessageCommit);
        su.close();

        other = admin("cn=other,o=test", "pw");
        post(other, TriggerMessage.MessageStart);
        // A non-owner deleting the super user's trigger gets 8, but deleting its own gets 0.
        assertEquals(8, other.postMessage(new TriggerMessage(TriggerMessage.MessageDeleteTrigger, "supers")).exception_code);
        assertEquals(0, other.postMessage(new TriggerMessage(TriggerMessage.MessageDeleteTrigger, "others")).exception_code);
        // The rollback keeps "others", so the super user can delete it next.
        post(other, TriggerMessage.MessageRollback);
        other.close();
        su = admin(ADMIN, PASSWORD);
        post(su, TriggerMessage.MessageStart);
        // The super user may delete a trigger it does not own.
        assertEquals(0, su.postMessage(new TriggerMessage(TriggerMessage.MessageDeleteTrigger, "others")).exception_code);
        assertEquals(0, post(su, TriggerMessage.MessageDeleteAll));
        assertEquals(0, post(su, TriggerMessage.MessageCommit));
        su.close();
    }

    @Test
    void anInvalidDnInARequestLeavesNoTransactionOpen() throws Exception {
        try (LDAPConnection c = client()) {
            // The bad add may go unanswered. Two seconds bounds the wait, and a timeout is also an
            // LDAPException.
            c.getConnectionOptions().setResponseTimeoutMillis(2000);
            assertThrows(LDAPException.class, () -> c.add(new AddRequest("no dn", new Attribute("objectClass", "person"))));
        }
        Client c = admin(ADMIN, PASSWORD);
        post(c, TriggerMessage.MessageStart);
        c.postMessage(new TriggerMessage(trigger("after-error", "after", "add", "type", "person", null)));
        // A transaction left open by the failed request would hold up this commit, so ten seconds
        // bounds it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertEquals(0, post(c, TriggerMessage.MessageCommit)));
        c.close();
    }

    @Test
    void syntaxWithoutAServerComparesDns() throws Exception {
        AttributeSyntax syntax = new AttributeSyntax();
        // A default AttributeSyntax, with no server behind it, still treats DNs that differ only
        // in case and spacing as equal.
        assertEquals(new DN("cn=Ann,  ou=people,o=test", syntax), new DN("CN=ann,OU=People,O=Test", syntax));
    }
}
