/*
 * Holds one LDAP connection, opened with given credentials or by default, and runs synchronous
 * directory operations over it: each call writes one request to the connection's output stream and
 * reads the matching response from its input before returning. Searches go through ldap_get, which
 * either reports whether any entry matched or collects the matches as StandLdapEntry objects. Host
 * and port are kept so newStream can open a further connection with other credentials. A failed
 * connect leaves conn null, which isValid reports and ldap_get checks.
 */
package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.Initialization;
import com.jaltatia.ldap.messages.AddRequest;
import com.jaltatia.ldap.messages.AddResponse;
import com.jaltatia.ldap.messages.AttributeList;
import com.jaltatia.ldap.messages.DelRequest;
import com.jaltatia.ldap.messages.DelResponse;
import com.jaltatia.ldap.messages.ModifyRequest;
import com.jaltatia.ldap.messages.ModifyResponse;
import com.jaltatia.ldap.messages.SearchRequest;
import com.jaltatia.ldap.messages.SearchResponse;
import com.jaltatia.ldap.messages.SearchResult;
import com.jaltatia.ldap.messages.ValueList;
import com.jaltatia.ldap.util.berval;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class StandLdapCommandStream implements LdapCommandStream
{
    public void close() {
        // Closing a stream whose connection never opened does nothing.
        if (conn != null) conn.close();
    }

    private AuthConnection conn;
    private int    port;
    private String host;

    //-------------------------------------------------------------
    public StandLdapCommandStream(Authorization auth,String host,int port) throws IOException,LdapException {
        if (Initialization.debug > 0)
            Message.Info("Establishing authenticated ldap connection for: "+auth.get_user()+":"+host+":"+port);

        try {
            // Any connection error is logged and swallowed, leaving conn null; callers should test
            // isValid before use.
            conn = new AuthConnection(auth,host,port);
        } catch (Exception e) {
            Message.Exception("Connection to "+host+":"+port+" failed: ",e);
            conn = null;
        }
        this.port = port;
        this.host = host;
    }

    //-------------------------------------------------------------
    public StandLdapCommandStream(String host,int port) throws IOException,LdapException {
        if (Initialization.debug > 0)
            Message.Trace("Establishing default ldap connection to: "+host+":"+port);


        try {
            // As in the credentialed constructor, a failure is logged and leaves conn null.
            conn = new AuthConnection(host,port);
        } catch (Exception e) {
            Message.Info("Connection to "+host+":"+port+" failed: "+e);
            conn = null;
        }

        this.port = port;
        this.host = host;
    }

    //-------------------------------------------------------------
    public boolean isValid() {
        return conn != null;
    }

    //-------------------------------------------------------------
    public void delete_value(String dn,String attribute,String value) throws LdapException,IOException {
        ModifyRequest request = new ModifyRequest(dn);
        String[] value_array = new String[]{value};
        // Code 1 is the delete operation of a modify request, the same code map_op and merge use;
        // only the single given value is removed.
        request.addMRequest(1,attribute,value_array);
        request.send(conn.getOutputStream());

        // The reply is read straight after the request is sent, so requests on one stream never
        // overlap.
        ModifyResponse response = new ModifyResponse(conn.getInputStream());
        Check.CheckException(response);
    }

    //-------------------------------------------------------------
    public void add_value(String dn,String attribute,String value) throws LdapException,IOException {
        ModifyRequest request = new ModifyRequest(dn);
        String[] value_array = new String[]{value};
        // Code 0 adds the single value to the attribute.
        request.addMRequest(0,attribute,value_array);
        request.send(conn.getOutputStream());

        ModifyResponse response = new ModifyResponse(conn.getInputStream());
        Check.CheckException(response);
    }

    //-----------------------------------------------------------------------------
    private boolean ldap_get(
            String dn,
            String filter,
            int scope,
            Vector triggers,
            String[] attribs)
        throws IOException,LdapException
    {
        if (Initialization.debug > 1) {
            Message.Trace("FNENTRY ldap_get( "+dn+", "+filter+", "+scope+")");
        }

        // Without a connection the search logs an error and reports no match instead of throwing.
        if (conn == null) {
            Message.Error("Authenticated LDAP connection could not be established");
            return false;
        }

        conn.getInputStream();
        // A null filter matches any entry, turning the search into a plain existence read at the
        // given scope.
        if (filter == null) filter = "(objectclass=*)";

        // The last argument is true exactly when the caller gave no vector to collect entries
        // into.
        SearchRequest req = new SearchRequest(
               conn.getId(),
               dn,
               attribs,
               scope,
               filter,
               triggers == null);

        req.send(conn.getOutputStream());

        SearchResult response ;

        response = new SearchResult(conn.getInputStream());

        Check.CheckException(response);

        SearchResponse[] entries = response.getEntry();

        // for debugging
        if(Initialization.debug >= 1)
        {
            // At debug level 1 or more, prints the first value of each attribute of the first
            // entry to standard error, skipping attributes whose first value is null.
            System.err.println("dumping attributes for entry before mod");
            if(entries.length != 0)
            {
                SearchResponse e = entries[0];
                AttributeList list = e.getAttributes();
                Enumeration enumr = list.getAttributeNames();
                while(enumr.hasMoreElements())
                {
                    String name = (String)enumr.nextElement();
                    ValueList vlist = list.getValue(name);
                    berval bv = vlist.getValue(0);
                    if (bv == null) continue;   // types only
                    byte[] bvbytes = bv.getValue();
                    String strVal = new String(bvbytes);
                    System.err.println(name + "=" + strVal);

                    if(name.equalsIgnoreCase("deftyVDNNativeName1"))
                    {
                        System.err.println();
                        System.err.println("raw value bytes:");
                        for(int c = 0; c < bvbytes.length; c++)
                        {
                            int j = bvbytes[c];
                            j ^= 0xFFFFFF00;
                            String hx = Integer.toHexString(j);
                            System.err.print(hx.toUpperCase());
                        }
                        System.err.println();
                        System.err.println("constructed string value bytes:");
                        byte[] strBytes = strVal.getBytes();
                        for(int c = 0; c < strBytes.length; c++)
                        {
                            int j = strBytes[c];
                            j ^= 0xFFFFFF00;
                            String hx = Integer.toHexString(j);
                            System.err.print(hx.toUpperCase());
                        }
                        System.err.println();
                    }
                }
            }
        }

        // No entries means no match, whatever the caller wanted collected.
        if (entries.length == 0) return false;
        //! if there is no trigger buffer, then just return
        //! true or false on the basis of entries.length
        if (triggers == null) return true;

        // Each matching entry is appended to triggers, rewrapped with lowercased attribute names;
        // entries already in the vector are kept.
        for (int i=0;i<entries.length;i++) {
            if (Initialization.debug > 1) {
                Message.Trace("Adding trigger element for entry #"+i+": ");
                Message.Trace("Entry "+i+": "+entries[i]);
            }

            triggers.addElement( new StandLdapEntry(entries[i].getAttributes()) );
        }

        return true;
    }

    //-------------------------------------------------------------
    public Vector get_children(String dn) throws IOException,LdapException {
        Vector v = new Vector();
        // LDAP scope 1 is one level, so this collects only the direct children of dn whose
        // objectclass is triggerSpec; none gives an empty vector.
        ldap_get(dn,"(objectclass=triggerSpec)",1,v,null);
        return v;
    }

    //-------------------------------------------------------------
    public boolean filter(String dn,String filter) throws IOException,LdapException {
        try {
            // LDAP scope 0 reads dn itself, so this tests whether that one entry matches filter.
            return ldap_get(dn,filter,0,null,null);
        } catch (LdapException.LdapNameNotFoundException e) {
            return false;   // no such entry: the filter does not match
        }
    }

    //-------------------------------------------------------------
    public LdapEntry getEntry(String dn) throws IOException,LdapException {
        Vector v = new Vector();
        String[] all_attrs = new String[] { "*", "subschemasubentry" };
        // An empty DN names the root entry, for which all user attributes plus subschemasubentry
        // are asked for explicitly; other DNs pass null. A missing entry yields an empty
        // StandLdapEntry, which is_null reports.
        ldap_get(dn,null,0,v,dn.length() == 0 ? all_attrs : null);
        if (v.size() != 0) return (LdapEntry) v.firstElement();
        return new StandLdapEntry();
    }

    public LdapCommandStream newStream(Authorization auth) throws IOException,LdapException {
        // Reuses this stream's host and port with new credentials; the new connection is separate
        // and is closed on its own.
        return new StandLdapCommandStream(auth,host,port);
    }

    //-------------------------------------------------------------
    public LdapEntry getEntry(String dn,String[] attribs) throws IOException,LdapException {
        Vector v = new Vector();
        // Same as the one-argument form but with the caller's attribute list for any DN.
        ldap_get(dn,null,0,v,attribs);
        if (v.size() != 0) return (LdapEntry) v.firstElement();
        return new StandLdapEntry();
    }

    //-------------------------------------------------------------
    public void add(String dn,StandLdapEntry entry) throws IOException,LdapException {
        // Sends the entry's attribute list, read directly from its package-visible field, as the
        // request body.
        AddRequest a = new AddRequest(dn,entry.attribute_list);
        a.send(conn.getOutputStream());

        AddResponse response = new AddResponse(conn.getInputStream());
        Check.CheckException(response);
    }

    //-------------------------------------------------------------
    public void delete(String dn) throws IOException,LdapException {
        DelRequest del = new DelRequest(dn);
        del.send(conn.getOutputStream());
        DelResponse response = new DelResponse(conn.getInputStream());
        Check.CheckException(response);
    }
}
