/*
 * Synchronous LDAP client over one TCP socket: connect opens the socket, keeps its streams in
 * from_server and to_server, and sends a bind. Each later operation writes one request to
 * to_server and then reads one response from from_server before returning. Requests and replies
 * are paired only by their order on these shared streams, so operations must follow connect and
 * must not run concurrently on one instance. Result codes other than success from add, delete,
 * modify and compare are logged through Message rather than thrown, and I/O errors propagate as
 * IOException.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.ldap.util.LDAPv2;
import com.jaltatia.ldap.util.berval;
import com.jaltatia.ldap.util.ldapconst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * LDAPConnection manages the server connection. It is used to perform LDAP
 * operations in an LDAP server.
 */

public class LDAPConnection implements ldapconst, LDAPv2 {
    /**
     * Non-null while a socket is open; isConnected reports exactly this, and disconnect sets it
     * back to null.
     */
    Socket theLink = null;              /* Communication channel      */
    public String hostname = null;      /* Name or IP addr of host    */
    public int port = 398;              /* Port to connect to         */
    /**
     * Set by connect from the socket; every operation reads and writes through these two streams,
     * so connect must run first.
     */
    public InputStream from_server = null;
    public OutputStream to_server = null;
    public int version = 3;         /* LDAP protocol version number     */
    public String dn = null;            /* Distinguished Name of user   */
    /**
     * Any non-null value here makes isAuthenticated return true.
     */
    public String passwd = null;        /* Password of user  (cleartext)*/
    /**
     * Passed only by the three-argument authenticate; the other bind paths use the BindRequest
     * constructor without it.
     */
    int authmethod = 128;

    public String[] attrs = null;
    public int scope = 0;
    public String filter = "(objectClass=*)";

    private int deref = 0;
    private int timelimit = 120;
    private int sizelimit = 50;
    public boolean attrsonly = false;

    private byte[] bercode = null;

    /**
     * Public constructor
     * Creates a new LDAPConnection instance. 
     */
    public LDAPConnection() {
    }

    /**
     * Binds with an empty DN and an empty password by delegating to the four-argument overload,
     * which sets hostname and port again itself.
     */
    public void connect(String ht, int pt) throws IOException {
        hostname = ht;
        port = pt;
        connect(ht, pt, "", "");
    }

    /**
     * Steps run in a fixed order: open the socket, take its two streams, send a bind with message
     * ID 1, then read the bind reply. The BindResponse is built only to consume the reply from the
     * stream; its result is not examined.
     */
    public void connect(String ht, int pt, String dname, String pword)
            throws IOException {
        hostname = ht;
        port = pt;

        dn = dname;
        passwd = pword;

        try {
            theLink = new Socket(hostname, port);
        } catch (UnknownHostException e) {
            // Only UnknownHostException is converted, so callers need to handle just IOException;
            // other socket errors already are IOExceptions and pass through unchanged.
            throw new IOException();
        }
        from_server = theLink.getInputStream();
        to_server = theLink.getOutputStream();
        // send out the bind message
        new BindRequest(1, dn, passwd).send(to_server);
        new BindResponse(from_server);

    }

    /**
     * Every search uses message ID 2. The parameters filter and attrs shadow the fields of the
     * same name, and only the parameters reach the SearchRequest. One SearchResult is read from
     * the stream and wrapped in the returned LDAPSearchResults.
     */
    public LDAPSearchResults search(String base, int sc, String filter,
            String[] attrs, boolean attrsOnly) throws IOException {
        SearchRequest Sr = new SearchRequest(2, base, attrs, sc,
                filter, attrsOnly);
        Sr.send(to_server);
        SearchResult srt = new SearchResult(from_server);

        srt.getEntry();

        LDAPSearchResults lsrt = new LDAPSearchResults(srt);
        return lsrt;
    }

    /**
     * Sends an AbandonRequest and reads nothing back, since LDAP defines no response to abandon. A
     * send failure is caught here and not reported.
     */
    public void abandon(LDAPSearchResults searchResults) throws IOException {
        AbandonRequest abd = new AbandonRequest();
        try {
            abd.send(to_server);
        } catch (IOException e) {
        }
    }

    /**
     * Builds the request from the entry's DN and the attributes of its wrapped SearchResponse. A
     * non-zero result code (0 is LDAP success) is only logged, so the method returns normally
     * either way.
     */
    public void add(LDAPEntry entry) throws IOException {
        AddRequest addreq = new AddRequest(entry.getDN(), (entry.getValue())
                .getAttributes());
        addreq.send(to_server);
        LDAPResult result = new AddResponse(from_server).getLDAPResult();
        if (result.getResultCode() != 0) {
            Message.Error("Add fails " + result.getResultCode());
        }
    }

    /**
     * Rebinds on the already open streams with message ID 1. dn and passwd are stored before the
     * request is sent, and the reply is consumed without being inspected.
     */
    public void authenticate(String dname, String pword) throws IOException {
        dn = dname;
        passwd = pword;
        new BindRequest(1, dn, passwd).send(to_server);
        new BindResponse(from_server);
    }

