/*
 * Opens a socket to the directory server, plain or SSL depending on whether
 * Initialization.RunSSLServer equals "on" ignoring case. The first constructor then binds with the
 * given user and password using message id 1, reads the BindResponse and passes it to
 * Check.CheckException, which throws LdapException unless the server reports success; the second
 * constructor only connects. Callers then exchange messages through the exposed streams, drawing
 * ids from getId, and end with close, which sends an unbind before closing the socket.
 */
package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.Initialization;
import com.jaltatia.ldap.messages.BindRequest;
import com.jaltatia.ldap.messages.BindResponse;
import com.jaltatia.ldap.messages.UnbindRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Create a new, authorized, datatree connection.
 * To close a connection, call "close()"
 */

class AuthConnection {
    /**
     * Message id counter; getId pre-increments it, so the first call returns 1 and each later call
     * one more.
     */
    int request_id = 0;
    private OutputStream to_server;
    private InputStream from_server;
    /**
     * Null once close has succeeded.
     */
    private Socket server = null;

    public int getId() {
	return ++request_id;
    }

    /**
     * create a connection.  "host" and "port" specify the address of
     * the server.  "auth" specifies the authorization
     */

    AuthConnection(Authorization auth, String host, int port)
        throws IOException, LdapException {
	try {
	    boolean bTurnOnSSL = false;
	    String sTurnOnSSL = Initialization.RunSSLServer;
	    if(sTurnOnSSL.equalsIgnoreCase("on")) {
	        bTurnOnSSL = true;
	    }
	    if(bTurnOnSSL) {
	        //The SSL port number is taken from the Initialization class
	        int nRemoteportSSL = Initialization.remoteportSSL;
	        SocketFactory   socketFactory = SSLSocketFactory.getDefault();
	        this.server = socketFactory.createSocket(host, nRemoteportSSL);
            to_server = this.server.getOutputStream();
            from_server = this.server.getInputStream();
            from_server.available();
            // The bind is written and its response read before the constructor returns, so a
            // connection that is returned has already been accepted by the server.
            BindRequest bind = new BindRequest(1, auth.get_user(), auth.get_password());
            bind.send(to_server);
            BindResponse response = new BindResponse(from_server);
            // Throws LdapException if the server rejected the bind.
            Check.CheckException(response);
	    }
	    else {
            this.server = new Socket(host, port);
            to_server = this.server.getOutputStream();
            from_server = this.server.getInputStream();
            from_server.available();
            BindRequest bind = new BindRequest(1, auth.get_user(), auth.get_password());
            bind.send(to_server);
            BindResponse response = new BindResponse(from_server);
            Check.CheckException(response);
	    }
	} catch (IOException e) {
	    throw e;
	}
    }

/**
   create a connection without validating the user.  "host" and "port" specify the address of
   the server.**/

    AuthConnection(String host, int port)
        throws IOException, LdapException {
        try {
           boolean bTurnOnSSL = false;
           String sTurnOnSSL = Initialization.RunSSLServer;
            if(sTurnOnSSL.equalsIgnoreCase("on")) {
                bTurnOnSSL = true;
            }
            if(bTurnOnSSL) {
                //The SSL port number is taken from the Initialization class
                int nRemoteportSSL = Initialization.remoteportSSL;
                SocketFactory   socketFactory = SSLSocketFactory.getDefault();
                // As in the other constructor, the SSL port replaces the port argument.
                this.server = socketFactory.createSocket(host, nRemoteportSSL);
                to_server = this.server.getOutputStream();
                from_server = this.server.getInputStream();
                from_server.available();
            }
            else {
            this.server = new Socket(host, port);
                to_server = this.server.getOutputStream();
                from_server = this.server.getInputStream();
                from_server.available();
            }
        } catch (IOException e) {
            throw e;
        }
    }

 public InputStream getInputStream() {
     return from_server;
     }

    public OutputStream getOutputStream() {
	return to_server;
    }

    /**
    close the connection **/
    public void close() {
	// Does nothing on a connection already closed.
	if (server != null) {
	    try {
		UnbindRequest unbind = new UnbindRequest();
		// Unbind is sent before the socket closes; an IOException from either step is ignored, and
		// server is cleared only when both succeed.
		unbind.send(server.getOutputStream());
		server.close();
		server = null;
	    } catch (IOException e) {
	    }
	}
    }
}
