/*
 * Accepts TLS client connections on one port. For each client it opens a TLS connection to the
 * configured LDAP host, checks two super-user LDAP command streams, and hands the client socket to
 * a CommandLoop driven by a new CommandProcessor. The constructor sets the port, trigger database
 * and syntax object that run reads, then starts the thread itself. A failure for one client closes
 * that client socket and the loop goes back to accept, while failing to create the listener ends
 * the thread.
 */
package com.jaltatia.gwagent;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.lib.CommandProcessor;
import com.jaltatia.gwagent.lib.Execute;
import com.jaltatia.gwagent.lib.Initialization;
import com.jaltatia.gwagent.lib.TriggerDB;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

class SSLServer
    extends Thread
{

    int  nSSLport;
    /**
     * Starts at -1 so that the pre-increment in the trace numbers the first connection 0.
     */
    int count = -1;
    TriggerDB trigger_db_ssl = null;
    Object syntax_ssl = null;

    SSLServer(int p,TriggerDB trigger_db, Object sx) {
	this.trigger_db_ssl = trigger_db;
	this.syntax_ssl = sx;
	nSSLport = p;
	start();
    }

    public void run() {
 	int nDebug = 0;
        String host = Initialization.host;
        int remoteport = Initialization.remoteport;

        // Uses the JVM's default SSL context, so key material comes from the standard
        // javax.net.ssl settings.
        ServerSocketFactory ssf = SSLServerSocketFactory.getDefault();
	ServerSocket listener = null;
 	try {
	    listener = ssf.createServerSocket( nSSLport);
	} catch  (IOException e) {
	    System.err.println("Unable to create SSL Socket server");
	    Message.Trace("Unable to create SSL Socket server: " +
			  e.toString());
	    return;
	}
	while (true) {
	    Socket client_ssl = null;
	    Socket host_ssl = null;
	    try {
		Message.Trace ("Waiting For SSL Client Connections...");
	     	client_ssl = listener.accept();

		// open the SSL connection to the LDAP server for this client
		try {
		SocketFactory cf = SSLSocketFactory.getDefault();
		    // The upstream side uses remoteportSSL, while the command streams below use the plain
		    // remoteport.
		    host_ssl = cf.createSocket(host, Initialization.remoteportSSL);
		}
		catch(Exception e) {
		    e.printStackTrace();
		    Message.Warning("Exception in SSL server: Cannot connect to LDAP server. " +
				    e.getMessage()
				    );
		    client_ssl.close();
		    continue;
		}
	        Message.Trace ("SSL Connection received ID= " + ++count);
		Message.Trace ("SSL Socket listening.");	
		try {
		    Execute.ActionResourceList resource =
			new Execute.ActionResourceList();
		    // Two separate streams are opened with the super-user credentials, and both must be
		    // valid or the client socket is closed.
		    StandLdapCommandStream resourceLdapCommandStream = new
		    		StandLdapCommandStream(Initialization.super_user_auth, Initialization.host,Initialization.remoteport);
		    StandLdapCommandStream resourceLdapCommandStream1 =
		    		new StandLdapCommandStream(Initialization.super_user_auth, Initialization.host,Initialization.remoteport);
		    if (resourceLdapCommandStream == null ||
			!resourceLdapCommandStream.isValid() ||
			resourceLdapCommandStream1 == null ||
			!resourceLdapCommandStream1.isValid()
			) {
			Message.Error("Could not connect to remote LDAP server. " +
				      "Client request failed");
			
			client_ssl.close();
			continue;
		    }

		    CommandLoop loop = new CommandLoop(client_ssl);

		    CommandProcessor processor =
			new CommandProcessor(trigger_db_ssl,
					     Initialization.super_user_auth,
					     resource,
					     loop,
					     nDebug,
					     syntax_ssl,
					     resourceLdapCommandStream,
					     resourceLdapCommandStream1);
		    // Each processor gets the value before the increment, so clients are numbered 0, 1, 2
		    // in order of acceptance.
		    nDebug++;
		    loop.setProcessor(processor);
		    processor.startResponse(host_ssl);

		    // The loop thread starts only after its processor is set and the response side is
		    // started on the upstream socket.
		    loop.start();
		}
		catch (LdapException e) {
		    Message.Trace("SSL Proxy error occured processing reqest "+e);
	     	    client_ssl.close();
		    continue;
		}
	    } catch (IOException e) {
		    Message.Trace("SSL Proxy terminated! "+e);
		try { 
		    if (client_ssl != null)
			client_ssl.close(); 
		} catch (IOException e1) {}
	    }
	}
    }
}
