package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.ldapcdr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents an LDAP modifyRDN request.
 * It extends the LDAPRequest class.
 * 
 * @see LDAPRequest
 */
public class ModifyRDNRequest extends LDAPRequest implements ResponseRequired {

	/**
	 * The dn name of the entry.
	 */
	private String dn = null;
	
	/**
	 * The new relative distinguished name of the entry.
	 */
	private String rdn = null;
	
	/**
	 * Boolean value indicates if the old relative distinguished name will be removed.
	 */
	private boolean deleteOldRdn = true;

	/**
	 * Create an instance for the ModifyRDNRequest with a byte stream. 
	 * The stream contains the BER encoded ModifyRDNRequest code.
	 * In takes in a byte stream and puts the read bytes into the ASN.1 structure.
	 * 
	 * @param is Input stream of bytes
	 * 
	 * @throws IOException Assembly from populated TLVs.
	 */
	public ModifyRDNRequest(InputStream is) throws IOException {
		int lengthInAll;
		int tag;
		byte tb = (byte)0;
		
		DataInputStream din = new DataInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		//-- read the whole stream until its end
		try {
		    while(true) {
		        tb = din.readByte();
		        dos.write(tb);
		    }
		}
		catch (EOFException e) {
		}
		
		//-- dos, bos closed properly
		bercode = bos.toByteArray();
		dos.close();
		bos.close();
		
		din = new DataInputStream(
				    new ByteArrayInputStream(bercode));
		
		tag = din.readByte();
		lengthInAll = (Integer)ldapcdr.decode(din, false, (byte)0).getData();
		ID = (Integer)ldapcdr.decode(din, true, (byte)tag).getData();
		tag = din.readByte();
		lengthInAll = (Integer)ldapcdr.decode(din, false, (byte)0).getData();
		dn = (String)ldapcdr.decode(din, true, (byte)tag).getData();
		rdn = (String)ldapcdr.decode(din, true, (byte)tag).getData();
		deleteOldRdn = (Boolean)ldapcdr.decode(din, true, (byte)tag).getData();		
	}
	
  public ModifyRDNRequest(DataInputStream din, int lenn, int idn, int MsgType) throws IOException {
      int lengthInAll;
      int tag = MsgType;
	
	/**
	 * Begin actual reading of the modifyRDNRequest LDAPMessage
	 */
		ID = idn;
		
		lengthInAll = (Integer)ldapcdr.decode(din, false, (byte)0).getData();
		
		dn = (String)ldapcdr.decode(din, true, (byte)tag).getData();
		rdn = (String)ldapcdr.decode(din, true, (byte)tag).getData();
		deleteOldRdn = (Boolean)ldapcdr.decode(din, true, (byte)tag).getData();		
	}
	
	/**
	 * Create a new LDAPRequest with the specified information.
	 * 
	 * @param dName The DN of the entry whose RDN is to be changed. 
	 * @param newRDN The new RDN value for the entry.
	 * @param delOld Flag indicating whether the old RDN value should be deleted.
	 * @exception IOException.
	 */
	public ModifyRDNRequest(String dName, String newRDN, boolean delOld) throws IOException {
		if (dName == null) {
			System.err.println("dn is not specified.");
			throw new IOException();
		}
		
		if (newRDN == null) {
			System.err.println("new RDN is not specified.");
			throw new IOException();
		}
		
		dn = dName;
		rdn = newRDN;
		deleteOldRdn = delOld;
	}

	/**
	 * Be called by the operation set to create a fail response to this
	 * request.
	 * 
	 * @param status The failure status code
	 * @param matchedDN The matchedDN field of the operation response
	 * @param errorMsg The error message returned with the operation response
	 * 
	 * @return The operation response indicating the failure.
	 */
	public LDAPResponse createFailResponse(int status, String matchedDN, String errorMsg) {
		return new ModifyRDNResponse(ID, status, matchedDN, errorMsg);
	}	

	/**
	 * change the message id for this request
	 * 
	 * @param msgid The new msgid for this message
	 * @exception IOException While encoding the changed message I/O error occurred
	 * 
	 * @return nothing
	 */
	public void changeID(int msgid) throws IOException {
		if (ID != msgid) {
			ID = msgid;
			bercode = constructMsg();
		}
	}

