/*
 * Runs one client session's LDAP traffic through trigger processing. processBefore inspects each
 * client command, takes a DN lock for modifying operations, gathers before, after and failed
 * triggers, and either runs the before triggers or answers the client at once through
 * ClientCommunication.notifyBefore. processCommand records the Command summary under the message
 * id and writes the command to the server, while the thread begun by startResponse reads server
 * responses, starts an AfterTrigger for the matching summary and relays each response to the
 * client. startResponse must run before processCommand, because the server output stream is set
 * only there. close waits while after triggers are counted, then releases session locks and closes
 * the socket and streams.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;
import com.jaltatia.gwagent.my_ldap.StandLdapCommand;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class CommandProcessor extends Thread 
{

    /**
     * One shared TriggerList put in place of every phase that Initialization reports no interest
     * in, so each Command summary still carries a list object for after and failed.
     */
    static TriggerList no_triggers = new TriggerList () ;

    /**
     * Attribute syntax handed to every DN parse for lock keys, so that differently spelled names
     * of one entry map to the same lock.
     */
    Object syntax ;

    private String root ;

    /**
     * Joins an operator and a phase with one space, for example "add" and "before" give "add
     * before".
     */
    private static String key (String operator, String when)
    {
        return (operator + " " + when) ;
    }

    /**
     * Both getSyntax overloads delegate to DN, which builds an AttributeSyntax from the stream
     * given.
     */
    public static Object getSyntax (LdapCommandStream access) 
        throws java.io.IOException, LdapException
    {
        return DN.getSyntax (access) ;
    }

    public static Object getSyntax (InputStream in)
        throws java.io.IOException, LdapException
    {
        return DN.getSyntax (in) ;
    }

    /**
     * Callback to the client side: notifyCommand relays a server response, notifyBefore returns
     * the summary and result code once the before phase is settled, and close reports the
     * IOException that ended the response loop.
     */
    public static interface ClientCommunication
    {
        void	notifyCommand (LdapCommand command) ;
        void	notifyBefore (Object summary, LdapCommand command, 
            int code, String message)  ;
        void	close (Exception e) ;
    } // ClientCommunication

    /**
     * Number of after triggers counted as running; start_close waits until decrement_after brings
     * it back to zero.
     */
    private int after_count = 0 ;
    /**
     * Passed to Lock on every acquire and release; close walks its values as DN objects to release
     * whatever this session still holds.
     */
    private Hashtable session_locks ;
    /**
     * Maps an Integer message id to its Command summary; written by processCommand and put, read
     * by run to pair a server response with its command.
     */
    private Hashtable commands ;
    private String lock_debug = null ;
    /**
     * Static, so one Lock serves every processor; while setLock has not been called it stays null
     * and getLock and releaseLock return without locking.
     */
    private static Lock lock = null ;

    public static void setLock () throws IOException
    {
        lock = new Lock () ;
    }

    /**
     * Wakes a start_close blocked in wait only when the last counted after trigger finishes after
     * closing has begun.
     */
    synchronized void decrement_after () 
    {
        after_count-- ;
        if (after_count == 0 && close_done)
            notifyAll () ;
    }

    synchronized void increment_after ()
    {
        after_count++ ;
    }

    // marks the processor as closing and waits for pending after triggers
    private synchronized boolean start_close ()
    {
        // A second call returns false, so close performs its teardown only once.
        if (close_done) return false ;
        close_done = true ;
        if (after_count != 0) {
            try {
                // Waits on this object's monitor until decrement_after calls notifyAll; an
                // interrupt ends the wait early and closing goes on regardless.
                wait () ;
            } catch (InterruptedException e) {}
        }
        return true ;
    }

    /**
     * Returns null when no summary was recorded for the id, which run then hands straight to
     * AfterTrigger.
     */
    public Command get (int msgid) 
    {
        Object x = commands.get (new Integer (msgid)) ;

        if (x == null) return null ;

        return (Command)x ;
    }

    void getLock (String dn)
    {
        // The DN is parsed with the session syntax so equivalent spellings share a lock; a DN that
        // fails to parse is logged and the command goes on without a lock.
        Message.Trace ("checking lock: " + dn + ", on command:" + m_debug) ;
        if (lock == null) return ;
        try {
            Message.Trace ("getting lock: " + dn + ", on command:" + m_debug) ;
            DN d = new DN (dn, syntax) ;
            lock.getLock (d, session_locks, lock_debug) ;
        } catch (DN.InvalidDN e) {
            Message.Warning ("Invalid DN in getLock: " + e) ;
        }
    }

    void releaseLock (String dn)
    {
        // processBefore sets dn to null for commands that take no lock, so their releases arrive
        // here and are only traced.
        if (dn != null && ! dn.equalsIgnoreCase ("")) {
            Message.Trace ("releasing lock: " + dn + ", on command:" + m_debug) ;
            if (lock == null) {
                Message.Trace ("in releasing lock, lock was null - " + m_debug) ;
                return ;
            }
            try {
                DN d = new DN (dn, syntax) ;
                lock.releaseLock (d, session_locks, lock_debug) ;
            } catch (DN.InvalidDN e) {
                Message.Warning ("Invalid DN in releaseLock: " + e) ;
            }
            return ;
        }
        Message.Trace ("releaseLock called with empty DN, ignoring call, on command:" + m_debug) ;
    }

    void releaseLock (DN dn)
    {
        // getDN(0) gives the whole DN text and is used only in the trace; a DN with no RDNs shows
        // as "unknown DN".
        String dnStr = dn.getDN (0) ;
        if (dnStr == null) dnStr = "unknown DN" ;
        Message.Trace ("releasing lock: " + dnStr + ", on command:" + m_debug) ;
        if (lock == null) {
            Message.Trace ("in releaseing lock, lock was null - " + m_debug) ;
            return ;
        }
        lock.releaseLock (dn, session_locks, lock_debug) ;
    }

    public void put (int msgid, Command command) 
    {
        commands.put (new Integer (msgid), command) ;
    }

    LdapCommandStream command_access ;

    public void processCommand (StandLdapCommand command, Object summaryObj) 
        throws java.io.IOException
    {
        // Once close has started, commands are dropped without being forwarded.
        Command summary = (Command)summaryObj ;
        if (close_done) return ;
        // The summary is stored before the command is written, so a fast server response read in
        // run already finds it; the put is synchronized on this.
        synchronized (this) {
            commands.put (new Integer (command.get_msgid ()),
                summary) ;
        }
        command.put (ldap_output) ;
    }

    public void processAfter (Object summary, int ldap_code) 
    {
        new AfterTrigger ((Command)summary, ldap_code, this) ;
    }

    LdapCommandStream response_access ;
    ClientCommunication client ;

    /**
     * Joined with the message id into the debug tag, for example connection 3 and message 17 give
     * "3.17".
     */
    public int	connection_count ;

    public CommandProcessor (TriggerDB trigger_db, 
                             Authorization super_user, 
                             Execute.ActionResourceList resource, 
                             ClientCommunication client, 
                             int connection_count, 
                             Object syntax, 
                             LdapCommandStream command_access, 
                             LdapCommandStream response_access) 
        throws java.io.IOException, LdapException
    {
        // The trigger database connection is opened as the super user and kept for the session;
        // close closes it.
        this.trigger_db = trigger_db.connect (super_user, false) ;
        this.super_user = super_user ;
        this.resource = resource ;
        lock = lock ;
        this.connection_count = connection_count ;
        this.command_access = command_access ;
        this.response_access = response_access ;
        this.client = client ;
        this.syntax = syntax ;
        commands = new Hashtable () ;
        close_done = false ;
        session_locks = new Hashtable () ;
    }

    public void startResponse (Socket ldap_server_socket) throws IOException
    {
        // Streams are taken from the socket before start so the reader thread sees them; a null
        // socket leaves the stream fields unchanged.
        if (ldap_server_socket != null) {
            this.ldap_server_socket = ldap_server_socket ;
            ldap_input = ldap_server_socket.getInputStream () ;
            ldap_output = ldap_server_socket.getOutputStream () ;
        }

        start () ;
    }

    // Socket to the server.
    Socket ldap_server_socket ;

    // input stream from the server.
    private InputStream ldap_input ;

    // output stream to the server.
    private OutputStream ldap_output ;

    private TriggerDB.Connection trigger_db ;

    Execute.ActionResourceList resource ;

    private Authorization super_user ;
    private boolean close_done ;

    public void processBefore (Authorization bind_auth, LdapCommand command) 
        throws IOException, LdapException
    {
        int msgid ;
        String op ;
        LdapCommandStream ldap_access ;

        ldap_access = command_access ;

        msgid = command.get_msgid () ;
        // A message id of -1 marks a command that is dropped without notifying the client.
        if (msgid == -1) {
            Message.Warning ("ignoring invalid message") ;
            return ;
        }
        op = command.get_op () ;
        String debug = connection_count + "." + msgid ;
        // m_debug holds the tag of the latest command and is what the lock traces print.
        m_debug = debug ;
        if (Initialization.debug > 0)
            Message.Trace ("command: " + op + " (" + debug + ")") ;
        String dn = command.get_dn () ;

        if (command.isMod ()) getLock (dn) ;
        else dn = null ;   // no lock taken, so the Command has none to release

        // An abandon naming a recorded message id is answered with a null summary and code -1, and
        // no triggers run for it.
        if (op == "abandon" && get (command.get_abandon_msgid ()) != null) {

            Message.Trace ("abandoning command: " + debug) ;

            client.notifyBefore (null, null, -1, "") ;
            return ;
        }

        // If no triggers are configured to monitor this operation, then
        // quickly notify the client.
        if (! Initialization.is_of_interest (op, "before") &&
            ! Initialization.is_of_interest (op, "after") &&
            ! Initialization.is_of_interest (op, "failed")) {

            Message.Trace ("command has no matching triggers - notifying client " 
                + debug) ;

            // Code 1 with a summary whose after and failed lists are the shared no_triggers list.
            client.notifyBefore (new Command (op, dn,
                                              no_triggers, no_triggers),
                                              command, 1, "") ;
            return ;
        }

        // AllTrigger looks up the three trigger lists for this command against the trigger
        // database.
        AllTrigger trigs = new AllTrigger (trigger_db, command, debug, 
            ldap_access, super_user, root, syntax) ;

        TriggerList before_triggers = trigs.before_triggers ;
        TriggerList after_triggers = trigs.after_triggers ;
        TriggerList fail_triggers = trigs.fail_triggers ;

        // Lists found by AllTrigger are still replaced for every phase Initialization has no
        // interest in.
        if (! Initialization.is_of_interest (op, "before"))
            before_triggers = no_triggers ;
        if (! Initialization.is_of_interest (op, "after"))
            after_triggers = no_triggers ;
        if (! Initialization.is_of_interest (op, "failed"))
            fail_triggers = no_triggers ;

        // Run the before triggers only if they exist and their filters
        // match this operation
        if (before_triggers.exist () 
            && before_triggers.filter (ldap_access)) {

            // Bundles the summary, the original command and this processor and hands them to
            // execute; this method calls notifyBefore on no part of this path.
            BeforeTriggerDone done = new BeforeTriggerDone () ;

            done.entry = new Command (op, dn,
                                      after_triggers,
                                      fail_triggers) ;
                
            done.command = command ;
            done.processor = this ;

            Message.Trace ("Executing before triggers for command " + debug) ;
            before_triggers.execute (dn, 0, bind_auth, done, resource) ;
            return ;
        }

        Message.Trace ("No before triggers exist - notifying client - " + debug) ;

        // Reached when before triggers are absent or their filter rejects the command; the after
        // and failed lists still travel with the summary.
        client.notifyBefore (new Command (op, dn,
                                          after_triggers,
                                          fail_triggers), command, 1, "") ;
    }

    private void close (Socket socket) 
    {
        if (socket == null) return ;
        try {
            socket.close () ;
        } catch (IOException e) {}
    }

    public void run () 
    {
        // Reads one server response per pass and exits only when reading throws IOException, which
        // is passed to client.close.
        try {
            while (true) {
                StandLdapCommand response = new StandLdapCommand (ldap_input) ;

                StandLdapCommandStream ldap_access = 
                    (StandLdapCommandStream)this.response_access ;

                int msgid = response.get_msgid () ;

                String op = response.get_op () ;
                String debug = connection_count + "." + msgid ;

                if (Initialization.debug > 0)
                    Message.Trace ("Response: " + op + "; connections: " + connection_count +"msgid: "+msgid) ;

                // The after trigger is started before the response is relayed to the client, using
                // the summary stored under the response's message id.
                new AfterTrigger (get (msgid), response.get_ldap_code (),
                    this) ;

                client.notifyCommand (response) ;
            }
        }
        catch (IOException e) {
            Message.Info ("Client Connection close: Initial catch. " + e ) ;
            if (client != null) client.close (e) ;
        }
    }

    // debug message to be appended to a command.
    public String m_debug = "" ;


    // Our internal function for closing all connections
    public void close () 
    {
        // start_close also blocks until running after triggers are done, so the teardown below
        // happens after them.
        if (! start_close ()) return ;

        if (ldap_server_socket != null) {
            close (ldap_server_socket) ;
            ldap_server_socket = null ;
        }

        resource.dealloc () ;
        
        // Releases every DN still recorded for this session through the static Lock.
        Enumeration locks = session_locks.elements () ;
        
        while (locks.hasMoreElements ()) {
            releaseLock ((DN)locks.nextElement ()) ;
        }

        if (trigger_db != null) {
            try {
                trigger_db.close () ;
            }
            catch (IOException e) {}
        }
        if (command_access != null) command_access.close () ;

        // The two streams may be the same object, and in that case it is closed only once.
        if (response_access != null) {
            if (response_access != command_access)
                response_access.close () ;
        }
    }
}
