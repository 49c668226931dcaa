/*
 * Carries an LDAP modify response that holds only an LDAPResult, leaving decoding and sending to
 * the static helpers of LDAPResponse. The four-argument int constructor builds a response directly
 * from an ID, result code, matched DN and message, as ModifyRequest.createFailResponse does.
 */
package com.jaltatia.ldap.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModifyResponse extends LDAPResponse {
	public ModifyResponse(InputStream is) 
							throws IOException {
		DataInputStream din = new DataInputStream(is);
		LDAPResponse.constructResponseWithOnlyLDAPResult(this, din);
		return;
	}

	public ModifyResponse(DataInputStream din, int len, int id, int MsgType) 
							throws IOException {
		LDAPResponse.constructResponseWithOnlyLDAPResult(this, din, len,id,MsgType);
		return;
	}

	public ModifyResponse(int id, int ret, String dname, String eMsg) {
		setID(id);
		// 103 matches getType and is passed into the result as its message type.
		result = new LDAPResult(103, ret, dname, eMsg);
	}

	public int getType() 
		throws IOException {
		return 103;
	}

	/* Inherited from LDAPResponse */
	public void send(OutputStream os)
		throws IOException {
		// A send failure is only printed to stderr, so the caller is never told the response was
		// not written.
		try {
			LDAPResponse.sendResponseWithOnlyLDAPResult(this, os);
		} catch (java.io.IOException e) {
			System.err.println("cann't send out this message.");
		}
	}
}