	/**
	 * change the object name for this request
	 * 
	 * @param newDN The new objectName for this messagge
	 * @exception IOException While encoding the changed message I/O error occurred
	 * 
	 * @return nothing
	 */
	public void changeDN(String newDN) throws IOException {
		if (dn != newDN) {
			dn = newDN;
			bercode = constructMsg();
		}
	}	

	/**
	 * change the value of specified attribute for this request
	 * 
	 * @param newRDN The new rdn for this message
	 * @exception IOException While encoding the changed message I/O error occurred
	 * 
	 * @return nothing
	 */
	public void changeRDN(String newRDN) throws IOException {
		if (rdn != newRDN) {
			rdn = newRDN;
			bercode = constructMsg();
		}
	}	

	/**
	 * This will be called if some of the arguments are changed. All parameters
	 * are re-encoded into a BER coded byte-array
	 * 
     * @return byte[] The BER encoded message, or null if encoding failed
     */
	private byte[] constructMsg() {
        byte[] tB1 = null;
        byte[] tB2 = null;
        byte[] tB3 = null;
        byte[] tB4 = null;
        byte[] ret = null;
        
        String dname = (dn == null)?"":dn;
        String rdname = (rdn == null)?"":rdn;

        ByteArrayOutputStream bos = new ByteArrayOutputStream(120);
        DataOutputStream out = new DataOutputStream(bos);
        try {
        	tB2 = ldapcdr.encodeString(dname);
        	tB3 = ldapcdr.encodeString(rdname);
        	tB4 = ldapcdr.encodeBoolean(deleteOldRdn, true);
        	
            out.writeByte(108);
            ldapcdr.encodeLen(out, tB2.length + tB3.length + tB4.length);
            out.write(tB2);
            out.write(tB3);
            out.write(tB4);
            
            byte[] temBA = bos.toByteArray();
            out.close();
            bos.close();
            
            //-- the whole LDAPMessage
            bos = new ByteArrayOutputStream(126);
            out = new DataOutputStream(bos);

            out.writeByte(48);
            tB1 = ldapcdr.encodeInt(ID, true);
            ldapcdr.encodeLen(out, tB1.length + temBA.length);
            out.write(tB1);
            out.write(temBA);
            
            ret = bos.toByteArray();
            out.close();
            bos.close();
        }
        catch (IOException e) {
            System.err.println("ModifyRDNRequest.constructMsg() : " + e.toString());
        }
        
        return ret;
    }
	
	/**
	 * Return the ASN.1 type identifier for this message.
	 * 
	 * @return The ASN.1 type identifier.
	 */
	public int getType() throws IOException {
		return 108;
	}
	
	/**
     * Encode the internal variabels into a BER coded ASN.1 message 
     * and send this stream over the specified Output stream to the 
     * server. If the value of bercode is not null, the existing BER
     * coded message is sent.
     * 
     * @param os The open output stream for this transmission.
     * 
     * @exception IOException I/O error during transmission.
     */
	public void send(OutputStream os) throws IOException 
    {
        //-- encode only if no BER code is set yet
	    if (bercode == null) {
	        bercode = constructMsg();
	    }
	    
        os.write(bercode);
    }
	
	/** 
	 * Return the DN.
	 * 
	 * @return The DN.
	 */
	public String getDN() throws IOException {
		if (dn == null) {
			System.err.println("dn is not defined.");
			throw new IOException();
		}
		
		return dn;
	}
	
	/**
	 * Return the RDN.
	 * 
	 * @return The RDN.
	 */
	public String getNewRDN() throws IOException {
		if (rdn == null) {
			System.err.println("the rdn is not defined.");
			throw new IOException();
		}
		
		return rdn;
	}
	
	/**
	 * Return the old RDN deletion indicator.
	 * 
	 * @return The old RDN deletion indicator.
	 */
	public boolean getDeleteOldRDN() throws IOException {
		return deleteOldRdn;
	}
}
