/*
 * Drives a running gateway through real client connections and checks what its triggers send to
 * Action objects and how their answers shape the client's result. The gateway is started once over
 * a test directory with a quiesce port. Each test registers its own triggers. After each test the
 * triggers are removed and the shared time-out is put back, so tests that change it do not leak
 * into others. Each Action queues the messages it receives and answers with a reply the test can
 * set; the helpers fired and attributes take those messages apart by field position.
 */
package com.jaltatia.gwagent.lib;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.jaltatia.gwagent.lib.Gateway.*;
import static org.junit.jupiter.api.Assertions.*;

class TriggerFiringTest {
    static final String ANN = "cn=Ann,ou=people,o=test";
    /**
     * Port on which the gateway takes the quiesce password; set once in start and used by the
     * quiesce test.
     */
    static int quiescePort;

    @BeforeAll
    static void start() throws Exception {
        startLdap(null);
        // Ann gets sn Smith and a mail value, which the filter, image and mail-trigger tests read
        // back as before values.
        ldap.add("dn: " + ANN, "objectClass: inetOrgPerson", "cn: Ann", "sn: Smith", "givenName: Ann", "mail: ann@example.com");
        // Pet lies under Ann, two levels below ou=people, so the scope test has an entry that only
        // a subtree trigger covers.
        ldap.add("dn: cn=Pet,cn=Ann,ou=people,o=test", "objectClass: person", "cn: Pet", "sn: Pet");
        quiescePort = freePort();
        // Settings are tab-separated name and value lines; the quiesce test later connects to this
        // port and sends the password quiet.
        startGWAgent("QuiescePort\t" + quiescePort, "QuiescePassword\tquiet");
    }

    @AfterEach
    void removeTriggers() throws Exception {
        // Initialization.timeout is static and some tests replace it, so it is reset before the
        // next test; removing all triggers keeps one test's triggers from firing in another.
        Initialization.timeout = new Trigger.TimeOutDisp(10000, 3);
        removeAllTriggers();
    }

    static String[] person(String cn) {
        // An entry directly under ou=people whose sn equals its cn, so person("Bea") builds
        // cn=Bea,ou=people,o=test.
        return new String[] {"dn: cn=" + cn + ",ou=people,o=test", "objectClass: person", "cn: " + cn, "sn: " + cn};
    }

    static void modify(LDAPConnection c, String dn, String attribute, String value) throws Exception {
        // A one-change LDIF record that replaces every value of the attribute.
        c.modify("dn: " + dn, "changetype: modify", "replace: " + attribute, attribute + ": " + value);
    }

    static Set<String> fired(Action a) {
        Set<String> names = new HashSet<>();
        // Drains the queue without blocking, so only messages already delivered count; as a set,
        // the names lose their order and duplicates.
        for (String[] f = a.messages.poll(); f != null; f = a.messages.poll()) names.add(f[0]);
        return names;
    }

    /** A message's attributes: name, then "change before=v|v after=v|v" */
    static Map<String, String> attributes(String[] f) {
        Map<String, String> attributes = new HashMap<>();
        // Fields 0 to 10 hold the fixed part of the message, and field 11 holds the attribute
        // count.
        int i = 11;
        for (int count = Integer.parseInt(f[i++]); count > 0; count--) {
            String name = f[i++];
            // v starts with the change code, such as 2 for the modify in imagesAndFieldsAreSent.
            StringBuffer v = new StringBuffer(f[i++]);
            for (String image : new String[] {" before=", " after="}) {
                v.append(image);
                // Each value spans two fields, of which only the second is kept, with i advancing
                // by two: the fields sn, 2, 1, x, Smith, 1, y, Jones give 2 before=Smith
                // after=Jones.
                for (int values = Integer.parseInt(f[i++]), k = 0; k < values; k++, i += 2)
                    v.append(k == 0 ? "" : "|").append(f[i + 1]);
            }
            // Keys are the attribute names as the message spells them, which the add test expects
            // in lower case (givenname).
            attributes.put(name, v.toString());
        }
        return attributes;
    }

