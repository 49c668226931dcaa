/*
 * Runs GWAgent with its SSL listener in front of the in-memory server's ldaps listener. It checks
 * that operations relay over SSL, that a before trigger still refuses a change, and that the
 * quiesce port holds changes back. Both tests share one server, one GWAgent and the entry Ann, all
 * set up once in start.
 */
package com.jaltatia.gwagent.lib;

import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.Socket;

import static com.jaltatia.gwagent.lib.Gateway.*;
import static org.junit.jupiter.api.Assertions.*;

class SSLModeTest {
    static final String ANN = "cn=Ann,o=test";
    static int sslPort, quiescePort;

    @BeforeAll
    static void start() throws Exception {
        // A temporary self-signed PKCS12 key. Its file and password serve both the ldaps listener
        // and GWAgent's keystore.
        ObjectPair<File, char[]> key = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("SSLModeTest", "PKCS12");
        // this JVM's default SSL context is made once, here by the test's own SSL classes: give it now the
        // store that GWAgent.main names in the same properties
        for (String store : new String[] {"keyStore", "trustStore"}) {
            System.setProperty("javax.net.ssl." + store, key.getFirst().getPath());
            System.setProperty("javax.net.ssl." + store + "Password", new String(key.getSecond()));
        }
        SSLUtil server = new SSLUtil(new KeyStoreKeyManager(key.getFirst(), key.getSecond(), "PKCS12", null), new TrustAllTrustManager());
        // Two listeners, plain "ldap" and "ldaps"; remoteportSSL below points GWAgent at the ldaps
        // one.
        startLdap(null, InMemoryListenerConfig.createLDAPConfig("ldap"),
            InMemoryListenerConfig.createLDAPSConfig("ldaps", 0, server.createSSLServerSocketFactory()));
        ldap.add("dn: " + ANN, "objectClass: person", "cn: Ann", "sn: Smith");
        sslPort = freePort();
        quiescePort = freePort();
        // The keystore password is written crypted, as the SuperUser one is. The quiesce port
        // takes the password quiet.
        startGWAgent("RunSSLServer\ton", "LocalPortSSL\t" + sslPort, "remoteportSSL\t" + ldap.getListenPort("ldaps"),
            "keystore\t\"" + key.getFirst() + "\"", "keystorePW\t\"" + crypt(new String(key.getSecond())) + "\"",
            "QuiescePort\t" + quiescePort, "QuiescePassword\tquiet");
        // startGWAgent waits only for TriggerAccess, so the SSL port gets its own wait.
        waitForPort(sslPort);
    }

    static LDAPConnection sslClient() throws Exception {
        // Trusts any certificate, since the server's is self-signed.
        return new LDAPConnection(new SSLUtil(new TrustAllTrustManager()).createSSLSocketFactory(), "localhost", sslPort, ADMIN, PASSWORD);
    }

    @Test
    void relaysOverSslAndFiresTriggers() throws Exception {
        Action refuse = new Action((byte) 3);
        // The base trigger on cn=Eva is answered with byte 3. The modify of Eve before the rename
        // does not match it.
        register(trigger("refuse", "before", "modify", "base", "cn=Eva,o=test", refuse));
        try (LDAPConnection c = sslClient()) {
            c.add("dn: cn=Eve,o=test", "objectClass: person", "cn: Eve", "sn: E");
            c.modify("dn: cn=Eve,o=test", "changetype: modify", "replace: sn", "sn: F");
            c.modifyDN("cn=Eve,o=test", "cn=Eva", true);
            assertEquals("F", c.search("o=test", SearchScope.SUB, "(cn=Eva)").getSearchEntries().get(0).getAttributeValue("sn"));
            // After the rename, the modify matches the trigger and fails with result code 80.
            assertEquals(80, assertThrows(LDAPException.class,
                () -> c.modify("dn: cn=Eva,o=test", "changetype: modify", "replace: sn", "sn: G")).getResultCode().intValue());
            assertEquals("refuse", refuse.next()[0]);
            // Only a modify trigger exists, so the delete passes.
            c.delete("cn=Eva,o=test");
        }
        assertNull(ldap.getEntry("cn=Eva,o=test"));
    }

    @Test
    void quiesceHoldsBackChangesInSslMode() throws Exception {
        Thread held;
        try (Socket quiesce = new Socket("localhost", quiescePort)) {
            quiesce.getOutputStream().write("quiet".getBytes());
            // A single byte 1 back acknowledges the quiesce.
            assertEquals(1, quiesce.getInputStream().read());
            held = modifying(SSLModeTest::sslClient, ANN, "sn", "Held");
            Thread.sleep(500);
            // While the quiesce socket stays open, the modify on its own SSL connection cannot
            // finish.
            assertTrue(held.isAlive(), "held back while quiesced");
        }
        // Closing the socket lifts the hold, and the modify then lands within five seconds.
        held.join(5000);
        assertEquals("Held", ldap.getEntry(ANN).getAttributeValue("sn"));
    }
}
