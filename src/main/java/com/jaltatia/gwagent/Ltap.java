/*
 * Exposes a trigger-aware directory front end that implements DirectoryObjectManager on top of
 * another back-end manager. Each directory session a caller starts is handed out as an
 * LtapProxySession key that maps to an LtapSession. That LtapSession carries object creation and
 * deletion through trigger processing and sends reads straight to the back end; most other
 * interface methods are empty or return fixed values. A separate trigger write connection, opened
 * by StartTriggerSession and cleared by EndTriggerSession, stores, deletes and fetches trigger
 * definitions. Those definitions are translated between LtapTrigger's int constants and the
 * trigger library's values through the static lookup tables.
 */
package com.jaltatia.gwagent;

import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.DN;
import com.jaltatia.gwagent.lib.Initialization;
import com.jaltatia.gwagent.lib.Trigger;
import com.jaltatia.gwagent.lib.TriggerDB;
import com.jaltatia.lcds.AttributeExists;
import com.jaltatia.lcds.CommitFailure;
import com.jaltatia.lcds.DataReadError;
import com.jaltatia.lcds.DataWriteError;
import com.jaltatia.lcds.DirectoryAccessError;
import com.jaltatia.lcds.DirectoryField;
import com.jaltatia.lcds.DirectoryFieldModifier;
import com.jaltatia.lcds.DirectoryObject;
import com.jaltatia.lcds.DirectoryObjectManager;
import com.jaltatia.lcds.DirectorySession;
import com.jaltatia.lcds.InvalidModifier;
import com.jaltatia.lcds.InvalidSession;
import com.jaltatia.lcds.ObjectExists;
import com.jaltatia.lcds.RollbackFailure;
import com.jaltatia.lcds.SessionsNotSupported;
import com.jaltatia.lcds.UnknownAttribute;
import com.jaltatia.lcds.UnknownAttributeValueName;
import com.jaltatia.lcds.UnknownObject;
import com.jaltatia.mode.card;

import java.io.IOException;
import java.util.Hashtable;