    @Test
    void firesBeforeAfterAndFailedAroundEachOperation() throws Exception {
        Action a = new Action((byte) 1);
        // Twelve triggers, one for each when and op, each named when followed by op and each
        // covering everything under ou=people.
        List<Trigger> triggers = new ArrayList<>();
        for (String op : new String[] {"add", "modify", "delete", "modrdn"})
            for (String when : new String[] {"before", "after", "failed"})
                triggers.add(trigger(when + op, when, op, "subtree", "ou=people,o=test", a));
        register(triggers.toArray(new Trigger[0]));
        try (LDAPConnection c = client()) {
            c.add(person("Bea"));
            // A second add of Bea fails with entryAlreadyExists, result 68, giving a before and a
            // failed message.
            assertThrows(LDAPException.class, () -> c.add(person("Bea")));
            modify(c, "cn=Bea,ou=people,o=test", "sn", "Bee");
            // Deleting an sn value that Bea does not have fails with noSuchAttribute, 16.
            assertThrows(LDAPException.class, () -> c.modify("dn: cn=Bea,ou=people,o=test", "changetype: modify", "delete: sn", "sn: none"));
            c.modifyDN("cn=Bea,ou=people,o=test", "cn=Bee", true);
            // Renaming Bee onto Ann's existing RDN fails with 68.
            assertThrows(LDAPException.class, () -> c.modifyDN("cn=Bee,ou=people,o=test", "cn=Ann", true));
            // ou=people still has children, so the delete fails with notAllowedOnNonLeaf, 66,
            // after its before trigger has fired.
            assertThrows(LDAPException.class, () -> c.delete("ou=people,o=test"));
            c.delete("cn=Bee,ou=people,o=test");
        }
        List<String> got = new ArrayList<>();
        // Eight operations, each giving a before message and then an after or a failed one, make
        // 16.
        for (int n = 0; n < 16; n++) {
            String[] f = a.next();
            // Field 0 is the trigger name, and fields 2 and 3 must join to it, since each name was
            // built as when plus op.
            assertEquals(f[0], f[2] + f[3]);
            // Field 1 is the entry's DN and field 9 the LDAP status, which is 0 except in failed
            // messages.
            got.add(f[0] + " " + f[1] + " " + f[9]);
        }
        // Sorting makes the comparison independent of the order in which messages arrive.
        got.sort(null);
        // The after message of the rename carries the old DN cn=Bea, and every failing operation
        // still has its before message.
        assertEquals(List.of("afteradd cn=Bea,ou=people,o=test 0", "afterdelete cn=Bee,ou=people,o=test 0",
            "aftermodify cn=Bea,ou=people,o=test 0", "aftermodrdn cn=Bea,ou=people,o=test 0",
            "beforeadd cn=Bea,ou=people,o=test 0", "beforeadd cn=Bea,ou=people,o=test 0",
            "beforedelete cn=Bee,ou=people,o=test 0", "beforedelete ou=people,o=test 0",
            "beforemodify cn=Bea,ou=people,o=test 0", "beforemodify cn=Bea,ou=people,o=test 0",
            "beforemodrdn cn=Bea,ou=people,o=test 0", "beforemodrdn cn=Bee,ou=people,o=test 0",
            "failedadd cn=Bea,ou=people,o=test 68", "faileddelete ou=people,o=test 66",
            "failedmodify cn=Bea,ou=people,o=test 16", "failedmodrdn cn=Bee,ou=people,o=test 68"), got);
    }

    @Test
    void eachScopeFiresOnTheEntriesItCovers() throws Exception {
        Action a = new Action((byte) 1);
        // All four watch before-modify; type matches entries of the class organizationalUnit
        // rather than a DN.
        register(trigger("base", "before", "modify", "base", "ou=people,o=test", a),
            trigger("one_level", "before", "modify", "one_level", "ou=people,o=test", a),
            trigger("subtree", "before", "modify", "subtree", "ou=people,o=test", a),
            trigger("type", "before", "modify", "type", "organizationalUnit", a));
        try (LDAPConnection c = client()) {
            // For ou=people itself, base and subtree include their own DN, and its class matches
            // the type trigger.
            modify(c, "ou=people,o=test", "description", "x");
            // These checks rely on before messages being queued by the time modify returns.
            assertEquals(Set.of("base", "subtree", "type"), fired(a));
            // Ann is a direct child, so one_level and subtree fire but base does not.
            modify(c, ANN, "description", "x");
            assertEquals(Set.of("one_level", "subtree"), fired(a));
            // Pet is two levels down and is covered by subtree only.
            modify(c, "cn=Pet,cn=Ann,ou=people,o=test", "description", "x");
            assertEquals(Set.of("subtree"), fired(a));
            // The parent o=test lies outside every scope.
            modify(c, "o=test", "description", "x");
            assertEquals(Set.of(), fired(a));
        }
    }

