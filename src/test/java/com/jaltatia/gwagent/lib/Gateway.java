/*
 * Static state holds one in-memory LDAP server and the ports picked for GWAgent, so the helpers
 * run in order: startLdap, then configure or startGWAgent, then client, admin or register.
 * configure writes ltap.config pointing at the server and loads it. startGWAgent also runs
 * GWAgent.main on a daemon thread. Administration sends TriggerMessages through a Client on the
 * TriggerAccess port. Action plays the remote end a trigger contacts: it records each message and
 * answers with fixed bytes.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.util.Crypt;
import com.jaltatia.gwagent.GWAgent;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.schema.Schema;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: an in-memory LDAP server, GWAgent started on it by its own main(),
 * a trigger administrator on the TriggerAccess port, and an action server.
 */
public class Gateway {
    public static final String ADMIN = "cn=admin,o=test", PASSWORD = "secret";
    public static InMemoryDirectoryServer ldap;
    /**
     * port is GWAgent's LocalPort and triggerAccess its TriggerAccess port. Each configure picks
     * both anew.
     */
    public static int port, triggerAccess;

    public static int freePort() throws IOException {
        // Port 0 lets the OS pick. The socket closes on return, so GWAgent can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts an LDAP server holding o=test, ou=people,o=test and o=bob, on the given listeners. */
    public static InMemoryDirectoryServer startLdap(Schema schema, InMemoryListenerConfig... listeners) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test", "o=bob");
        config.addAdditionalBindCredentials(ADMIN, PASSWORD);
        // A null schema keeps the server's default, and no listeners keeps its default listener.
        // Each call replaces the shared ldap.
        if (schema != null) config.setSchema(schema);
        if (listeners.length > 0) config.setListenerConfigs(listeners);
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        ldap.add("dn: o=test", "objectClass: organization", "o: test");
        ldap.add("dn: ou=people,o=test", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: o=bob", "objectClass: organization", "o: bob");
        return ldap;
    }

    public static LDAPConnection client() throws Exception {
        // Needs configure first, since port is GWAgent's LocalPort.
        return new LDAPConnection("localhost", port, ADMIN, PASSWORD);
    }

    /** A password as Crypt -e writes it: the low byte of each char. */
    public static String crypt(String password) {
        String crypted = new Crypt(0xc1).encrypt(password);
        // Keeps only the low byte of each char, so 0x1A3 becomes 0xA3 and every char fits in one
        // ISO-8859-1 byte when configure writes the file.
        return new String(crypted.chars().map(ch -> ch & 0xFF).toArray(), 0, crypted.length());
    }

    /** Writes ltap.config for the LDAP server, with every operation of interest, and reads it. */
    public static void configure(String... settings) throws Exception {
        port = freePort();
        triggerAccess = freePort();
        // Tab-separated settings. The crypted password goes in double quotes.
        StringBuffer b = new StringBuffer()
            .append("Ldap\tlocalhost\t").append(ldap.getListenPort()).append("\n")
            .append("SuperUser\t").append(ADMIN).append("\t\"").append(crypt(PASSWORD)).append("\"\n")
            .append("LocalPort\t").append(port).append("\nTriggerAccess\t").append(triggerAccess)
            .append("\nTriggerDB\tJavaObjectTriggerDB\nRoot\to=test\n");
        // Four operations times three moments give twelve OfInterest lines.
        for (String op : new String[] {"add", "modify", "delete", "modrdn"})
            for (String when : new String[] {"before", "after", "failed"})
                b.append("OfInterest\t").append(op).append("\t").append(when).append("\n");
        // Extra settings follow the defaults, one per line.
        for (String s : settings) b.append(s).append("\n");
        Files.write(Paths.get("ltap.config"), b.toString().getBytes("ISO-8859-1"));
        Initialization.setInitialization("ltap.config");
    }

    /** Configures and starts GWAgent.main, with a new db/. */
    public static void startGWAgent(String... settings) throws Exception {
        configure(settings);
        // Deleting db/db discards whatever an earlier run stored there.
        new File("db", "db").delete();
        new File("db").mkdirs();
        Thread main = new Thread(() -> {
            try {
                GWAgent.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread, so the JVM can exit after the tests even though main does not return.
        main.setDaemon(true);
        main.start();
        // Only the TriggerAccess port is awaited; other listeners, such as the SSL one, need their
        // own wait.
        waitForPort(triggerAccess);
    }

    public static void waitForPort(int p) throws Exception {
        // Tries 100 times, 100 ms apart (about ten seconds), then gives up with IOException.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", p)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("nothing listens on " + p);
    }

    /** A trigger administrator: lib/Client on the TriggerAccess port, connected as the given user. */
    public static Client admin(String user, String password) throws Exception {
        Socket s = new Socket("localhost", triggerAccess);
        Client c = new Client(s.getInputStream(), s.getOutputStream());
        // The first message carries the credentials. The connection stays open for the caller to
        // close.
        c.postMessage(new TriggerMessage(new Authorization(user, password)));
        return c;
    }

    public static int post(Client c, int command) throws Exception {
        // Returns only the response's exception_code, which tests read as 0 for success.
        return c.postMessage(new TriggerMessage(command)).exception_code;
    }

    public static Trigger trigger(String name, String when, String op, String scope, String classOrDn, Action action) {
        Trigger t = new Trigger();
        t.triggerName = name;
        t.triggerWhen = when;
        t.triggerOp = op;
        t.triggerScope = scope;
        t.triggerClassOrDn = classOrDn;
        t.triggerIP = "localhost";
        // With no action server the port is "1"; with one, it is the Action's listening port.
        t.triggerPort = action == null ? "1" : "" + action.socket.getLocalPort();
        t.triggerActionClass = "StandardExecute";
        t.triggerNeeds = Trigger.Needs.needs_before_after;
        t.triggerFilter = "";
        return t;
    }

    /** Registers and commits the triggers as the super user. */
    public static void register(Trigger... triggers) throws Exception {
        Client c = admin(ADMIN, PASSWORD);
        post(c, TriggerMessage.MessageStart);
        // All triggers go into one session and are committed together. Their individual responses
        // are not checked.
        for (Trigger t : triggers) c.postMessage(new TriggerMessage(t));
        post(c, TriggerMessage.MessageCommit);
        c.close();
    }

    /** Deletes every trigger, as the super user. */
    public static void removeAllTriggers() throws Exception {
        Client c = admin(ADMIN, PASSWORD);
        post(c, TriggerMessage.MessageStart);
        post(c, TriggerMessage.MessageDeleteAll);
        post(c, TriggerMessage.MessageCommit);
        c.close();
    }

    /** Starts a replace of the attribute, on a connection of its own. */
    public static Thread modifying(Callable<LDAPConnection> connect, String dn, String attribute, String value) {
        // Any exception is swallowed, so callers judge the result from the server. A thread still
        // alive means the modify has not finished.
        Thread t = new Thread(() -> {
            try (LDAPConnection c = connect.call()) {
                c.modify("dn: " + dn, "changetype: modify", "replace: " + attribute, attribute + ": " + value);
            } catch (Exception e) {
            }
        });
        t.start();
        return t;
    }

    /** An action server: keeps each trigger message's fields and answers with reply (none: closes). */
    public static class Action extends Thread {
        /**
         * Port 0 lets the OS pick. trigger() passes the resulting port on to GWAgent.
         */
        public final ServerSocket socket = new ServerSocket(0);
        public final BlockingQueue<String[]> messages = new LinkedBlockingQueue<>();
        /**
         * Bytes sent back for each message. An empty array closes the connection without
         * answering.
         */
        public volatile byte[] reply;
        /**
         * persistent keeps reading further messages on the same connection. delay is in
         * milliseconds, waited before each answer.
         */
        public volatile boolean persistent;
        public volatile long delay;

        public Action(byte... reply) throws IOException {
            this.reply = reply;
            setDaemon(true);
            // The thread starts in the constructor, so the socket is accepting as soon as the
            // object exists.
            start();
        }

        public void run() {
            try {
                while (true) {
                    Socket s = socket.accept();
                    // One thread per connection, so a slow or persistent one never blocks the next
                    // accept. An IOException from accept ends the loop.
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException e) {
            }
        }

        void serve(Socket s) {
            try (s) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                do {
                    byte[] length = new byte[10];
                    in.readFully(length);
                    // Each frame starts with a 10-byte length field, NULs stripped and read as
                    // decimal. For example, "37" padded with eight NULs gives a 37-byte body.
                    byte[] body = new byte[Integer.parseInt(new String(length, "ISO-8859-1").replace("\0", ""))];
                    in.readFully(body);
                    // Limit -1 keeps trailing empty strings, so a body ending in NUL leaves an
                    // empty last field.
                    String[] fields = new String(body, "ISO-8859-1").split("\0", -1);
                    messages.add(fields);
                    Thread.sleep(delay);
                    // With an empty reply, returning closes the socket through try-with-resources
                    // and nothing is answered.
                    if (reply.length == 0) return;
                    // In persistent mode the second-to-last field is echoed before the reply.
                    if (persistent) s.getOutputStream().write(fields[fields.length - 2].getBytes("ISO-8859-1"));
                    s.getOutputStream().write(reply);
                } while (persistent);
            } catch (Exception e) {
            }
        }

        /** The next message's fields: name, dn, when, op, class or DN, scope, arg, user, password, status, ... */
        public String[] next() throws InterruptedException {
            // Returns null if nothing arrives within ten seconds.
            return messages.poll(10, TimeUnit.SECONDS);
        }
    }
}
