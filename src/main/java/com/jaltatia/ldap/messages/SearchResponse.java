/*
 * Represents one search reply that carries either a directory entry (an LDAPAttributes holding a
 * DN and its attributes) or only a final LDAPResult. Which of the two is set decides what getType
 * reports and how send encodes the reply. The decoding constructors fill one side from a stream,
 * and the others build it in memory. send writes result-only replies through the inherited helper,
 * and writes entries as a sequence wrapping the message ID and the entry bytes.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.Eobj;
import com.jaltatia.ldap.util.ldapcdr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SearchResponse extends LDAPResponse{
	/**
	 * Null when the reply carries only a result; getType, getAttributes and getDN all branch on
	 * this.
	 */
	private LDAPAttributes attr=null;

	/**
	 * With LDAPResultOnly the inherited helper fills result from the stream; otherwise the whole
	 * message, header included, is parsed as an entry.
	 */
	public SearchResponse(boolean LDAPResultOnly, InputStream is) throws IOException{
		DataInputStream din=new DataInputStream(is);
		if (LDAPResultOnly)
			LDAPResponse.constructResponseWithOnlyLDAPResult(this,din);
		else
			parseEntries(is);
	}

	/**
	 * Used when the caller has already read the header, so the length, message ID and type are
	 * passed in rather than decoded.
	 */
	public SearchResponse(boolean LDAPResultOnly, DataInputStream din, int len,int id,int MsgType) throws IOException{
		if (LDAPResultOnly)
			LDAPResponse.constructResponseWithOnlyLDAPResult(this,din,len,id,MsgType);
		else
			parseEntries(din, len, id, MsgType);
	}

	/**
	 * Builds a result-only reply; 101 is the value getType returns when attr is null.
	 */
	public SearchResponse(int id, int ret, String dname, String eMsg) {
		super();
		setID(id);
		result = new LDAPResult(101, ret, dname,
			eMsg);
	}

	public SearchResponse(String dName){
		this(dName,new AttributeList());
	}

	public SearchResponse(int id, String dName) {
		this(id, dName, new AttributeList());
	}

	/**
	 * 100 matches the value getType returns for entry replies.
	 */
	public SearchResponse(int id, String dName, AttributeList att) {
		super();
		setID(id);
		this.attr=new LDAPAttributes(100,dName,att);
	}

	/**
	 * Sets no ID, unlike the (int, String, AttributeList) form.
	 */
	public SearchResponse(String dName, AttributeList att) {
		super();
		this.attr=new LDAPAttributes(100,dName,att);
	}

	private void parseEntries(InputStream is) throws IOException{
		Eobj mEobj;
		DataInputStream din=new DataInputStream(is);
		// The leading tag byte is kept because the second decode needs it.
		int tag=din.readByte();
		try {
			// The first decoded value is read only to advance the stream and its integer is
			// discarded; an IOException here is swallowed and parsing goes on.
			mEobj=ldapcdr.decode(din, false, 0);
			((Integer)mEobj.getData()).intValue();
		} catch (IOException _ex) {}

		try {
			// Decoding with the header tag yields the message ID.
			mEobj=ldapcdr.decode(din, true, tag);
			ID=((Integer)mEobj.getData()).intValue();
		} catch (IOException _ex) {}
		// Reads from is directly; DataInputStream keeps no buffer of its own, so this continues
		// where din stopped.
		attr=new LDAPAttributes(is);
	}

	private void parseEntries(DataInputStream din, int lenn, int idn, int MsgType) throws IOException{
		ID=idn;
		attr=new LDAPAttributes(din,MsgType);
	}

	private byte[] constructMsg() throws IOException {
		byte IDarr[], ATTRarr[], ret[];


		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// The entry is serialized first so that its byte count is known before the outer length is
		// written.
		attr.send(bao);
		ATTRarr=bao.toByteArray();

		bao.close();

		bao = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bao);

		// 48 (0x30) is the BER SEQUENCE tag wrapping the message ID and the entry.
		dos.writeByte(48);

		IDarr = ldapcdr.encodeInt(ID, true);

		try {
			// The outer length counts only the ID and entry bytes, not the tag or the length
			// field; an IOException here is only printed and encoding carries on.
			ldapcdr.encodeLen(dos, IDarr.length + ATTRarr.length);
		} catch (IOException _ex) {
			System.err.println("trouble in encoding Length.");
		}

		dos.write(IDarr);
		dos.write(ATTRarr);

		ret = bao.toByteArray();
		dos.close();
		bao.close();

		return ret;
	}

	public int getType() throws IOException{
		if (attr!=null)
			return 100;
		else
			return 101;
	}

	public void send(OutputStream os) throws IOException{
		// A set result takes priority over attr; failures on the result-only path are swallowed,
		// while entry encoding errors propagate to the caller.
		if (result != null)
			try {
				sendResponseWithOnlyLDAPResult(this, os);
			} catch (IOException _ex) {}
		else
			os.write (constructMsg());
	}

	public AttributeList getAttributes() throws IOException{
		// Throws rather than returning null when this is a result-only reply.
		if (attr == null) {
			System.err.println ("attr not defined.");
			throw new IOException();
		}
		return attr.getAttributes();
	}

	public String getDN() throws IOException{
		String dd=null;
		if (attr == null)
			throw new IOException("dn is not defined.");
		try {
			// A failure from the entry is rethrown as a new IOException that keeps only its
			// message.
			dd = attr.getDN();
		} catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		return dd;
	}

	public void printMsg() {
		MessagePrinter.printBegin("SearchResponse");
		MessagePrinter.printContent("ID", ID);
		// a response carries either a result or an entry, so one of them is null
		MessagePrinter.printContent("result", String.valueOf(result));
		MessagePrinter.printContent("attr", String.valueOf(attr));
		MessagePrinter.printEnd("SearchResponse");
	}

	public void printMsg(OutputStream os) {
		// Redirects MessagePrinter's output before printing to it.
		MessagePrinter.setOutputStream(os);
		printMsg();
	}
}