    @Test
    void actionServerAnswerDecidesTheClientResult() throws Exception {
        Action a = new Action((byte) 1);
        register(trigger("answer", "before", "modify", "base", ANN, a));
        try (LDAPConnection c = client()) {
            // The Action built with 1 lets this change through, so title becomes one.
            modify(c, ANN, "title", "one");
            // With answer 2 the client is told of success, but the entry keeps title one, as the
            // check below shows.
            a.reply = new byte[] {2};
            modify(c, ANN, "title", "two");
            assertEquals("one", ldap.getEntry(ANN).getAttributeValue("title"));
            // Answer 3 reaches the client as result 80.
            a.reply = new byte[] {3};
            assertEquals(80, assertThrows(LDAPException.class, () -> modify(c, ANN, "title", "three")).getResultCode().intValue());
            // The long form: 100, then the result 3, the LDAP result code 53 and the NUL-ended
            // diagnostic text busy.
            a.reply = new byte[] {100, 3, 53, 'b', 'u', 's', 'y', 0};
            LDAPException e = assertThrows(LDAPException.class, () -> modify(c, ANN, "title", "four"));
            assertEquals(53, e.getResultCode().intValue());
            assertEquals("busy", e.getDiagnosticMessage());
            // Neither failed change reached the entry.
            assertEquals("one", ldap.getEntry(ANN).getAttributeValue("title"));
        }
    }

    @Test
    void imagesAndFieldsAreSent() throws Exception {
        Action a = new Action((byte) 1);
        // Fires on adding an inetOrgPerson that sets givenName and sends givenName, sn and mail;
        // with needs_after the before lists come back empty.
        Trigger add = trigger("add", "before", "add", "type", "inetOrgPerson", a);
        add.triggerModifiedFields = new String[] {"givenName"};
        add.triggerFieldsOfInterest = new String[] {"givenName", "sn", "mail"};
        add.triggerNeeds = Trigger.Needs.needs_after;
        // images sends sn on every modify of Ann, while mail fires only when mail itself is
        // modified.
        Trigger images = trigger("images", "before", "modify", "base", ANN, a);
        images.triggerFieldsOfInterest = new String[] {"sn"};
        Trigger mail = trigger("mail", "before", "modify", "base", ANN, a);
        mail.triggerModifiedFields = new String[] {"mail"};
        Trigger rdn = trigger("rdn", "before", "modrdn", "subtree", "ou=people,o=test", a);
        rdn.triggerFieldsOfInterest = new String[] {"sn"};
        register(add, images, mail, rdn, trigger("rdn-all", "after", "modrdn", "subtree", "ou=people,o=test", a));
        try (LDAPConnection c = client()) {
            c.add("dn: cn=Gil,ou=people,o=test", "objectClass: inetOrgPerson", "cn: Gil", "givenName: Gil", "sn: Lee", "mail: gil@example.com");
            // Change code 0 with no before values for the add; the keys come back in lower case.
            assertEquals(Map.of("givenname", "0 before= after=Gil", "sn", "0 before= after=Lee", "mail", "0 before= after=gil@example.com"),
                attributes(a.next()));
            modify(c, ANN, "sn", "Jones");
            String[] f = a.next();
            assertEquals("images", f[0]);
            // Only sn is sent, as images asks, with change code 2 and both the old and the new
            // value.
            assertEquals(Map.of("sn", "2 before=Smith after=Jones"), attributes(f));
            // mail did not fire, since sn and not mail changed.
            assertNull(a.messages.poll());
            modify(c, ANN, "mail", "ann@example.org");
            assertEquals(Set.of("images", "mail"), fired(a));
            // The rename fires rdn before it and rdn-all after it; rdn sends sn, which the rename
            // leaves as it is, with change code 3.
            c.modifyDN("cn=Gil,ou=people,o=test", "cn=Gill", true);
            assertEquals(Map.of("sn", "3 before=Lee after=Lee"), attributes(a.next()));
            f = a.next();
            assertEquals("rdn-all", f[0]);
            // rdn-all names no fields of interest, and its message still carries cn.
            assertEquals("3 before=Gil after=Gil", attributes(f).get("cn"));
        }
    }