    /**
     * Like the two-argument form, but it also records the protocol version and passes it with
     * authmethod into the bind request.
     */
    public void authenticate(int ver, String dname, String pword)
            throws IOException {

        version = ver;
        dn = dname;
        passwd = pword;
        new BindRequest(1, version, dn, passwd, authmethod).send(to_server);
        new BindResponse(from_server);

    }

    /**
     * Sends one compare per value of the attribute, each followed by reading its reply, and stops
     * at the first reply with code 6. For example, with values "a" and "b", a reply of 5 for "a"
     * is logged and "b" is tried; a reply of 6 for "b" returns true. An attribute with no values
     * sends nothing and returns false.
     */
    public boolean compare(String DN, LDAPAttribute Lattr) throws IOException {

        String attr = null;
        String attrVal = null;

        attr = Lattr.getName();

        boolean res = false;
        Enumeration enumVals = Lattr.getStringValues();
        CompareRequest cpq = null;

        while (enumVals.hasMoreElements()) {
            attrVal = (String) enumVals.nextElement();
            cpq = new CompareRequest(DN, attr, attrVal);
            try {
                cpq.send(to_server);
            } catch (IOException e) {
            }
            CompareResponse cmp_response = new CompareResponse(from_server);
            LDAPResult result = cmp_response.getLDAPResult();
            if (result.getResultCode() == 6) { // compareTrue
                res = true;
                break;
            } else {
                Message.Error("Compare fails " + result.getResultCode());
            }
        }
        return res;
    }

    /**
     * One delete request and one reply; a non-zero result code is logged, not thrown.
     */
    public void delete(String DN) throws IOException {
        DelRequest dreq = new DelRequest(DN);
        dreq.send(to_server);
        LDAPResult result = new DelResponse(from_server).getLDAPResult();
        if (result.getResultCode() != 0) {
            Message.Error("Delete fails " + result.getResultCode());
        }
    }

    /**
     * Sends the unbind, then closes the socket and clears theLink so isConnected turns false.
     * from_server and to_server keep their old references.
     */
    public synchronized void disconnect() throws IOException {

        UnbindRequest ubr = new UnbindRequest();
        ubr.send(to_server);
        theLink.close();
        theLink = null;

    }

    /**
     * Sends exactly one ModifyRequest holding one operation. The attribute's berval values are
     * first turned into Strings, one array slot per value, so an attribute with three values
     * yields a three-element array.
     */
    public void modify(String DN, LDAPModification mod) throws IOException {
        int opp = mod.getOp();

        LDAPAttribute Lattr = mod.getAttribute();
        String nm = Lattr.getName();
        ValueList Vl = Lattr.getValue();

        berval[] val = null;

        val = Vl.getValues();

        int blen = val.length;

        String[] mS = new String[blen];

        for (int i = 0; i < blen; i++) {
            mS[i] = new String(val[i].getValue());
        }

        ModifyRequest md = new ModifyRequest(DN);
        md.addMRequest(opp, nm, mS);
        md.send(to_server);

        ModifyResponse mod_response = new ModifyResponse(from_server);
        LDAPResult result = mod_response.getLDAPResult();
        // Zero is traced and any other code is logged as an error; neither case throws.
        if (result.getResultCode() != 0) {
            Message.Error("Modify fails " + result.getResultCode());
        } else {
            Message.Trace("Modify's result code " + result.getResultCode());
        }

    }

    /**
     * Issues one request per modification in array order and waits for each reply before sending
     * the next. A non-zero result only logs, so later modifications are still sent, but an
     * IOException ends the loop.
     */
    public void modify(String DN, LDAPModification[] mods) throws IOException {
        int mlen = mods.length;
        for (int i = 0; i < mlen; i++) {
            modify(DN, mods[i]);
        }
    }

    /**
     * Only replaces the stored dn; nothing is sent to the server. getAuthenticationDN returns the
     * new value.
     */
    public void changeDN(String newDN) throws IOException
    {
        dn = newDN;
    }

    public synchronized Object clone() {

        Message.Error("clone() not implemented.");
        return null;
    }

    public Object getProperty(String name) throws IOException {
        return null;
    }

    public void setProperty(String name, Object val) throws IOException {
        return;
    }

    public Object getOption(int option) {
        return null;
    }

    public void setOption(int option, Object value) throws IOException {
        return;
    }

    public LDAPExtendedOperation extendedOperation(LDAPExtendedOperation op) {

        Message.Error("clone() not implemented.");
        return null;
    }

    public String getAuthenticationDN() throws IOException {
        return dn;
    }

    public String getAuthenticationPassword() throws IOException {
        return passwd;
    }

    public String getHost() {

        Message.Error("getHost is not implemented.");
        return null;
    }

    public int getPort() {

        Message.Error("getPort is not implemented.");
        return -1;
    }

    /**
     * Reflects only whether a password has been stored, not the server's bind result. For example,
     * connect(host, port) stores an empty string, which already makes this return true.
     */
    public boolean isAuthenticated() {
        if (passwd != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * True from a successful connect until disconnect clears theLink.
     */
    public boolean isConnected() {
        if (theLink != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Closes the socket if it is still open; no unbind message is sent on this path.
     */
    public void finalize() throws IOException {
        if (theLink != null) {
            theLink.close();
        }

    }

}
