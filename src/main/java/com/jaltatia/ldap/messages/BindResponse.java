package com.jaltatia.ldap.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * This class defines the BindResponse, which is sent out to LDAP
 * client from LDAP Server. BindRequest class can process the
 * BindRequest message sent from LDAP Client
 *
 * 
 */
public class BindResponse extends LDAPResponse {
    
        /**
     * Constructs a BindResponse with default constructor.
     */
    public BindResponse() {
		super();
	}


    /**
     * Constructs LDAP BindResponse with an InputStream parameter.
     *
     * @param is The InputStream for reading LDAP message
     * @exception IOException IOException will occur if there is problem in read the LDAP message
     */
    public BindResponse(InputStream is) throws IOException{
        DataInputStream din=new  DataInputStream(is);
        constructResponseWithOnlyLDAPResult(this, din);
    }    
    
    /**
     * Constructs LDAP BindResponse with a DataInputStream parameter.
     *
     * @param din The DataInputStream for reading LDAP message
     * @param len Length of total length
     * @param idn Message ID of LDAP BindResponse
     * @param MsgType Type of LDAP Message
     * @exception IOException IOException will occur if there is problem in read the LDAP message
     */
    public BindResponse(DataInputStream din, int len, int idn, int MsgType) throws IOException{

        constructResponseWithOnlyLDAPResult(this, din, len, idn, MsgType);
    }

    /**
     * Used by server to construct the LDAP BindResponse.
     *
     * @param id Message ID of LDAP BindResponse
     * @param ret Result code of BindReponse 
     * @param dname Distinguished name(DN) of an BindResponse
     * @param eMsg Specified error msg when bind fail
     */
    public BindResponse(int id, int ret, String dname, String eMsg) {
        setID(id);
        result = new LDAPResult(97, ret, dname, eMsg);
    }
    
	/**
	 * Used by external class to get the type of this LDAPResponse message.
	 *
	 * @return int Type of this message
	 */
	public int getType() throws IOException{
		return 97;
		
	}


	public void send(OutputStream os) throws IOException{
		try{
	            sendResponseWithOnlyLDAPResult(this, os);
	      }     
            catch (IOException e){
                System.err.println("Cann't form sendresponse and send out. "+e.toString());
        }
	}

	public void printMsg() {
		MessagePrinter.printBegin("BindResponse");
		MessagePrinter.printContent("ID", ID);
		MessagePrinter.printContent("result", result.toString());
		MessagePrinter.printEnd("BindResponse");
	}

	public void pringMsg(OutputStream os) {
		MessagePrinter.setOutputStream(os);
		printMsg();
	}

}
