/*
 * Runs one caller's directory session through trigger processing. Create and delete requests
 * become LcdsLdapCommand objects that go through handle_command. handle_command asks the
 * CommandProcessor to run before triggers and blocks until notifyBefore delivers a status. It then
 * executes, skips or refuses the command on the back end and reports success or failure back to
 * the processor. Reads go straight to the back end through the caller's own back-end session.
 * dealloc ends that session and wakes any waiting command.
 */
package com.jaltatia.gwagent;

import com.jaltatia.gwagent.lib.CommandProcessor;
import com.jaltatia.gwagent.lib.Execute;
import com.jaltatia.gwagent.lib.LCDSResource;
import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.lcds.CommitFailure;
import com.jaltatia.lcds.DirectoryAccessError;
import com.jaltatia.lcds.DirectoryField;
import com.jaltatia.lcds.DirectoryObject;
import com.jaltatia.lcds.DirectoryObjectManager;
import com.jaltatia.lcds.DirectorySession;
import com.jaltatia.lcds.InvalidModifier;
import com.jaltatia.lcds.InvalidSession;
import com.jaltatia.lcds.LcdsLdapCommand;
import com.jaltatia.lcds.LcdsLdapCommandStream;
import com.jaltatia.lcds.ObjectExists;
import com.jaltatia.lcds.SessionsNotSupported;
import com.jaltatia.lcds.UnknownObject;
import com.jaltatia.mode.card;

import java.io.IOException;

public class LtapSession  implements CommandProcessor.ClientCommunication
{
    /**
     * Bypasses triggers entirely and reads with the caller's back-end session.
     */
    DirectoryObject[] getObjects(String name, String type,
        String[] attributes,String filter, card[] context, long flags)
        throws DirectoryAccessError
    { return backEnd.
            getObjects(backEndSession, name, type, attributes, filter, context, flags); }

    /**
     * Ignored; only notifyBefore affects command handling.
     */
    public void notifyCommand(LdapCommand result) {  }
    /**
     * Called by the processor, possibly from another thread, with the before-trigger outcome;
     * nResult becomes the status that handle_command switches on. Setting before_done and calling
     * notifyAll under the monitor wakes a thread waiting in handle_command.
     */
    public void notifyBefore(Object commandSummary,
                             LdapCommand command, int nResult, String strMsg) {
        synchronized (this) {
          this.commandSummary = commandSummary;
          this.command = command;
          stat = nResult;
          before_done = true;
          notifyAll();
        }
    }
    /**
     * The back-end session is ended first; if that call throws, the waiter is not released and the
     * processor is not closed. Clearing processor makes every later command fail with "Invalid
     * session".
     */
    private 
    synchronized
    void dealloc(boolean commit)
             throws InvalidSession, CommitFailure, SessionsNotSupported,
                    DirectoryAccessError
    {
        backEnd.EndDirectorySession(backEndSession, commit);
        before_done = true;
        notifyAll();
        processor.close();
        processor = null;
        backEndSession = null;
    }
    /**
     * Records the exception so a waiting handle_command rethrows it, then ends the session with
     * rollback and ignores any failure.
     */
    public void close(Exception e) { this.e = e;
          try { dealloc(false); } catch (Exception f) {}
    }
    private void handle_command(LcdsLdapCommand command)
            throws ObjectExists, DirectoryAccessError, UnknownObject, InvalidModifier {
        // processor is null once dealloc has run.
        if (processor == null) throw new DirectoryAccessError("Invalid session");
        try {
            // before_done is cleared and processBefore is called while holding the monitor. If the
            // processor answers on this same thread, before_done is already true and no wait
            // happens. Otherwise wait releases the monitor so notifyBefore can enter.
            synchronized (this) {
                before_done = false;
                processor.processBefore(null, command);
                // Wait until the processor reports the result of the "before" triggers
                if (!before_done) try { wait(); } catch (InterruptedException e) { }
            }
            // An exception stored by close takes precedence over the status. It is converted to
            // DirectoryAccessError by the first two catch clauses, without processAfter, because a
            // throw from one catch clause is not caught by its sibling.
            if (e instanceof IOException)      throw (IOException)e;
            else if (e instanceof LdapException)    throw (LdapException)e;
            else switch (stat) {
                // Status 1 runs the command on the caller's back-end session. Status 2 leaves
                // result null, so createObject returns null. Status 3 refuses the command. Any
                // other value does nothing but still reports 0 to processAfter.
                case 1:
                        command.execute(backEnd, backEndSession);
                        break;
                case 2:
                        command.result = null;
                        break;
                case 3:
                        throw new DirectoryAccessError("Trigger stops command");
                default: 
            }
        }
        catch (IOException ioe) { throw new DirectoryAccessError(ioe.toString());}
        catch (LdapException ldape) { throw new DirectoryAccessError(ldape.toString());}
        catch (ObjectExists oe) {
            // Failures report 1 to processAfter before rethrowing; the success path below reports
            // 0.
            processor.processAfter(commandSummary, 1);
            throw oe;
        }
        catch (DirectoryAccessError de) {
                processor.processAfter(commandSummary, 1);
                throw de;
        }
        catch (UnknownObject uo) {
                processor.processAfter(commandSummary, 1);
                throw uo;
        }
        processor.processAfter(commandSummary, 0);
    }
    /**
     * Drops InvalidModifier and UnknownObject. Returns whatever card the command stored in result,
     * which is null when triggers skipped it.
     */
    card createObject(String name, String type, DirectoryField[] attributes) 
            throws ObjectExists, DirectoryAccessError
    {
        LcdsLdapCommand command = new LcdsLdapCommand(name, type, attributes);
        try { handle_command(command); }
        catch (InvalidModifier im) {}
        catch (UnknownObject uo) {}
        return command.result;
    }
    /**
     * Drops InvalidModifier and ObjectExists here, while UnknownObject propagates to the caller.
     */
    void deleteObject(String name, String type) throws UnknownObject, DirectoryAccessError {
        LcdsLdapCommand command = new LcdsLdapCommand(name, type);
        try { handle_command(command); }
        catch (InvalidModifier im) {}
        catch (ObjectExists oe) { }
    }

