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
 * 
 * This class defines the CompareRequest, which is one of the LDAP
 * Protocol Operator. Using which client can compare an entry
 * attribute with an asserted value. CompareResponse class can be 
 * used to process the compare response message.
 *
 * 
 */
public class CompareRequest extends LDAPRequest implements ResponseRequired {
    
    /**
     * This string indicates the distinguished name
     * relating to the entry which will be
     * compared by the LDAP client.
     */
    private String dn=null;
    
    /**
     * This string indicates the name of attribute
     * provided for compare.
     */
    private String attrName=null;
    
    /**
     * This string indicates the value of attribute
     * provided for compare.
     */
    private String attrValue=null;
    

	public CompareRequest(InputStream is) throws IOException{
        byte tb;
        DataInputStream din=new DataInputStream(is);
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
        int total_len=0;
        tag=din.readByte();
        total_len=((Integer) ldapcdr.decode(din, false,0).getData()).intValue();

        ID=((Integer) ldapcdr.decode(din, true, tag).getData()).intValue();

        tag=din.readByte();     // read the tag
        total_len=((Integer) ldapcdr.decode(din, false,0).getData()).intValue();

        dn=(String) ldapcdr.decode(din, true, tag).getData();

        tag=din.readByte();     // read the tag
        total_len=((Integer) ldapcdr.decode(din, false,0).getData()).intValue();

        attrName=(String) ldapcdr.decode(din, true, tag).getData();

        attrValue=(String) ldapcdr.decode(din, true, tag).getData();


    }
    

    /**
     * Constructs the LDAP CompareRequest message based on the DataInputStream.
     *
     * @param din DataInputStream for reading the LDAP Compare Request
     * @param lenn the expected length of LDAP Request
     * @param idn the message ID assigned to LDAP Compare Request
     * @param MsgType the message type of this LDAP Request
     * @exception IOException possible due to incorrect input byte stream.
     */
    public CompareRequest(DataInputStream din, int lenn, int idn, int MsgType)throws IOException {
        int tag;
        ID=idn;
        tag=MsgType;
        int total_len=((Integer) ldapcdr.decode(din, false,0).getData()).intValue();

        dn=(String) ldapcdr.decode(din, true, tag).getData();

        tag=din.readByte();     // read the tag
        total_len=((Integer) ldapcdr.decode(din, false,0).getData()).intValue();

        attrName=(String) ldapcdr.decode(din, true, tag).getData();
        attrValue=(String) ldapcdr.decode(din, true, tag).getData();

    }
    

    /**
     * @param dName Distinguished Name(DN)
     * @param attr  Name of attribute
     * @param attrVal Value of attribute
     */
    public CompareRequest(String dName, String attr, String attrVal) {
        dn=dName;
        attrName=attr;
        attrValue=attrVal;
    }
    
	   /**
     * Constructs the LDAP Compare Request with given message ID, DN,
     * Attribute Name and Attribute value.
     *
     * @param msgid Message ID of Compare Request
     * @param dName Distinguished Name(DN) of an Compare Request
     * @param attr  Name of attribute
     * @param attrVal Value of attribute
     */
    public CompareRequest(int msgid, String dName, String attr, String attrVal) {
        ID=msgid;
        dn=dName;
        attrName=attr;
        attrValue=attrVal;
    }

     
    /** 
     * Create a failure response with status code and
     * Distinguished Name (DN) appended. It can be used to 
     * generate errormessage for Compare Response message.
     *
     * @param status of Compare Response
     * @param matchedDN Distinguished Name(DN) in Compare Response message.
     */
    public LDAPResponse createFailResponse(int status, String matchedDN, String errorMsg) {
        return (LDAPResponse) new CompareResponse(ID, status, matchedDN, errorMsg);
    }


	/**
	 *  Used by client to change the message ID of CompareRequest message
	 */
	public void changeID(int msgid) throws IOException{
		if (ID != msgid) {
			ID = msgid;
			bercode = constructMsg();
		}
	}


