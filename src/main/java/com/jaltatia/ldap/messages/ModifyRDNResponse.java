package com.jaltatia.ldap.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
 * ModifyRDNResponse extends the LDAPResponse class. It contains a LDAPResult.
 * 
 * @see LDAPResponse
 */
public class ModifyRDNResponse extends LDAPResponse {

	/**
	 * Create an instance for the ModifyRDNResponse with an byteArray. The array
	 * contains the BER encoded ModifyRDNResponse code. In takes in TLV from InputStream
	 * and puts the value into the ASN.1 structure.
	 * 
	 * @param is Input stream of bytes
	 * 
	 * @exception IOException Assembly from populated TLVs.
	 */
	public ModifyRDNResponse(InputStream is) throws IOException {
		DataInputStream din = new DataInputStream(is);		// Expecting TAG = 48
        
		LDAPResponse.constructResponseWithOnlyLDAPResult(this, din);
	}

  public ModifyRDNResponse(DataInputStream din, int len, int id, int MsgType) throws IOException {
		LDAPResponse.constructResponseWithOnlyLDAPResult(this, din, len, id, MsgType);
	}

	/**
	 * Create a new LDAPResponse with the specified information.
	 * 
	 * @param id The msgid of the original LDAPResponse.
	 * @param ret The failure status code.
	 * @param dname The dn of the original LDAPResponse.
	 * @param eMsg The error message returned with the response.
	 */
	public ModifyRDNResponse(int id, int ret, String dname, String eMsg) {
		setID(id);
		this.result = new LDAPResult(109 , ret, dname, eMsg);		
	}
	
	/**
	 * Return the ASN.1 type identifier for this message.
	 * 
	 * @return The ASN.1 type identifier.
	 */
	public int getType() throws IOException {
		return 109;
	}
	
	/**
     * Send the values for this LDAPResponse over the specified OutputStream.
     * 
     * @param os The stream over which transmission will happen.
     * 
     * @exception IOException I/O error occurred during the transmission.
     */
 	public void send(OutputStream os) throws IOException {
		LDAPResponse.sendResponseWithOnlyLDAPResult(this, os);
	}
	
}
