package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.Eobj;
import com.jaltatia.ldap.util.berval;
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
 * 
 * This class defines the AddRequest, which can be used by LDAP Client
 * to add new entry in LDAP Server. AddResponse class is needed to 
 * process the add response message sent from LDAP Server
 *
 *
 */
public class AddRequest extends LDAPRequest implements ResponseRequired {
    
    /**
     * This LDAPAttribute  indicats the what attribute
     * the LDAP user is operating on.
     */
    private LDAPAttributes attr=null;

	    /**
     * Constructs an LDAP AddRequest. 
     *
     * @param is InputStream for reading byte stream of an LDAP AddRequest message.
     * @exception IOException possible due to incorrect input byte stream.
     */
    public AddRequest(InputStream is) throws IOException{
        byte tb;
        DataInputStream din= new DataInputStream(is);
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(bos);
        tb=0;
        while(true){   // read till the tag
            try {
                tb=din.readByte();
                dos.write(tb);
            }
            catch (EOFException e) {
                bercode=bos.toByteArray();
                dos.close();
                bos.close();
                break;
            }
        }

        din=new DataInputStream(new ByteArrayInputStream(bercode));
        int tag;
        Eobj dec;
        tag=din.readByte();
        dec=ldapcdr.decode(din, false, 0);
        int total_len=((Integer) dec.getData()).intValue();
        
        dec=ldapcdr.decode(din, true, tag);
        ID=((Integer) dec.getData()).intValue();
        
        attr=new LDAPAttributes(din);
    }

    /** Constructs an LDAP Request.
     *
     * @param din DataInputStream ln input for reading the LDAP Request
     * @param lenn the expected length of LDAP Request
     * @param idn the message ID assigned to LDAP Request
     * @param MsgType the message type of this LDAP Request
     * @exception IOException possible due to incorrect input byte stream.
     */
    public AddRequest(DataInputStream din, int lenn, int idn, int MsgType) throws IOException {
        ID=idn;
        attr=new LDAPAttributes(din, MsgType);
    }

    /**
     * Adds the DN of local entry
     *
     * @param dName Distinguished Name (DN) of an AddRequest
     */
    public AddRequest(String dName) throws IOException {
        this(dName, new AttributeList());
    }

    /** 
     * Use by LDAP client to add new LDAP user in LDAP Server.
     *
     * @param dName Distinguished Name(DN) of an AddRequest.
     * @param att Attributes of the new entry
     */
    public AddRequest(String dName, AttributeList att) throws IOException {
        if (dName==null) {
	        System.err.println("AddRequest: dn not sepecified.");
            throw new IOException();
        }
        
        attr=new LDAPAttributes(104, dName, att);
    }

    public AddRequest(int mid, String dName, AttributeList att) throws IOException {
        if (dName==null) {
	        System.err.println("AddRequest: dn not sepecified.");
            throw new IOException();
        }
        
        ID=mid;
        attr=new LDAPAttributes(104, dName, att);
    }

    /** 
     * Used internally to create an AddRequest response with status code and 
     * the Distinguished Name(DN).
     *
     * @param status Result code for AddResponse
     * @param matchedDN Distinguished Name (DN) in an AddResponse message.
     */
    public LDAPResponse createFailResponse(int status, String matchedDN, String errorMsg) {
        return (LDAPResponse) new AddResponse(ID, status, matchedDN, errorMsg);
    }


	/**
	 *  Used by client to change the message ID of AddRequest message
	 */
	public void changeID(int msgid) throws IOException{
		if (ID != msgid) {
			ID = msgid;
			bercode = constructMsg();
		}
	}


	/**
	 *  Used by client to change the distinguished Name(DN) of AddRequest message
	 *
	 *  @param newDN New Distinguished name(DN) of an AddRequest message
	 *  @exception IOException IOExcepion will occur if there is problem in read the message
	 */
	public void changeDN(String newDN) throws IOException{
		if (attr.dn!= newDN) {
			attr.setDN(newDN);
			bercode = constructMsg();
		}
	}

	public void changeAttrList(AttributeList newattrs) throws IOException{
		attr.setAttributes(newattrs);
		bercode = constructMsg();
	}

	/**
	 * Used by external class to get the type of this LDAPRequest message.
	 *
	 * @return int Type of this message
	 */
	public int getType() throws IOException{
		return 104;
	}


	/**
	 * Used internally to construct the LDAP Message
	 *
	 * @return byte[] The LDAP message
	 * @exception IOException will be thrown if there's error
	 */
	private byte[] constructMsg() throws IOException{
		byte[] ATTRarr = attr.getenc();
        
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bao);
        
        dos.writeByte(48);
        
        byte[] IDarr = ldapcdr.encodeInt(ID, true);

        ldapcdr.encodeLen(dos, ATTRarr.length+IDarr.length);
        dos.write(IDarr);
        
        dos.write(ATTRarr);
        
        byte[] ret=bao.toByteArray();
        dos.close();
        bao.close();
        
        return ret;
	}


    /**
     * Used by external class to send out this message through an OutputStream
     *
     * @param os OutputStream on which the message will be sent
     * @exception IOException Possibly because of an IO problem, such as socket errors
     */
    public void send(OutputStream os) throws IOException {
        if (bercode==null) {
            bercode=constructMsg();
        }
        os.write(bercode);
    }

    
    public String getDN() throws IOException {
        if (attr==null || attr.dn==null) {
            System.err.println("AddRequest.getDN: dn not defined.");
            throw new IOException();
        }
        
        return attr.dn;
    }
    
    public AttributeList getAttributes() throws IOException {
        if (attr==null) {
            System.err.println("AddRequest.getAttributes: attr not defined.");
            throw new IOException();
        }
        
        return attr.getAttributes();
    }

    public berval[] getAttribute(String att) throws IOException {
        if (attr==null) {
            System.err.println("AddRequest.getAttribute: attr not defined.");
            throw new IOException();
        }

        return attr.getAttributes().getValue(att).getValues();
    }

    public void setAttr(String attrType, ValueList attrValues) throws IOException {
        if (attrType==null) {
            System.err.println("AddRequest.getAttribute: attrType unspecified.");
            throw new IOException();
        }
        if (attrValues==null) {
            System.err.println("AddRequest.getAttribute: attrValue unspecified.");
            throw new IOException();
        }
        
        attr.setAttr(attrType, attrValues);
    }

    public void setAttr(String attrType, berval[] attrValues) throws IOException {
        if (attrType==null) {
            System.err.println("AddRequest.getAttribute: attrType unspecified.");
            throw new IOException();
        }
        if (attrValues==null) {
            System.err.println("AddRequest.getAttribute: attrValue unspecified.");
            throw new IOException();
        }
        
        attr.setAttr(attrType, attrValues);
    }

}