    @Test
    void filterOfAnEntryThatDoesNotExistDoesNotMatch() throws Exception {
        Action a = new Action((byte) 1);
        Trigger before = trigger("filtered-add", "before", "add", "subtree", "ou=people,o=test", a);
        // The filter is tested against the target entry; before an add and after a delete there is
        // none, so neither trigger may fire.
        before.triggerFilter = "(sn=Smith)";
        Trigger after = trigger("filtered-delete", "after", "delete", "subtree", "ou=people,o=test", a);
        after.triggerFilter = "(sn=Smith)";
        register(before, after);
        try (LDAPConnection c = client()) {
            // A bounded wait makes a stalled gateway fail this test within 5 seconds.
            c.getConnectionOptions().setResponseTimeoutMillis(5000);
            // Two rounds, so adding and deleting the same DN a second time is covered too.
            for (int n = 0; n < 2; n++) {
                c.add(person("Hal"));
                c.delete("cn=Hal,ou=people,o=test");
            }
        }
        assertNull(a.messages.poll());
    }

    @Test
    void filterIsReadWithDebugOutputOn() throws Exception {
        Action a = new Action((byte) 1);
        Trigger t = trigger("debug", "before", "modify", "base", ANN, a);
        t.triggerFilter = "(sn=*)";
        register(t);
        // Debug is switched on while the filter is read and off again in finally, since the
        // setting is static and would reach later tests.
        Initialization.debug = 1;
        try (LDAPConnection c = client()) {
            c.getConnectionOptions().setResponseTimeoutMillis(5000);
            modify(c, ANN, "title", "debug");
        } finally {
            Initialization.debug = 0;
        }
        // The trigger fired, so the filter was read and matched Ann's sn.
        assertEquals("debug", a.next()[0]);
    }

    /** A before trigger on Ann whose action server answers after a second. */
    static void registerSlowTriggerOnAnn() throws Exception {
        Action slow = new Action((byte) 1);
        // Each answer comes 1000 ms after its message, holding the change in its before step.
        slow.delay = 1000;
        register(trigger("slow", "before", "modify", "base", ANN, slow));
    }

    @Test
    void changesOfOneDnRunOneAfterTheOtherBesideASearch() throws Exception {
        registerSlowTriggerOnAnn();
        long start = System.currentTimeMillis();
        // The first change runs in its own thread and is held about a second by the slow trigger.
        Thread first = modifying(Gateway::client, ANN, "title", "first");
        Thread.sleep(300);
        try (LDAPConnection search = client(); LDAPConnection c = client()) {
            // A search of the same DN is answered while that change is held.
            search.search(ANN, SearchScope.BASE, "(objectClass=*)");
            Thread.sleep(100);
            // This change waits for the first, which ends about 1000 ms after start, then spends
            // its own 1000 ms in the trigger, about 2000 ms in all, above the 1900 checked.
            modify(c, ANN, "title", "second");
        }
        assertTrue(System.currentTimeMillis() - start >= 1900, "the second change waited for the first");
        first.join();
        // The last write is second, so the two changes were applied in order.
        assertEquals("second", ldap.getEntry(ANN).getAttributeValue("title"));
    }