public class Ltap  implements DirectoryObjectManager
{    
    /**
     * Lookup tables filled once in the static block: int_to_ext turns the trigger library's values
     * into LtapTrigger constants, and ext_to_int turns them back.
     */
    private static Tables int_to_ext, ext_to_int;
    static {
        // Runs once at class load, before any instance exists. It enables tree and type triggers
        // in the library and registers interest in before, after and failed events for add, delete
        // and modify; modrdn and search get table entries below but no registered interest.
        Initialization.TreeTriggers = true;
        Initialization.TypeTriggers = true;
        Initialization.addOfInterest("delete", "before");
        Initialization.addOfInterest("delete", "after");
        Initialization.addOfInterest("delete", "failed");
        Initialization.addOfInterest("add", "before");
        Initialization.addOfInterest("add", "after");
        Initialization.addOfInterest("add", "failed");
        Initialization.addOfInterest("modify", "before");
        Initialization.addOfInterest("modify", "after");
        Initialization.addOfInterest("modify", "failed");
        // Two-way mappings between the trigger library's values and LtapTrigger constants
        int_to_ext = new Tables();
        ext_to_int = new Tables();
        // Each needs pair is library value then LtapTrigger value, and the mapping is not the
        // identity: library 0 maps to NeedsNeither (3), while library 1, 2 and 3 map to
        // NeedsBefore, NeedsAfter and NeedsBoth (0, 1, 2).
        Object[][] needs = {{new Integer(0), new Integer(3)},
                {new Integer(1), new Integer(0)},
                {new Integer(2), new Integer(1)},
                {new Integer(3), new Integer(2)}};
        Object[][] event = {{"before", new Integer(0)},
                {"after", new Integer(1)},
                {"failed", new Integer(2)}};
        Object[][] operation = {{"add", new Integer(0)},
                {"delete", new Integer(1)},
                {"modify", new Integer(2)},
                {"modrdn", new Integer(3)},
                {"search", new Integer(4)}};
        // Subtree is 0 and base is 2, matching the LtapTrigger.Scope constants rather than the
        // listed order.
        Object[][] scope = {{"base", new Integer(2)},
                {"one_level", new Integer(1)},
                {"subtree", new Integer(0)},
                {"type", new Integer(3)}};
        init_hash(int_to_ext.needs, ext_to_int.needs, needs);
        init_hash(int_to_ext.event, ext_to_int.event, event);
        init_hash(int_to_ext.operation, ext_to_int.operation, operation);
        init_hash(int_to_ext.scope, ext_to_int.scope, scope);
    }
    /**
     * Fills both directions from each pair. A second element repeated across pairs would make
     * ext_to_int keep only the later pair while int_to_ext keeps both, so each value should appear
     * once per table.
     */
    private static void init_hash(Hashtable int_to_ext, Hashtable ext_to_int, Object[][] init) {
        for (int i = 0; i < init.length; ++i) {
            int_to_ext.put(init[i][0], init[i][1]);
            ext_to_int.put(init[i][1], init[i][0]);
        }
    }
    /**
     * Translates a stored library Trigger into an LtapTrigger for fetch. Example: triggerOp
     * "modify", triggerWhen "after", triggerScope "base" and triggerNeeds 0 become OpModify 2,
     * After 1, ScopeBase 2 and NeedsNeither 3. A library value with no table entry makes get
     * return null, and the intValue call then throws NullPointerException.
     */
    private LtapTrigger convert(Trigger trigger) {
        int operation = ((Integer)int_to_ext.operation.get(trigger.triggerOp)).intValue();
        // Boxed because the needs table is keyed by Integer; Integer equality is by value, so a
        // fresh box still finds the entry.
        Integer n = new Integer(trigger.triggerNeeds);
        int needs = ((Integer)int_to_ext.needs.get(n)).intValue();
        int scope = ((Integer)int_to_ext.scope.get(trigger.triggerScope)).intValue();
        int event = ((Integer)int_to_ext.event.get(trigger.triggerWhen)).intValue();
        int port = 0;
        try { port = (new Integer(trigger.triggerPort)).intValue(); } catch (NumberFormatException nfe) {}
        // Only the argument carries over into the Action; IP, port and action type take the Action
        // defaults of empty, 0 and LCDSExecute.
        LtapTrigger.Action triggerAction = new LtapTrigger.Action(trigger.triggerArg);
        LtapTrigger t = new LtapTrigger(trigger.triggerName, operation, event,
                triggerAction, scope, trigger.triggerClassOrDn);
        // Assigned after construction because the LtapTrigger constructor resets these fields to
        // empty values and NeedsNeither.
        t.triggerFieldsOfInterest = trigger.triggerFieldsOfInterest;
        t.triggerMonitoredFields = trigger.triggerModifiedFields;
        t.triggerNeeds = needs;
        t.triggerFilter = trigger.triggerFilter;
        return t;
    }
    /**
     * Reverse of the conversion above, used by createTrigger before handing a definition to the
     * trigger store. An unknown needs value throws NullPointerException on unboxing, while unknown
     * operation, scope or event values come back as null strings.
     */
    private Trigger convert(LtapTrigger trigger) {
        String operation = (String)ext_to_int.operation.get(new Integer(trigger.triggerOp));
        int needs = ((Integer)ext_to_int.needs.get(new Integer(trigger.triggerNeeds))).intValue();
        String scope = (String)ext_to_int.scope.get(new Integer(trigger.triggerScope));
        String event = (String)ext_to_int.event.get(new Integer(trigger.triggerWhen));
        Trigger t = new Trigger();
        t.triggerName = trigger.triggerName;
        t.triggerOp = operation;
        t.triggerWhen = event;
        t.triggerScope = scope;
        t.triggerClassOrDn = trigger.triggerTypeOrDN;
        t.triggerFieldsOfInterest = trigger.triggerFieldsOfInterest;
        t.triggerModifiedFields = trigger.triggerMonitoredFields;
        t.triggerNeeds = needs;
        t.triggerIP = trigger.triggerAction.triggerIP;
        // The library keeps the port as text, so an Action port of 0 is stored as "0".
        t.triggerPort =  Integer.toString(trigger.triggerAction.triggerPort);
        t.triggerArg = trigger.triggerAction.triggerArg;
        t.triggerActionClass = trigger.triggerAction.triggerType;
        t.triggerFilter = trigger.triggerFilter;
        return t;
    }
    /**
     * The super-user credentials are kept in two forms: as an Authorization passed to each
     * session's CommandProcessor, and as plain user and password that each LtapSession uses to
     * open its before-image and after-image back-end sessions.
     */
    public Ltap(TriggerDB trigdb, DirectoryObjectManager backEnd, int defaultFlags,
                     Object syntax, String superUser, String superUserPassword) {
        auth = new Authorization(superUser, superUserPassword);
        sessionMap = new Hashtable();
        user = superUser;
        password = superUserPassword;
        this.defaultFlags = defaultFlags;
        this.backEnd = backEnd;
        this.syntax = syntax;
        triggerDB = trigdb;
        session_count = 0;
    }
    /**
     * Returns null for a session that was not started here or has already been removed by
     * EndDirectorySession.
     */
    private LtapSession get(DirectorySession session) {
        return (LtapSession)sessionMap.get(session);
    }
    public DirectorySession StartDirectorySession(String user,
                                                  String password, int sessionFlags)
            throws SessionsNotSupported, DirectoryAccessError {
        // The counter is bumped before the LtapSession is built, so a failure in its constructor
        // still uses up a number. The number is passed on to that session's CommandProcessor.
        int count = ++session_count;
        // The caller receives only this empty proxy. All session state lives in the mapped
        // LtapSession, which get looks up on every call.
        LtapProxySession session = new LtapProxySession();
        sessionMap.put(session, new LtapSession(this, user, password, sessionFlags, count));
        return session;
    }
    public DirectoryObject[]
    getObjects(DirectorySession session,String name, String type,
               String[] attributes,String filter,
               card[] context, long flags)
            throws DirectoryAccessError {
        return get(session).getObjects(name, type, attributes, filter, context, flags);
    }
    public card getObject(DirectorySession session, String name, String type)
            throws DirectoryAccessError {
        // Reuses the session's getObjects with no attribute list, filter, context or flags, and
        // wraps just the first object found in a card. A null result from the back end is returned
        // as null.
        DirectoryObject[] o = get(session).getObjects(name, type, null, null, null, 0);
        if (o == null) return null;
        card c = new card();
        c.setValue(o[0]);
        return c;
    }
    public card createObject(DirectorySession session,
                             String name, String type, DirectoryField[] attributes)
            throws ObjectExists, DirectoryAccessError {
        // Routed through the session so that before and after trigger processing runs around the
        // back-end create.
        return get(session).createObject(name, type, attributes);
    }
    /**
     * Also routed through trigger processing; an UnknownObject from the back end reaches the
     * caller, while ObjectExists and InvalidModifier are dropped inside the session.
     */
    public void deleteObject(DirectorySession session, String name, String type)
            throws UnknownObject, DirectoryAccessError {
        get(session).deleteObject(name, type);
    }
    public void EndDirectorySession(DirectorySession session, boolean commit)
            throws InvalidSession, CommitFailure, SessionsNotSupported,
            DirectoryAccessError {
        LtapSession s = get(session);
        // The mapping is removed before the session is ended, so the proxy can no longer be used
        // even if ending the back-end session throws.
        sessionMap.remove(session);
        s.EndDirectorySession(commit);
    }
    /**
     * Empty: commit or rollback of a caller's work happens only through EndDirectorySession.
     */
    public void CommitUpdates(DirectorySession session)
            throws InvalidSession, SessionsNotSupported, CommitFailure,
            DirectoryAccessError {
    }
    public void RollbackUpdates(DirectorySession session)
            throws InvalidSession, SessionsNotSupported, RollbackFailure,
            DirectoryAccessError {
    }
    /**
     * From here to the end of the interface, each method does nothing or returns a fixed null,
     * false or true, without touching any session or the back end.
     */
    public card createObject
    (DirectorySession session, String objectName, String objectType)
            throws ObjectExists, DirectoryAccessError { return null; }
    /**
     * Empty, so modifications never reach triggers or the back end through this manager.
     */
    public void modifyObject
    (DirectorySession session, String objectName, String objectType,
     DirectoryFieldModifier[] modifiers)
            throws UnknownObject, InvalidModifier, DirectoryAccessError { }
    public void copyObject(DirectorySession session,
                           String oldObjectName,
                           String objectType,
                           String newObjectName)
            throws UnknownObject, ObjectExists, DirectoryAccessError { }
    public void renameObject(DirectorySession session,
                             String  oldObjectName,
                             String  objectType,
                             String  newObjectName)
            throws UnknownObject, ObjectExists, DirectoryAccessError { }
    public boolean objectTypeExists(DirectorySession session,
                                    String objectType)
            throws DirectoryAccessError { return false; }
    /**
     * Reports true for any input without checking anything.
     */
    public boolean checkObject(DirectorySession session,
                               String objectName,
                               String objectType,
                               DirectoryField attribute)
            throws DirectoryAccessError { return true; }
    public String[] listObjectsOfType(  DirectorySession session, String objectType)
            throws DirectoryAccessError { return null; }
    public String[] getObjectByAttrValueName(DirectorySession session,
                                             String objectType,
                                             String attributeName,
                                             String cardName)
            throws DirectoryAccessError { return null; }
    public void addAttribute(DirectorySession session,
                             String objectName,
                             String objectType,
                             String  attributeName)
            throws AttributeExists, UnknownObject, DirectoryAccessError { }
    public void deleteAttribute(DirectorySession  session,
                                String  objectName,
                                String  objectType,
                                String  attributeName)
            throws UnknownAttribute, UnknownObject, DirectoryAccessError { }
    public card[] getAttributeValues(DirectorySession session,
                                        String objectName,
                                        String objectType,
                                        String attributeName)
            throws UnknownObject, UnknownAttribute,
            DirectoryAccessError, DataReadError { return null; }
    public DirectoryField[]
    getAttributes(DirectorySession session,
                  String objectName,
                  String objectType,
                  String[] attributes)
            throws UnknownObject, DirectoryAccessError, DataReadError { return null; }
    public String[] listAttributes(DirectorySession session,
                                   String objectName, String objectType)
            throws UnknownObject, DirectoryAccessError { return null; }
    public card getAttributeValue(DirectorySession session,
                                     String objectName,
                                     String objectType,
                                     String attributeName,
                                     String cardName)
            throws UnknownObject, UnknownAttribute,
            DirectoryAccessError, DataReadError { return null; }
    public void insertAttributeValue(DirectorySession session,
                                     String objectName,
                                     String objectType,
                                     String  attributeName,
                                     card value)
            throws UnknownObject, UnknownAttribute, DirectoryAccessError { }
    public  void updateAttributeValue(DirectorySession session,
                                      String objectName,
                                      String objectType,
                                      String  attributeName,
                                      card value)
            throws UnknownObject, UnknownAttribute,
            UnknownAttributeValueName,
            DirectoryAccessError, DataWriteError { }
    public void  deleteAttributeValue( DirectorySession   session,
                                       String   objectName,
                                       String   objectType,
                                       String   attributeName,
                                       String   cardName)
            throws UnknownObject, UnknownAttribute,
            UnknownAttributeValueName, DirectoryAccessError { }
    public void clearAttributeValue(DirectorySession session,
                                    String  objectName,
                                    String  objectType,
                                    String  attributeName)
            throws UnknownObject, UnknownAttribute, DirectoryAccessError { }
    /**
     * Empty, so these do not end open directory sessions or the trigger write connection.
     */
    public void cleanUp() throws DirectoryAccessError { }
    public void optimize() throws DirectoryAccessError { }
    public void shutdown() throws DirectoryAccessError { }
    /**
     * The one trigger-store connection shared by every trigger call; a non-null value means a
     * trigger session is open.
     */
    TriggerDB.Connection triggerWriteSession = null;
    /**
     * Synchronized so two callers cannot both find the field null and open two connections. A
     * second start while one is open fails with ObjectExists until EndTriggerSession clears the
     * field. A transaction error from start is ignored, and the session is still returned.
     */
    public synchronized TriggerSession StartTriggerSession(String user, String password)
            throws ObjectExists {
        if (triggerWriteSession != null) throw new ObjectExists();
        triggerWriteSession = triggerDB.connect(new Authorization(user, password), true);
        try {
            triggerWriteSession.start();
        } catch (LdapException.LdapTransactionException te) { }
        // The returned TriggerSession is not consulted by the trigger methods below; they all act
        // on triggerWriteSession, so StartTriggerSession must be called first.
        return new TriggerSession();
    }
    /**
     * The callback is read when each LtapSession is constructed, so it has to be set before
     * StartDirectorySession for that session's action resources to include it.
     */
    public void setCallBack(LTAPCallback callback) {
        this.callback = callback;
    }
    /**
     * Converts the definition to the library form and writes it through the open connection. A
     * duplicate name is reported as ObjectExists, while I/O, transaction and DN errors become
     * DirectoryAccessError.
     */
    public void createTrigger(TriggerSession session, LtapTrigger t)
            throws ObjectExists, DirectoryAccessError {
        try {
            triggerWriteSession.createTrigger(convert(t));
        } catch (IOException ioe) {
            throw new DirectoryAccessError(ioe.toString());
        }
        catch (LdapException.LdapNameNotUniqueException nnue) {
            throw new ObjectExists();
        }
        catch (LdapException.LdapTransactionException te) {
            throw new DirectoryAccessError(te.toString());
        }
        catch (DN.InvalidDN invalidDN) {
            throw new DirectoryAccessError(invalidDN.toString());
        }
    }
    /**
     * Deletes by name through the open connection. A missing name becomes UnknownObject, and I/O,
     * authorization and transaction errors become DirectoryAccessError.
     */
    public void deleteTrigger   (TriggerSession session, String name)
            throws UnknownObject, DirectoryAccessError {
        try {
            triggerWriteSession.deleteTrigger(name);
        } catch (IOException ioe) {
            throw new DirectoryAccessError(ioe.toString());
        }
        catch (LdapException.LdapNameNotFoundException nfe) {
            throw new UnknownObject();
        }
        catch (LdapException.LdapAuthException ae) {
            throw new DirectoryAccessError(ae.toString());
        }
        catch (LdapException.LdapTransactionException te) {
            throw new DirectoryAccessError(te.toString());
        }
    }
    /**
     * Reads through the same write connection, so it also needs an open trigger session. The
     * stored form is converted back, and of the action only its argument is carried over.
     */
    public LtapTrigger  fetch(TriggerSession session, String name)
            throws UnknownObject, DirectoryAccessError {
        Trigger t = null;
        try {
            t = triggerWriteSession.fetch(name);
        } catch (IOException ioe) {
            throw new DirectoryAccessError(ioe.toString());
        }
        catch (LdapException.LdapNameNotFoundException nfe) {
            throw new UnknownObject();
        }
        catch (LdapException.LdapTransactionException te) {
            throw new DirectoryAccessError(te.toString());
        }
        return convert(t);
    }
    /**
     * Commits or rolls back, and reports a transaction error as InvalidSession. The finally clears
     * the field in every outcome, so a later StartTriggerSession can open a new connection even
     * after a failed commit.
     */
    public void EndTriggerSession(TriggerSession session, boolean commitx)
            throws CommitFailure, InvalidSession, DirectoryAccessError {
        try {
            if (commitx) triggerWriteSession.commit();
            else triggerWriteSession.rollback();
        } catch (IOException ioe) {
            throw new DirectoryAccessError(ioe.toString());
        }
        catch (LdapException.LdapTransactionException te) {
            throw new InvalidSession();
        }
        finally {
            triggerWriteSession = null;
        }
    }
    /**
     * Set by setCallBack; still null for sessions built before it is called.
     */
    LTAPCallback callback;
    Object syntax;
    /**
     * Counts sessions ever started; ending a session does not lower it.
     */
    int session_count;
    /**
     * Maps each handed-out LtapProxySession to its LtapSession; entries are removed only by
     * EndDirectorySession.
     */
    Hashtable sessionMap;
    TriggerDB triggerDB;
    /**
     * Shared by every session; each LtapSession opens its own back-end sessions on it.
     */
    DirectoryObjectManager backEnd;
    /**
     * Super-user credentials used for each session's before-image and after-image back-end
     * sessions.
     */
    String user;
    String password;
    Authorization auth;
    /**
     * Flags for those super-user sessions and their command streams; a caller's own session uses
     * the flags the caller passes in.
     */
    int defaultFlags;
}
