package com.jaltatia.ldap.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * This class defines the CompareResponse, which is sent out to LDAP
 * client from LDAP Server. CompareRequest class can process the
 * CompareRequest message sent from LDAP Client
 *
 *
 */
public class CompareResponse extends LDAPResponse {
    
    public CompareResponse(InputStream is) throws IOException {
        DataInputStream din=new DataInputStream(is);
        constructResponseWithOnlyLDAPResult(this, din);
    }

    
    public CompareResponse(DataInputStream din, int len, int idn, int MsgType) throws IOException {
        constructResponseWithOnlyLDAPResult(this, din, len, idn, MsgType);
    }
    
    
    /** Constructs the LDAP CompareResponse with Message ID, status
     * code and Distinguished Name (DN).
     *
     * @param id Message ID of LDAP CompareResponse
     * @param ret Result code of LDAP CompareResponse 
     * @param dname Distinguished Name(DN) of LDAP CompareResponse
     * @param eMsg Error message when compare fail
     */
    public CompareResponse(int id, int ret, String dname, String eMsg) {
        setID(id);
        result=new LDAPResult(111, ret, dname, eMsg);
    }

	public int getType() throws IOException {
		return 111;
	}

    public void send(OutputStream os) throws IOException {
        try {
            sendResponseWithOnlyLDAPResult(this, os);
        }
        catch (IOException e) {
            System.err.println("CompareResponse: "+e.toString());
        }
    }
}