    @Test
    void quiesceWaitsForChangesInFlightAndHoldsBackNewOnes() throws Exception {
        registerSlowTriggerOnAnn();
        long start = System.currentTimeMillis();
        // A change held about 1000 ms by the slow trigger.
        modifying(Gateway::client, ANN, "title", "in flight");
        Thread.sleep(200);
        try (LDAPConnection c = client()) {
            // Searches still pass while that change is in flight.
            c.search(ANN, SearchScope.BASE, "(objectClass=*)");
        }
        Thread held;
        try (Socket quiesce = new Socket("localhost", quiescePort)) {
            // The password matches QuiescePassword from start; the gateway acknowledges with the
            // byte 1.
            quiesce.getOutputStream().write("quiet".getBytes());
            assertEquals(1, quiesce.getInputStream().read());
            // The acknowledgment waits for the change in flight to end, about 1000 ms after start.
            assertTrue(System.currentTimeMillis() - start >= 900, "acknowledged once the change in flight was done");
            // Pet has no trigger, so only the quiesce can hold this change back.
            held = modifying(Gateway::client, "cn=Pet,cn=Ann,ou=people,o=test", "description", "held");
            Thread.sleep(500);
            assertTrue(held.isAlive(), "held back while quiesced");
        }
        // Closing the quiesce socket at the end of the try lets the held change go through.
        held.join(5000);
        assertFalse(held.isAlive());
        assertEquals("held", ldap.getEntry("cn=Pet,cn=Ann,ou=people,o=test").getAttributeValue("description"));
    }

    @Test
    void dnQueueLeavesTheTableWithItsLastRelease() {
        Queue q = new Queue();
        // A single enqueue and wait on a fresh queue, so the following dequeue is the last
        // release.
        q.wait(q.enqueue(), null);
        assertTrue(q.dequeue(null));
    }

    @Test
    void persistentConnectionClosedByTheActionServerEndsItsTriggersAtOnce() throws Exception {
        // The time-out is 20 seconds, so an end well within it must come from the closed
        // connection.
        Initialization.timeout = new Trigger.TimeOutDisp(20000, 3);
        Action closing = new Action();
        closing.persistent = true;
        Trigger t = trigger("kept", "before", "modify", "base", ANN, closing);
        t.triggerActionClass = "PersistentExecute";
        register(t);
        try (LDAPConnection c = client()) {
            // Two rounds, so a change after the first broken connection also ends promptly.
            for (int n = 0; n < 2; n++) {
                long start = System.currentTimeMillis();
                assertEquals(81, assertThrows(LDAPException.class, () -> modify(c, ANN, "title", "kept")).getResultCode().intValue());
                assertTrue(System.currentTimeMillis() - start < 15000, "ended before the time-out");
            }
        }
    }

    @Test
    void timeOutReturnDecidesWhenNoAnswerComes() throws Exception {
        Action silent = new Action((byte) 1);
        // Silent for 3000 ms, longer than each 500 ms time-out below.
        silent.delay = 3000;
        register(trigger("silent", "before", "modify", "base", ANN, silent));
        try (LDAPConnection c = client()) {
            // Time-out return 1 lets the change proceed.
            Initialization.timeout = new Trigger.TimeOutDisp(500, 1);
            modify(c, ANN, "title", "proceed");
            // Return 2 reports success to the client but leaves the entry unchanged, as the next
            // check shows.
            Initialization.timeout = new Trigger.TimeOutDisp(500, 2);
            modify(c, ANN, "title", "stop success");
            assertEquals("proceed", ldap.getEntry(ANN).getAttributeValue("title"));
            // Return 3 fails the change with 81.
            Initialization.timeout = new Trigger.TimeOutDisp(500, 3);
            assertEquals(81, assertThrows(LDAPException.class, () -> modify(c, ANN, "title", "stop failure")).getResultCode().intValue());
        }
    }

    @Test
    void longDnValuesAreRelayed() throws Exception {
        // The cn alone is 200 characters; no triggers are registered here, so the add only passes
        // through the gateway.
        String dn = "cn=" + "x".repeat(200) + ",ou=people,o=test";
        try (LDAPConnection c = client()) {
            c.getConnectionOptions().setResponseTimeoutMillis(5000);
            c.add("dn: " + dn, "objectClass: person", "cn: " + "x".repeat(200), "sn: x");
        }
        assertNotNull(ldap.getEntry(dn));
    }
}