	/**
	 *  Used by client to change the attribute type of CompareRequest message
	 *
	 *  @param newType New attribute type of the CompareRequest message
	 *  @exception IOException IOExcepion will occur if there is problem in read the message
	 */
	public void changeType(String newType) throws IOException{
		if (attrName!= newType) {
			attrName= newType;
			bercode = constructMsg();
		}
	}


	/**
	 *  Used by client to change the attribute value of CompareRequest message
	 */
	public void changeValue(String newValue) throws IOException{
		if (attrValue!= newValue) {
			attrValue= newValue;
			bercode = constructMsg();
		}
	}

	/**
	 *  Used by client to change the distinguished name of CompareRequest message
	 */
	public void changeDN(String newDN) throws IOException{
		if (dn!= newDN) {
			dn= newDN;
			bercode = constructMsg();
		}
	}

	/**
	 * Used internally to construct the LDAP CompareRequest message
	 *
	 * @return byte[] The LDAP CompareRequest message
	 * @exception IOException will be thrown if there's error
	 */
	private byte[] constructMsg()  throws IOException {
            byte[] tB1 = null;
            byte[] tB2 = null;
            byte[] tB3 = null;
            byte[] tB4 = null;
		
            String dname= (dn==null) ? "" : dn;
            String at= (attrName==null) ? "" : attrName;
            String atv= (attrValue==null) ? "" : attrValue;
            
            tB1 = ldapcdr.encodeInt(ID, true);
            tB2 = ldapcdr.encodeString(dname);   // create distinguished name(DN) OctetString
            tB3 = ldapcdr.encodeString(at);
            tB4 = ldapcdr.encodeString(atv);
		
            ByteArrayOutputStream bos=new ByteArrayOutputStream(126);
            DataOutputStream out=new DataOutputStream(bos);
            out.writeByte(48); // write the SEQUENCE tag
            ldapcdr.encodeLen(out, tB3.length+tB4.length);   //total length
            out.write(tB3);
            out.write(tB4);
            
            byte[] tA=bos.toByteArray();
            out.close();
            bos.close();
            
            bos=new ByteArrayOutputStream(126);
            out=new DataOutputStream(bos);
            out.writeByte(110); // write the LDAP COMPARE REQUEST tag
            ldapcdr.encodeLen(out, tB2.length+tA.length);   //total length
            out.write(tB2);
            out.write(tA);
            
            byte[] temBA=bos.toByteArray();
            out.close();
            bos.close();
		
            int len;
            int lBA= temBA.length;
            int l1= tB1.length;
            tB2 = ldapcdr.encodeLen(lBA+l1);  // message length
            int l2= tB2.length;
            len=1+l2+l1+lBA;
            byte[] ret=new byte[len];
            ret[0]=48;
            System.arraycopy(tB2, 0, ret, 1, l2);
            System.arraycopy(tB1, 0, ret, 1+l2, l1);   // arraycopy MessageID etc together
            System.arraycopy(temBA, 0, ret, 1+l2+l1, lBA);    // copy it into one byte array

            return ret;
	}

	/**
	 * Used by external class to get the type of this LDAPRequest message.
	 *
	 * @return int Type of this message
	 */
	public int getType() throws IOException{
		return 110;
	}

	/**
	 * Used by external class to send out this message through an OutputStream
	 *
	 * @param os OutputStream on which the message will be sent
	 * @exception IOException Possibly because of an IO problem, such as socket errors
	 */
	public void send(OutputStream os) throws IOException{
		if (bercode == null) {
			bercode = constructMsg();
		}
		os.write(bercode);
	}


    public String getDN() throws IOException {
        if (dn == null) {
            System.err.println("CompareRequest: dn is not defined.");
            throw new IOException("dn needs to be defined.");
        }
        
        return dn;
    }
    
    public String getAttrName() throws IOException {
        if (attrName == null) {
            System.err.println("CompareRequest: attrname is not defined.");
            throw new IOException();
        }
        
        return attrName;
    }
    
    public String getAttrValue() throws IOException {
        if (attrValue == null) {
            System.err.println("CompareRequest: attrvalue is not defined.");
            throw new IOException();
        }
        
        return attrValue;
    }
}
