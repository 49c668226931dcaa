// Example caller of Ltap, the embedded form of the gateway. It stands in for a
// program that keeps its directory in a back end of its own: MemoryDirectory
// below is a small in-memory DirectoryObjectManager standing in for that back
// end (only the calls that Ltap makes do real work), and PrintingCallback stands
// in for the caller's LTAPCallback. Run from the project root, after the build:
//
//   mkdir -p db && java -cp target/classes stubs/LtapExample.java

import com.jaltatia.gwagent.LTAPCallback;
import com.jaltatia.gwagent.LTAPTriggerInfo;
import com.jaltatia.gwagent.Ltap;
import com.jaltatia.gwagent.LtapTrigger;
import com.jaltatia.gwagent.TriggerSession;
import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.CommandProcessor;
import com.jaltatia.gwagent.lib.JavaObjectTriggerDB;
import com.jaltatia.lcds.*;
import com.jaltatia.mode.card;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

public class LtapExample {

    static card card(Object value) {
        card c = new card();
        c.setValue(value);
        return c;
    }

    static DirectoryField[] person(String cn) {
        return new DirectoryField[] {
            new DirectoryField("objectClass", new card[] {card("person")}),
            new DirectoryField("cn", new card[] {card(cn)}),
            new DirectoryField("sn", new card[] {card("Example")})};
    }

    // The caller's callback: prints what it gets, answers as the run asks
    static class PrintingCallback implements LTAPCallback {
        int answer = LTAPTriggerInfo.ActionStatus.Proceed;

        static String show(LTAPTriggerInfo i) {
            return i.triggerName + " dn=" + i.action_dn + " when=" + i.triggerWhen + " op=" + i.triggerOp
                + " scope=" + i.triggerScope + " on=" + i.triggerTypeOrDN;
        }
        public int notifyBeforeAction(LTAPTriggerInfo i) {
            System.out.println("  before: " + show(i) + " -> answer " + answer);
            return answer;
        }
        public void notifyAfterAction(LTAPTriggerInfo i) {
            System.out.println("  after:  " + show(i));
        }
        public void notifyFailAction(LTAPTriggerInfo i, int error) {
            System.out.println("  failed: " + show(i) + " error=" + error);
        }
    }

    // The caller's directory back end, in memory
    static class MemoryDirectory implements DirectoryObjectManager {
        Hashtable objects = new Hashtable();

        public DirectorySession StartDirectorySession(String user, String password, int flags) { return new DirectorySession(); }
        public void EndDirectorySession(DirectorySession s, boolean commit) { }
        public DirectoryObject[] getObjects(DirectorySession s, String name, String type, String[] attrs, String filter, card[] objects, long sizeLimit) {
            DirectoryObject o = (DirectoryObject) this.objects.get(name);
            return o == null ? null : new DirectoryObject[] {o};
        }
        public card getObject(DirectorySession s, String name, String type) {
            Object o = objects.get(name);
            return o == null ? null : card(o);
        }
        public synchronized card createObject(DirectorySession s, String name, String type, DirectoryField[] fields) throws ObjectExists {
            if (objects.containsKey(name)) throw new ObjectExists();
            card[] cards = new card[fields.length];
            for (int i = 0; i < fields.length; i++) cards[i] = card(fields[i]);
            DirectoryObject o = new DirectoryObject(name, cards);
            objects.put(name, o);
            return card(o);
        }
        public synchronized void deleteObject(DirectorySession s, String name, String type) throws UnknownObject {
            if (objects.remove(name) == null) throw new UnknownObject();
        }

        // Ltap does not call these
        static DirectoryAccessError unsupported() { return new DirectoryAccessError("not supported by this back end"); }
        public void CommitUpdates(DirectorySession s) throws DirectoryAccessError { throw unsupported(); }
        public void RollbackUpdates(DirectorySession s) throws DirectoryAccessError { throw unsupported(); }
        public card createObject(DirectorySession s, String name, String type) throws DirectoryAccessError { throw unsupported(); }
        public void modifyObject(DirectorySession s, String name, String type, DirectoryFieldModifier[] m) throws DirectoryAccessError { throw unsupported(); }
        public void copyObject(DirectorySession s, String from, String type, String to) throws DirectoryAccessError { throw unsupported(); }
        public void renameObject(DirectorySession s, String from, String type, String to) throws DirectoryAccessError { throw unsupported(); }
        public boolean objectTypeExists(DirectorySession s, String type) throws DirectoryAccessError { throw unsupported(); }
        public boolean checkObject(DirectorySession s, String name, String type, DirectoryField f) throws DirectoryAccessError { throw unsupported(); }
        public String[] listObjectsOfType(DirectorySession s, String type) throws DirectoryAccessError { throw unsupported(); }
        public String[] getObjectByAttrValueName(DirectorySession s, String a, String v, String type) throws DirectoryAccessError { throw unsupported(); }
        public void addAttribute(DirectorySession s, String name, String type, String a) throws DirectoryAccessError { throw unsupported(); }
        public void deleteAttribute(DirectorySession s, String name, String type, String a) throws DirectoryAccessError { throw unsupported(); }
        public card[] getAttributeValues(DirectorySession s, String name, String type, String a) throws DirectoryAccessError { throw unsupported(); }
        public DirectoryField[] getAttributes(DirectorySession s, String name, String type, String[] a) throws DirectoryAccessError { throw unsupported(); }
        public String[] listAttributes(DirectorySession s, String name, String type) throws DirectoryAccessError { throw unsupported(); }
        public card getAttributeValue(DirectorySession s, String name, String type, String row, String a) throws DirectoryAccessError { throw unsupported(); }
        public void insertAttributeValue(DirectorySession s, String name, String type, String row, card r) throws DirectoryAccessError { throw unsupported(); }
        public void updateAttributeValue(DirectorySession s, String name, String type, String row, card r) throws DirectoryAccessError { throw unsupported(); }
        public void deleteAttributeValue(DirectorySession s, String name, String type, String a, String v) throws DirectoryAccessError { throw unsupported(); }
        public void clearAttributeValue(DirectorySession s, String name, String type, String a) throws DirectoryAccessError { throw unsupported(); }
        public void cleanUp() { }
        public void optimize() { }
        public void shutdown() { }
    }