    void EndDirectorySession(boolean commit)
         throws InvalidSession, CommitFailure, SessionsNotSupported, DirectoryAccessError
    {
        dealloc(commit);
    }
    /**
     * Opens three back-end sessions. One uses the caller's credentials and runs commands; the
     * other two use the Ltap super-user credentials and default flags. Those two become command
     * streams the CommandProcessor uses for before-image and after-image access. The callback
     * registered on the Ltap is offered to actions as the "callback" resource.
     */
    LtapSession(Ltap ltap, String user, String password, int flags, int count)
            throws DirectoryAccessError, SessionsNotSupported {
        backEnd = ltap.backEnd;
        backEndSession = ltap.backEnd.StartDirectorySession(user, password, flags);
        DirectorySession beforeImageAccess =
                ltap.backEnd.StartDirectorySession(ltap.user, ltap.password,
                        ltap.defaultFlags);
        DirectorySession afterImageAccess =
                ltap.backEnd.StartDirectorySession(ltap.user, ltap.password,
                        ltap.defaultFlags);
          try {
              Execute.ActionResourceList resource = new Execute.ActionResourceList();
              LCDSResource r1 = new LCDSResource(ltap.callback);
              resource.put("callback", new LCDSResource(ltap.callback));
              LcdsLdapCommandStream cs1 =
                      new LcdsLdapCommandStream(beforeImageAccess, ltap.backEnd, ltap.defaultFlags);
              LcdsLdapCommandStream cs2 =
                      new LcdsLdapCommandStream(afterImageAccess, ltap.backEnd, ltap.defaultFlags);
              processor = new CommandProcessor(ltap.triggerDB, ltap.auth,
                  resource, this, count, ltap.syntax,
                   new LcdsLdapCommandStream(beforeImageAccess, ltap.backEnd, ltap.defaultFlags),
                   new LcdsLdapCommandStream(afterImageAccess, ltap.backEnd, ltap.defaultFlags));
          }
          catch (IOException ioe) { throw new DirectoryAccessError(ioe.toString()); }
          catch (LdapException le) { throw new DirectoryAccessError(le.toString()); }

    }
    private CommandProcessor processor;
    private DirectorySession backEndSession;
    private DirectoryObjectManager backEnd;
    private int count;
    private Object commandSummary;
    private LdapCommand command;
    /**
     * Exception passed to close, checked after each wait in handle_command.
     */
    private Exception e;
    /**
     * Guarded by the monitor: cleared before each command, and set by notifyBefore and by dealloc.
     */
    private boolean before_done;
    /**
     * Latest before-trigger status delivered by notifyBefore.
     */
    private int stat;
}
