package com.jaltatia.ldap.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * This class defines the AddResponse, which is sent out to LDAP
 * client from LDAP Server. AddRequest class can process the
 * AddRequest message sent from LDAP Client
 *
 */
public class AddResponse extends LDAPResponse {

	    /**
     * Used by ldapResponse decoding procedure to construct LDAP AddResponse message
     * with an InputStream parameter.
     *
     * @param is The InputStreamwhich provides LDAP bytecode stream
     * @exception IOException IOException will occur if there is problem in reading the LDAP message
     */
    public AddResponse(InputStream is) throws IOException {
        DataInputStream din= new DataInputStream(is);
        constructResponseWithOnlyLDAPResult(this, din);
    }

    
    /** Used by ldapResponse decoding procedure to construct LDAP result message
     * with the DataInputStream as parameter.
     *
     * @param din DataInputStream for reading the LDAP message
     * @param len total Length of total length will be received
     * @param idn The operation identifier
     * @param MsgType The message type of this LDAP AddResponse message
     * @exception IOException IOException will occur if there is problem in read the LDAP message
     */
    public AddResponse(DataInputStream din, int len, int idn, int MsgType) throws IOException {
        constructResponseWithOnlyLDAPResult(this, din, len, idn, MsgType);
    }
    
    
    /** Constructs a AddResponse with message ID, status code and the Distinguished Name (DN).
     *
     * @param id Message ID of the AddResponse
     * @param ret Status code in AddResponse message
     * @param dname Distinguished Name (DN) in AddResponse message
     * @param eMsg Error message of the AddResponse
     */
    public AddResponse(int id, int ret, String dname, String eMsg) {
        setID(id);
        result=new LDAPResult(105, ret, dname, eMsg);
    }

	public int getType() throws IOException {
		return 105;
	}

    public void send(OutputStream os) throws IOException {
        try {
            sendResponseWithOnlyLDAPResult(this, os);
        }
        catch (IOException e) {
            System.err.println("AddResponse: "+e.toString());
        }
    }
}
