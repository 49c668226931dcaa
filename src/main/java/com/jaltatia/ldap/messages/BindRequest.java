package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.Eobj;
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
 * This class defines the BindRequest, which can be used by LDAP Client
 * to bind with LDAP Server. BindResponse class is needed to process the
 * bind response message sent from LDAP Server
 *
 *
 */
public class BindRequest extends LDAPRequest implements ResponseRequired {
    
    /**
     * This variable indicats the what version
     * LDAP user is using.
     */
    public int version=3;
    
    /**
     * This string indicats the distinguished 
     * name used for LDAP user binding.
     */
    public String dn=null;
    
    /**
     * This string indicats the password for LDAP 
     * user binding.
     */ 
    public String passwd=null;
   
    
    /**
     * This string indicats the the authentication   
     * method, which is used by LDAP user   
     */
    int authmethod;
    
    /** Constructs LDAP BindRequest.
     */
    public BindRequest(){
        authmethod=128;
    }
    
    public BindRequest(int id) {
        this();
        ID=id;
    }
    
    public BindRequest(int id, int ver) {
        this();
        ID=id;
        version=ver;
    }
    
    
    public BindRequest(int id, String dname, String wd) {
        this();
        ID=id;
        dn=dname;
        passwd=wd;
    }
    
    
    public BindRequest(int id, int ver, String dname, String wd, int auth) {
        ID=id;
        version=ver;
        dn=dname;
        passwd=wd;
        authmethod=auth;
    }

    
    public BindRequest(InputStream is) throws IOException {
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

        int tag;
        Eobj dec;
        din=new DataInputStream(new ByteArrayInputStream(bercode));
        tag=din.readByte();
        
        dec=ldapcdr.decode(din, false, 0);
        int total_len=((Integer) dec.getData()).intValue();
        
        /* Message ID */
        dec=ldapcdr.decode(din, true, tag);
        ID=((Integer) dec.getData()).intValue();
        
        tag=din.readByte();     // read the tag
        
        dec=ldapcdr.decode(din, false,0);
        total_len=((Integer) dec.getData()).intValue();
        
        /* version number */
        dec=ldapcdr.decode(din, true, tag);
        version=((Integer) dec.getData()).intValue();
        
        /* Distinguished Name (DN) */
        dec=ldapcdr.decode(din, true, tag);
        dn=(String) dec.getData();
        
        /* Authentication method */
        authmethod=(int)din.readByte();
        authmethod=authmethod<0?authmethod+256:authmethod;
        
        /* Password */
        dec=ldapcdr.decode(din, false, 4);
        passwd=(String) dec.getData();
        
    }
    

    /** Constructs the LDAP BindRequest message
     *
     * @param din DataInputStream ln input for reading the LDAP Request
     * @param len the expected length of LDAP Request
     * @param idn the message ID assigned to LDAP Request
     * @param MsgType the message type of this LDAP Request
     * @exception IOException possible due to incorrect input byte stream.
     */
    public BindRequest(DataInputStream din, int len, int idn, int MsgType) throws IOException {
        
        int tag;
        Eobj dec;
        ID=idn;
        tag=MsgType;
        
        /* Request total length */
        dec=ldapcdr.decode(din, false,0);
        int total_len=((Integer) dec.getData()).intValue();
        
        /* version number */
        dec=ldapcdr.decode(din, true, tag);
        version=((Integer) dec.getData()).intValue();

        /* Distinguished Name (DN) */
        dec=ldapcdr.decode(din, true, tag);
        dn=(String) dec.getData();

        /* Authentication method */
        authmethod=(int) din.readByte();
        authmethod=authmethod<0?authmethod+256:authmethod;
        
        /* Password */
        dec=ldapcdr.decode(din, false, 4);
        passwd=(String) dec.getData();
    }
    

    
    public LDAPResponse createFailResponse(int status, String matchedDN, String errorMsg) {
        return (LDAPResponse) new BindResponse(ID, status, matchedDN, errorMsg);
    }

