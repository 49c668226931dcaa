/*
 * Tests Ltap wrapped around a back end that is a proxy over an in-memory map, with a callback that
 * records each trigger notification as text. Each test gets a fresh trigger database and registers
 * its triggers in a committed trigger session. It then opens a directory session and runs
 * commands. The callback's answer decides whether a command reaches the back end, and the
 * collected notifications are compared after sorting. The last test covers trigger sessions
 * themselves: fetch, duplicate names, rollback and commit.
 */
package com.jaltatia.gwagent;

import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.CommandProcessor;
import com.jaltatia.gwagent.lib.JavaObjectTriggerDB;
import com.jaltatia.lcds.DirectoryAccessError;
import com.jaltatia.lcds.DirectoryField;
import com.jaltatia.lcds.DirectoryObject;
import com.jaltatia.lcds.DirectoryObjectManager;
import com.jaltatia.lcds.DirectorySession;
import com.jaltatia.lcds.ObjectExists;
import com.jaltatia.lcds.UnknownObject;
import com.jaltatia.mode.card;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.jaltatia.gwagent.LtapTrigger.EventType.*;
import static com.jaltatia.gwagent.LtapTrigger.OperationType.*;
import static com.jaltatia.gwagent.LtapTrigger.Scope.*;
import static org.junit.jupiter.api.Assertions.*;

class LtapTest {
    /**
     * SU and PW authorize the trigger database, Ltap and every session below. CAROL is the DN the
     * tests add and delete.
     */
    static final String SU = "cn=admin,o=test", PW = "secret", CAROL = "cn=Carol,o=test";
    /**
     * The back end's store, keyed by object DN and new for each test instance.
     */
    final Map<String, DirectoryObject> objects = new HashMap<>();
    /**
     * Callbacks may arrive on threads other than the test's, so the list is synchronized and
     * answer is volatile.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * What notifyBeforeAction returns. Tests change it to stop a command.
     */
    volatile int answer = LTAPTriggerInfo.ActionStatus.Proceed;
    Ltap ltap;

    static card card(Object value) {
        card c = new card();
        c.setValue(value);
        return c;
    }