    static final String[] WHEN = {"before", "after", "failed"};

    public static void main(String[] args) throws Exception {
        String su = "cn=admin,o=test", pw = "secret";
        Object syntax = CommandProcessor.getSyntax(new ByteArrayInputStream(
            "( 2.5.4.3 NAME 'cn' SYNTAX 1.3.6.1.4.1.1466.115.121.1.15 )".getBytes()));
        MemoryDirectory backEnd = new MemoryDirectory();
        Ltap ltap = new Ltap(new JavaObjectTriggerDB("db", new Authorization(su, pw), syntax), backEnd, 0, syntax, su, pw);
        PrintingCallback callback = new PrintingCallback();
        ltap.setCallBack(callback);

        System.out.println("registering type, base and subtree triggers");
        TriggerSession ts = ltap.StartTriggerSession(su, pw);
        for (int w = 0; w < WHEN.length; w++) {
            ltap.createTrigger(ts, new LtapTrigger("type-add-" + WHEN[w], LtapTrigger.OperationType.OpAdd, w,
                new LtapTrigger.Action(), LtapTrigger.Scope.ScopeType, "person"));
            ltap.createTrigger(ts, new LtapTrigger("subtree-delete-" + WHEN[w], LtapTrigger.OperationType.OpDelete, w,
                new LtapTrigger.Action(), LtapTrigger.Scope.ScopeSubtree, "o=test"));
        }
        ltap.createTrigger(ts, new LtapTrigger("base-delete-before", LtapTrigger.OperationType.OpDelete,
            LtapTrigger.EventType.Before, new LtapTrigger.Action(), LtapTrigger.Scope.ScopeBase, "cn=Carol,o=test"));
        try {
            ltap.createTrigger(ts, new LtapTrigger("type-add-before", 0, 0, new LtapTrigger.Action(), 3, "person"));
        } catch (ObjectExists e) {
            System.out.println("a second type-add-before: ObjectExists");
        }
        ltap.EndTriggerSession(ts, true);

        ts = ltap.StartTriggerSession(su, pw);
        System.out.println("fetched in the next session: " + ltap.fetch(ts, "base-delete-before").triggerTypeOrDN);
        try {
            ltap.fetch(ts, "no-such-trigger");
        } catch (UnknownObject e) {
            System.out.println("fetch of an unknown name: UnknownObject");
        }
        ltap.EndTriggerSession(ts, false);

        DirectorySession s = ltap.StartDirectorySession(su, pw, 0);
        System.out.println("create cn=Carol,o=test, answer 1 (proceed)");
        ltap.createObject(s, "cn=Carol,o=test", "person", person("Carol"));
        show(ltap, s, "cn=Carol,o=test");

        System.out.println("create cn=Carol,o=test again: the back end refuses");
        try {
            ltap.createObject(s, "cn=Carol,o=test", "person", person("Carol"));
        } catch (ObjectExists e) {
            show(ltap, s, "ObjectExists; cn=Carol,o=test");
        }

        callback.answer = LTAPTriggerInfo.ActionStatus.StopSuccess;
        System.out.println("create cn=Dave,o=test, answer 2 (stop, report success)");
        ltap.createObject(s, "cn=Dave,o=test", "person", person("Dave"));
        show(ltap, s, "cn=Dave,o=test");

        callback.answer = LTAPTriggerInfo.ActionStatus.StopFailure;
        System.out.println("delete cn=Carol,o=test, answer 3 (stop, report failure)");
        try {
            ltap.deleteObject(s, "cn=Carol,o=test", "person");
        } catch (DirectoryAccessError e) {
            show(ltap, s, "DirectoryAccessError: " + e + "; cn=Carol,o=test");
        }

        callback.answer = LTAPTriggerInfo.ActionStatus.Proceed;
        System.out.println("delete cn=Carol,o=test, answer 1");
        ltap.deleteObject(s, "cn=Carol,o=test", "person");
        show(ltap, s, "cn=Carol,o=test");

        System.out.println("delete cn=Carol,o=test again: the back end refuses");
        try {
            ltap.deleteObject(s, "cn=Carol,o=test", "person");
        } catch (UnknownObject e) {
            show(ltap, s, "UnknownObject; cn=Carol,o=test");
        }
        ltap.EndDirectorySession(s, true);

        ts = ltap.StartTriggerSession(su, pw);
        for (int w = 0; w < WHEN.length; w++) {
            ltap.deleteTrigger(ts, "type-add-" + WHEN[w]);
            ltap.deleteTrigger(ts, "subtree-delete-" + WHEN[w]);
        }
        ltap.deleteTrigger(ts, "base-delete-before");
        ltap.EndTriggerSession(ts, true);
        System.out.println("triggers removed");
    }

    // after and failed triggers run beside the caller: give them a moment to print
    static void show(Ltap ltap, DirectorySession s, String what) throws Exception {
        Thread.sleep(300);
        String name = what.substring(what.lastIndexOf(' ') + 1);
        System.out.println("  " + what + (ltap.getObject(s, name, "person") == null ? " is not in the back end" : " is in the back end"));
    }
}