	/**
	 *  Used by client to change the message ID of BindRequest message
	 */
	public void changeID(int msgid) throws IOException{
		if (ID != msgid) {
			ID = msgid;
			bercode = constructMsg();
		}
	}

	/**
	 *  Used by client to change the distinguished Name(DN) of BindRequest message
	 *
	 *  @param newDN New Distinguished name(DN) of an BindRequest message
	 *  @exception IOException IOExcepion will occur if there is problem in read the message
	 */
	public void changeDN(String newDN) throws IOException{
		if (dn!= newDN) {
			dn= newDN;
			bercode = constructMsg();
		}
	}

	public void changeAuth(int newauth) throws IOException{
		if (authmethod!= newauth) {
			authmethod= newauth;
			bercode = constructMsg();
		}
	}

	/**
	 * Used internally to construct the LDAP BindRequest message
	 *
	 * @return byte[] The LDAP BindRequest message
	 * @exception IOException will be thrown if there's error
	 */
	private byte[] constructMsg()  throws IOException{
		byte[] ret=null;
		byte[] tB1 = null;
		byte[] tB2 = null;
		byte[] tB3 = null;
		byte[] tB4 = null;
		
		if (dn==null) dn="";
		if (passwd==null) passwd="";
		
		try {
			tB1 = ldapcdr.encodeInt(ID, true);
			tB2 = ldapcdr.encodeInt(version, true);
			tB3 = ldapcdr.encodeString(dn);   // string type tag 4
			tB4 = ldapcdr.encodeString(passwd, 128);  // primitive tag
		}
		catch (IOException e){
			System.err.println("BindRequest: "+e.toString());
		}
		
		int l1= tB1.length;
		int l2= tB2.length;
		int l3= tB3.length;
		int l4= tB4.length;
				
		ByteArrayOutputStream bos=new ByteArrayOutputStream(126);
		DataOutputStream out=new DataOutputStream(bos);

		try {
			out.writeByte(96);		// write the BIND REQUEST tag
			ldapcdr.encodeLen(out, l2+l3+l4);
			out.write(tB2);    // version
			out.write(tB3);   // DN
			out.write(tB4);  // passwd
			
			byte[] temBA=bos.toByteArray();
			out.close();
			bos.close();
			
			int len;
			int lBA= temBA.length;
			byte[] lenV = ldapcdr.encodeLen(lBA+l1); 
			int lV=lenV.length;
			len=1+lV+l1+lBA;
			ret=new byte[len];
			ret[0]=48;
			System.arraycopy(lenV, 0, ret, 1, lV);
			System.arraycopy(tB1, 0, ret, 1+lV, l1);   // copy MessageID  
			System.arraycopy(temBA, 0, ret, 1+lV+l1, lBA);    // copy other info
		}
		catch (IOException e) {}
		
		return ret;
	}

	/**
	 * Used by external class to get the type of this LDAPRequest message.
	 *
	 * @return int Type of this message
	 */
	public int getType() throws IOException{
		return 96;
	}



	/**
	 * Used to get the distinguished name (DN) of BindRequest message.
	 *
	 * @return String Distinguished name(DN) of BindRequest
	*/
	public String getDN() throws IOException {
    		return dn;
	}

	/**
     	 * Used to get password of BindRequest message.
     	 *
     	 * @return String Password of BindRequest
     	*/
	public String getPassword() throws IOException {
    		return passwd;
	}
    
    /**
	 * Used by external class to send out this message through an OutputStream
	 *
	 * @param os OutputStream on which the message will be sent
	 * @exception IOException Possibly because of an IO problem, such as socket errors
	 */
	public void send(OutputStream os) throws IOException{
		if (authmethod==128){
			if (bercode == null) {
				bercode = constructMsg();
			}
			os.write(bercode);
		}
		else {
			System.err.println("Use simple auth method!");
			throw new IOException();
		}
	}

}