    /** The caller's back end: the calls that Ltap makes, on a map. */
    DirectoryObjectManager backEnd() {
        // The proxy dispatches on the method name alone, and a[1] is the object DN in every case
        // handled. Any other method returns null.
        return (DirectoryObjectManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DirectoryObjectManager.class}, (proxy, method, a) -> {
                switch (method.getName()) {
                    case "StartDirectorySession":
                        return new DirectorySession();
                    case "getObject":
                        // An absent DN gives null, which is how the tests see that an object is
                        // gone.
                        return objects.containsKey(a[1]) ? card(objects.get(a[1])) : null;
                    case "getObjects":
                        return objects.containsKey(a[1]) ? new DirectoryObject[] {objects.get(a[1])} : null;
                    case "createObject":
                        // A duplicate DN throws ObjectExists, the refusal that fires failed
                        // triggers. Otherwise each field in a[3] is wrapped in a card and stored.
                        if (objects.containsKey(a[1])) throw new ObjectExists();
                        DirectoryField[] fields = (DirectoryField[]) a[3];
                        card[] cards = new card[fields.length];
                        for (int i = 0; i < fields.length; i++) cards[i] = card(fields[i]);
                        objects.put((String) a[1], new DirectoryObject((String) a[1], cards));
                        return card(objects.get(a[1]));
                    case "deleteObject":
                        // Deleting an absent DN throws UnknownObject.
                        if (objects.remove(a[1]) == null) throw new UnknownObject();
                        return null;
                    default:
                        return null;
                }
            });
    }

    @BeforeEach
    void start(@TempDir File db) throws Exception {
        // A syntax parsed from an empty stream, shared by the trigger database and Ltap.
        Object syntax = CommandProcessor.getSyntax(new ByteArrayInputStream(new byte[0]));
        // @TempDir gives each test an empty trigger database, so triggers never carry over between
        // tests.
        ltap = new Ltap(new JavaObjectTriggerDB(db.getPath(), new Authorization(SU, PW), syntax), backEnd(), 0, syntax, SU, PW);
        // show prints name, DN, then the when, op and scope ints. For example, add-before on Carol
        // logs "add-before cn=Carol,o=test 0 0 3".
        ltap.setCallBack(new LTAPCallback() {
            String show(LTAPTriggerInfo i) {
                return i.triggerName + " " + i.action_dn + " " + i.triggerWhen + " " + i.triggerOp + " " + i.triggerScope;
            }
            public int notifyBeforeAction(LTAPTriggerInfo i) {
                calls.add(show(i));
                // The returned status decides whether the command goes on to the back end.
                return answer;
            }
            public void notifyAfterAction(LTAPTriggerInfo i) {
                calls.add(show(i));
            }
            public void notifyFailAction(LTAPTriggerInfo i, int error) {
                calls.add(show(i) + " error " + error);
            }
        });
    }

    /**
     * typeOrDn is an object type for ScopeType and a DN for the other scopes.
     */
    static LtapTrigger trigger(String name, int op, int when, int scope, String typeOrDn) {
        return new LtapTrigger(name, op, when, new LtapTrigger.Action(), scope, typeOrDn);
    }

    void register(LtapTrigger... triggers) throws Exception {
        // Commits with true, so the triggers are in force before any directory session starts.
        TriggerSession s = ltap.StartTriggerSession(SU, PW);
        for (LtapTrigger t : triggers) ltap.createTrigger(s, t);
        ltap.EndTriggerSession(s, true);
    }

    static DirectoryField[] person(String cn) {
        return new DirectoryField[] {new DirectoryField("objectClass", new card[] {card("person")}),
            new DirectoryField("cn", new card[] {card(cn)})};
    }

    /** The callbacks so far, once there are n of them (after and failed ones arrive beside the caller). */
    List<String> calls(int n) throws InterruptedException {
        // Waits up to 50 × 100 ms, five seconds, for n calls, then copies and clears so the next
        // check starts empty. Sorting removes the order between threads, which is why add-after
        // lists before add-before.
        for (int i = 0; i < 50 && calls.size() < n; i++) Thread.sleep(100);
        List<String> got = new ArrayList<>(calls);
        calls.clear();
        Collections.sort(got);
        return got;
    }

    @Test
    void triggersAroundTheBackEndReachTheCallback() throws Exception {
        // The type triggers on person fire for an add. The delete triggers match Carol by base DN
        // and by the o=test subtree.
        register(trigger("add-before", OpAdd, Before, ScopeType, "person"), trigger("add-after", OpAdd, After, ScopeType, "person"),
            trigger("delete-before", OpDelete, Before, ScopeBase, CAROL), trigger("delete-after", OpDelete, After, ScopeSubtree, "o=test"));
        DirectorySession s = ltap.StartDirectorySession(SU, PW, 0);
        assertNotNull(ltap.createObject(s, CAROL, "person", person("Carol")));
        assertEquals(List.of("add-after cn=Carol,o=test 1 0 3", "add-before cn=Carol,o=test 0 0 3"), calls(2));
        assertEquals(CAROL, ((DirectoryObject) ltap.getObject(s, CAROL, "person").getValue()).getName());
        // Both delete triggers fire: the base one on Carol and the subtree one on o=test.
        ltap.deleteObject(s, CAROL, "person");
        assertEquals(List.of("delete-after cn=Carol,o=test 1 1 0", "delete-before cn=Carol,o=test 0 1 2"), calls(2));
        // The back end has dropped Carol, so the proxy's getObject gives null.
        assertNull(ltap.getObject(s, CAROL, "person"));
        ltap.EndDirectorySession(s, true);
    }

    @Test
    void callbackAnswersStopTheCommand() throws Exception {
        register(trigger("add-before", OpAdd, Before, ScopeType, "person"));
        DirectorySession s = ltap.StartDirectorySession(SU, PW, 0);
        // StopSuccess ends the add before the back end, and createObject returns null.
        answer = LTAPTriggerInfo.ActionStatus.StopSuccess;
        assertNull(ltap.createObject(s, CAROL, "person", person("Carol")));
        answer = LTAPTriggerInfo.ActionStatus.StopFailure;
        // StopFailure ends it with DirectoryAccessError. The still-empty map shows that neither
        // attempt reached the back end.
        assertThrows(DirectoryAccessError.class, () -> ltap.createObject(s, CAROL, "person", person("Carol")));
        assertTrue(objects.isEmpty());
        ltap.EndDirectorySession(s, true);
    }

    @Test
    void backEndRefusalsFireTheFailedTriggers() throws Exception {
        register(trigger("add-failed", OpAdd, Failed, ScopeType, "person"), trigger("delete-failed", OpDelete, Failed, ScopeSubtree, "o=test"));
        DirectorySession s = ltap.StartDirectorySession(SU, PW, 0);
        ltap.createObject(s, CAROL, "person", person("Carol"));
        // The proxy throws ObjectExists on the second add. Ltap passes it on, and the add-failed
        // trigger reports it with error 1.
        assertThrows(ObjectExists.class, () -> ltap.createObject(s, CAROL, "person", person("Carol")));
        assertEquals(List.of("add-failed cn=Carol,o=test 2 0 3 error 1"), calls(1));
        // Dave was never added, so delete throws UnknownObject and the subtree trigger on o=test
        // fires as failed.
        assertThrows(UnknownObject.class, () -> ltap.deleteObject(s, "cn=Dave,o=test", "person"));
        assertEquals(List.of("delete-failed cn=Dave,o=test 2 1 0 error 1"), calls(1));
        ltap.EndDirectorySession(s, true);
    }

    @Test
    void triggerSessionsCommitOrRollBackAndReportErrors() throws Exception {
        register(trigger("kept", OpAdd, Before, ScopeType, "person"));
        TriggerSession s = ltap.StartTriggerSession(SU, PW);
        assertEquals("person", ltap.fetch(s, "kept").triggerTypeOrDN);
        assertThrows(UnknownObject.class, () -> ltap.fetch(s, "unknown"));
        // A name already committed is refused with ObjectExists.
        assertThrows(ObjectExists.class, () -> ltap.createTrigger(s, trigger("kept", OpAdd, After, ScopeType, "person")));
        ltap.createTrigger(s, trigger("dropped", OpAdd, After, ScopeType, "person"));
        // false rolls the session back, so "dropped" is absent in the next session.
        ltap.EndTriggerSession(s, false);
        TriggerSession next = ltap.StartTriggerSession(SU, PW);
        assertThrows(UnknownObject.class, () -> ltap.fetch(next, "dropped"));
        ltap.deleteTrigger(next, "kept");
        // Committing a delete must finish within ten seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ltap.EndTriggerSession(next, true));
    }
}
