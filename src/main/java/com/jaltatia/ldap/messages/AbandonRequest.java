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
 * This class defines the abandonRequest, which is one of the LDAP
 * Protocol Operator.
 *
 */
public class AbandonRequest extends LDAPRequest {
    
    /**
     * This variable indicates the identifier of an operation
     * which has requested and now being abandoned.
     */
    private int MessageID;

	public AbandonRequest() throws IOException {
	}

	/**
	 * Used by ldapRequest decoding procedure to construct LDAP abandonRequest message
	 * with an InputStream parameter.
	 *
	 * @param is InputStream for reading the LDAP message
	 * @exception IOException IOException will occur if there is problem in read the LDAP message
	 */
	public AbandonRequest(InputStream is) throws IOException {
		byte tb;
		DataInputStream din = new DataInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		tb = 0;
		while (true) {
			try {
				tb = din.readByte();
				dos.write(tb);
			} catch (EOFException e) {
				bercode = bos.toByteArray();
				dos.close();
				bos.close();
				break;
			}
		}
		din = new DataInputStream(new ByteArrayInputStream(bercode));
		int tag;
		Eobj dec;
		tag = din.readByte();
		dec = ldapcdr.decode(din, false, 0);
		int total_len = ((Integer) dec.getData()).intValue();
		dec = ldapcdr.decode(din, true, tag);
		ID = ((Integer) dec.getData()).intValue();
		tag = din.readByte();     // read the tag
		dec = ldapcdr.decode(din, false, 2);
		MessageID = ((Integer) dec.getData()).intValue();

	}


	/**
	 * Used by ldapRequest decoding procedure to construct LDAP abandonRequest message
	 * with an DataInputStream parameter.
	 *
	 * @param din DataInputStream for reading the LDAP message
	 * @param lenn total Length of total length will be received
	 * @param idn The operation identifier
	 * @param MsgType The message type of the abandonRequest
	 * @exception IOException IOException will occur if there is problem in read the LDAP message
	 */
	public AbandonRequest(DataInputStream din, int lenn, int idn,
				int MsgType) throws IOException {
		int tag;
		Eobj dec;
		ID = idn;
		tag = MsgType;
		dec = ldapcdr.decode(din, false, 2);
		MessageID = ((Integer) dec.getData()).intValue();
	}

	public AbandonRequest(int mid) {
		MessageID = mid;
	}

	/**
	 *  Used by client to change the message ID of AbandonRequest message
	 *
	 *  @param msgid The new message identifier of the operation
	 *  @exception IOException IOExcepion will occur if there is problem in read the message
	 */
	public void changeID(int msgid) throws IOException{
		if (ID != msgid) {
			ID = msgid;
			bercode = constructMsg();
		}
	}

	/**
	 *  Used by client to change the MessageID of AbandonRequest message
	 *
	 *  @param mid The new identifier of the operation need to be abandoned
	 *  @exception IOException IOExcepion will occur if there is problem in read the message
	 */
	public void changeMID(int mid) throws IOException{
		if (MessageID != mid) {
			MessageID = mid;
			bercode = constructMsg();
		}
	}

	/**
	 * Used internally to construct the LDAP AbandonRequest message
	 *
	 * @return byte[] The LDAP message
	 * @exception IOException will be thrown if there's error
	 */
	private byte[] constructMsg() throws IOException {

		byte[] tB1 = null;
		byte[] tB2 = null;
		byte[] ret = null;

		tB2 = ldapcdr.encodeInt(MessageID, true, 80);

		byte[] temBA = tB2;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
		DataOutputStream out = new DataOutputStream(bos);
		out.writeByte(48);

		
		tB1 = ldapcdr.encodeInt(ID, true);

		ldapcdr.encodeLen(out, tB1.length + temBA.length);
		out.write(tB1);

		
		out.write(temBA);
		ret = bos.toByteArray();
		out.close();
		bos.close();

		return ret;
	}

	/**
	 * Used by extenal class to get the type of this LDAPRequest message.
	 *
	 * @return int Type of this message
	 */
	public int getType() throws IOException{
		return 80;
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


	/**
	 * Used by external class to get the MessageID of this message.
	 *
	 * @return int MessageID 
	 * @exception IOException Because of the wrong encoding or decoding
	 */
	public int getMessageID() throws IOException{
		return MessageID;
	}

	public boolean requireResponse() {
		return false;
	}

	public void printMsg() {
		MessagePrinter.printBegin("AbandonRequest");
		MessagePrinter.printContent("ID", ID);
		MessagePrinter.printContent("MessageID", MessageID);
		MessagePrinter.printEnd("AbandonRequest");
	}

	public void printMsg(OutputStream os) {
		MessagePrinter.setOutputStream(os);
		printMsg();
	}
}
