/*
 * Holds an LDAP modify request: a target DN and an ordered list of modification cells, each with
 * an operation code, an attribute type and a set of values. The two decoding constructors read BER
 * input, collect cells in a Vector and then copy them into the Modify array. The other
 * constructors start with no cells, and addMRequest appends them one at a time. constructMsg
 * encodes the current ID, DN and cells into bercode, which send writes out; send builds bercode
 * only while it is still null, so all cells must be added before the first send.
 */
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
import java.util.Vector;

public class ModifyRequest extends LDAPRequest implements ResponseRequired {
	/**
	 * One modification cell. When it is built from strings, value keeps the strings and bvalue
	 * holds their getBytes() forms in the platform default charset. When it is built from bervals,
	 * value stays null and bvalue is the caller's own array.
	 */
	class mod {
		public int op = 0;
		public String type = null;
		public String[] value = null;
		public berval[] bvalue = null;
		public mod() {}
		public mod(int mop, String mtype, String[] mvalue) {
			op = mop;
			type = mtype;
			value = mvalue;
			if (mvalue != null) {
				int cc = value.length;
				bvalue = new berval[cc];
				for (int i = 0; i < cc; i++)
					bvalue[i] = new berval(mvalue[i].getBytes());
			} else bvalue = null;
		}
		public mod(int mop, String mtype, berval[] mvalue) {
			op = mop;
			type = mtype;
			bvalue = mvalue;
		}
	}
	private String dn = null;
	/**
	 * Modify has exactly numCell entries, because every path that changes one also resets the
	 * other; it stays null until cells are decoded or added.
	 */
	private mod[] Modify = null;
	private int numCell = 0;
	/**
	 * Stays true for requests built from strings; decoding sets it false, and constructMsg then
	 * encodes each cell from bvalue instead of value.
	 */
	private boolean opmod = true;

	/**
	 * Initial capacity and growth step for the Vectors that collect decoded cells and values.
	 */
	static final int VinitialCap = 100;
	static final int VcapInc = 70;

	/**
	 * Reads the stream to EOF and keeps every byte in bercode, so send replays the received bytes
	 * unchanged. It then reparses them in this order: envelope tag, length and message ID;
	 * operation tag, length and DN; and finally the SEQUENCE of modification cells.
	 */
	public ModifyRequest(InputStream is) throws IOException {
		byte tb;
		Eobj dec = null;
		DataInputStream din = new DataInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		tb = 0;
		while (true) {
			try {
				tb = din.readByte();
			} catch (EOFException e) {
				break;
			}
			dos.write(tb);
		}
			bercode = bos.toByteArray();
			dos.close();
			bos.close();
			din = new DataInputStream(new ByteArrayInputStream(bercode));
			int tag = (int) din.readByte();
			try {
				// Calls with false, 0 are used here for length fields, whose data is an Integer.
				dec = ldapcdr.decode(din, false, 0);
			} catch (java.io.IOException ioe1) {
				System.err.println("trouble in decoding Length.");
			}
			int total_len = ((Integer) dec.getData()).intValue();
			try {
				ID =  ((Integer)(ldapcdr.decode(din, true, tag)).getData()).intValue();
			} catch (java.io.IOException ioe22) {
				System.err.println("trouble in decoding ID.");
			}
			tag = (int) din.readByte();
			try {
				dec = ldapcdr.decode(din, false, 0);
			} catch (java.io.IOException ioe23) {
				System.err.println("trouble in decoding Length.");
			}
			total_len = ((Integer) dec.getData()).intValue();
			try {
				dn = (String) (ldapcdr.decode(din, true, tag)).getData();
			} catch (java.io.IOException ioe24) {
				System.err.println("trouble in decoding DN.");
			}
			tag = (int) din.readByte();
			try {
				dec = ldapcdr.decode(din, false, 0);
			} catch (java.io.IOException ioe25) {
				System.err.println("trouble in decoding Length.");
			}
			total_len = ((Integer) dec.getData()).intValue();
			int bytes_used = 0;
			Vector VModify = new Vector(VinitialCap,  VcapInc);
			int numOfCell = 0;
			mod temMcell = null;
			// bytes_used counts everything consumed inside the modification SEQUENCE: one per tag
			// byte, each decoder's getEncodingLength, and the value bytes. The loop ends once it
			// reaches total_len, so an empty SEQUENCE yields zero cells.
			while (bytes_used < total_len) {
				tag = (int) din.readByte();
				bytes_used++;
				try {
					dec = ldapcdr.decode(din, false, 0);
				} catch (java.io.IOException ioe26) {
					System.err.println("trouble in decoding Length.");
				}
				int len = ((Integer) dec.getData()).intValue();
				bytes_used += dec.getEncodingLength();
				try {
					dec = ldapcdr.decode(din, true, tag);
				} catch (java.io.IOException ioe27) {
					System.err.println("trouble in decoding tag.");
				}
				int op = ((Integer) dec.getData()).intValue();
				// Marks the request as decoded, so constructMsg re-encodes cells from their bvalue
				// arrays.
				opmod = false;
				bytes_used += dec.getEncodingLength();
				tag = (int) din.readByte();
				bytes_used++;
				try {
					dec = ldapcdr.decode(din, false, 0);
				} catch (java.io.IOException ioe28) {
					System.err.println("trouble in decoding Length.");
				}
				len = ((Integer) dec.getData()).intValue();
				bytes_used += dec.getEncodingLength();
				try {
					dec = ldapcdr.decode(din, true, tag);
				} catch (java.io.IOException ioe29) {
					System.err.println("trouble in decoding tag.");
				}
				String type = (String) dec.getData();
				bytes_used += dec.getEncodingLength();

				tag = (int) din.readByte();
				bytes_used++;
				try {
					dec = ldapcdr.decode(din, false, 0);
				} catch (java.io.IOException ioe30) {
					System.err.println("trouble in decoding Length.");
				}
				int value_len = ((Integer) dec.getData()).intValue();
				bytes_used += dec.getEncodingLength();
				// a value may have several substrings!
				Vector temV = new Vector(VinitialCap, VcapInc);
				int valueBytesUsed = 0;
				int size = 0;
				// valueBytesUsed counts the tag, length and content of each value in the SET, and
				// reading stops at value_len. A SET of length 0 yields an empty array, not null.
				while(valueBytesUsed < value_len) {
					tag = (int) din.readByte();
					valueBytesUsed++;
					try {
						dec = ldapcdr.decode(din, false, 0);
					} catch (java.io.IOException ioe31) {
						System.err.println(
							"ModifyRequest: "+ioe31.toString());
					}
					int bvalue_len = ((Integer) dec.getData()).intValue();
					valueBytesUsed +=  dec.getEncodingLength();
					// Rejects a value longer than what remains of the SET, before any bytes are
					// read. Example: value_len 10, and after a tag and a one-byte length
					// valueBytesUsed is 2; a bvalue_len of 9 exceeds the remaining 8 and throws.
					if (bvalue_len > value_len - valueBytesUsed)
						throw new IOException(
							"ModifyRequest: value length exceeds enclosing set.");
					byte[] temB = readValue(din, bvalue_len);
					berval bval = new berval(temB);
					valueBytesUsed += bvalue_len;
					temV.addElement(bval);
					size++;
				}
				berval[] value = new berval[size];
				for (int i = 0; i < size; i++)
					value[i] = (berval) temV.elementAt(i);
				// Adds the whole SET content to the cell loop's count, so bytes_used stays in step
				// with the enclosing SEQUENCE length.
				bytes_used += valueBytesUsed;
				temMcell = new mod(op, type, value);
				VModify.addElement(temMcell);
				numOfCell++;
			}
		Modify = new mod[numOfCell];
		for (int i = 0; i < numOfCell; i++)
			Modify[i] = (mod) VModify.elementAt(i);
		numCell = numOfCell;
		return;
	}

	/**
	 * Continues a parse after the caller has already read the envelope, the ID and the operation
	 * tag. MsgType is that tag and is used to decode the DN. It runs the same cell loop as the
	 * stream constructor but leaves bercode unset, so send builds the bytes with constructMsg.
	 */
	public ModifyRequest(DataInputStream din, int lenn, int idn, int MsgType) 
										throws IOException {
		int tag = 0;
		Eobj dec = null;
		// Decode Message Body

		// Decode ID has already been done!
		ID = idn;
		tag = MsgType;
		// decode dn, mod, modify value
		try {
			dec = ldapcdr.decode(din, false, 0);
		} catch (java.io.IOException ioe1) {
			System.err.println("trouble in decoding Length.");
		}
		int total_len = ((Integer) dec.getData()).intValue();
		try {
			dn = (String) (ldapcdr.decode(din, true, tag)).getData();
		} catch (java.io.IOException ioe24) {
			System.err.println("trouble in decoding DN.");
		}
		tag = (int) din.readByte();
		try {
			dec = ldapcdr.decode(din, false, 0);
		} catch (java.io.IOException ioe25) {
			System.err.println("trouble in decoding Length.");
		}
		total_len = ((Integer) dec.getData()).intValue();
		int bytes_used = 0;
		Vector VModify = new Vector(VinitialCap,  VcapInc);
		int numOfCell = 0;
		mod temMcell = null;
		while (bytes_used < total_len) {
			tag = (int) din.readByte();
			bytes_used++;
			try {
				dec = ldapcdr.decode(din, false, 0);
			} catch (java.io.IOException ioe26) {
				System.err.println("trouble in decoding Length.");
			}
			int len = ((Integer) dec.getData()).intValue();
			bytes_used += dec.getEncodingLength();
			try {
				dec = ldapcdr.decode(din, true, tag);
			} catch (java.io.IOException ioe27) {
				System.err.println("trouble in decoding tag.");
			}
			int op = ((Integer) dec.getData()).intValue();
			opmod = false;
			bytes_used += dec.getEncodingLength();
			tag = (int) din.readByte();
			bytes_used++;
			try {
				dec = ldapcdr.decode(din, false, 0);
			} catch (java.io.IOException ioe28) {
				System.err.println("trouble in decoding Length.");
			}
			len = ((Integer) dec.getData()).intValue();
			bytes_used += dec.getEncodingLength();
			try {
				dec = ldapcdr.decode(din, true, tag);
			} catch (java.io.IOException ioe29) {
				System.err.println("trouble in decoding tag.");
			}
			String type = (String) dec.getData();
			bytes_used += dec.getEncodingLength();

			tag = (int) din.readByte();
			bytes_used++;
			try {
				dec = ldapcdr.decode(din, false, 0);
			} catch (java.io.IOException ioe30) {
				System.err.println("trouble in decoding Length.");
			}
			int value_len = ((Integer) dec.getData()).intValue();
			bytes_used += dec.getEncodingLength();
			// a value may have several substrings!
			Vector temV = new Vector(VinitialCap, VcapInc);
			int valueBytesUsed = 0;
			int size = 0;
			while(valueBytesUsed < value_len) {
				tag = (int) din.readByte();
				valueBytesUsed++;
				try {
					dec = ldapcdr.decode(din, false, 0);
				} catch (java.io.IOException ioe31) {
					System.err.println(
						"ModifyRequest: "+ioe31.toString());
				}
				int bvalue_len = ((Integer) dec.getData()).intValue();
				valueBytesUsed +=  dec.getEncodingLength();
				if (bvalue_len > value_len - valueBytesUsed)
					throw new IOException(
						"ModifyRequest: value length exceeds enclosing set.");
				byte[] temB = readValue(din, bvalue_len);
				berval bval = new berval(temB);
				valueBytesUsed += bvalue_len;
				temV.addElement(bval);
				size++;
			}
			berval[] value = new berval[size];
			for (int i = 0; i < size; i++)
				value[i] = (berval) temV.elementAt(i);
			bytes_used += valueBytesUsed;
			temMcell = new mod(op, type, value);
			VModify.addElement(temMcell);
			numOfCell++;
		}
		Modify = new mod[numOfCell];
		for (int i = 0; i < numOfCell; i++)
			Modify[i] = (mod) VModify.elementAt(i);
		numCell = numOfCell;
		return;
	}

	/* ID needs to be set in some other way */
	public ModifyRequest(String dName)
		throws IOException {
		// A null DN is reported to stderr and rejected with an IOException that carries no
		// message. ID keeps whatever LDAPRequest gives it.
		if (dName == null) {
			System.err.println("ModifyRequest: dn is not specified.");
			throw new IOException();
		}
		dn = dName;
	}

	public ModifyRequest(int msgid, String dName)
		throws IOException {
		if (dName == null) {
			System.err.println("ModifyRequest: dn is not specified.");
			throw new IOException();
		}
		ID = msgid;
		dn = dName;
	}

	/**
	 * The failure response echoes this request's ID so the client can match it to the request.
	 */
	public LDAPResponse createFailResponse(int status, 
										String matchedDN, 
										String errorMsg) {
		return new ModifyResponse(ID, status, matchedDN, errorMsg);
	}

	/**
	 * Grows Modify by copying it into an array one longer, so n additions copy O(n²) references in
	 * total. A null mvalue is allowed and later encodes as an empty SET.
	 */
	public void addMRequest(int mop, 
							String mtype, 
							String[] mvalue) 
							throws IOException {
		if (mtype == null) {
			System.err.println("ModifyRequest: type is not specified.");
			throw new IOException();
		}
		mod[] ModifyTem = new mod[numCell+1];
		for (int i = 0; i < numCell; i++)
			ModifyTem[i] = Modify[i];
		ModifyTem[numCell] = new mod(mop, mtype, mvalue);
		numCell++;
		Modify = ModifyTem;
	}

	/**
	 * Stores mvalue by reference through the mod constructor, so later changes to the caller's
	 * array show up in this request.
	 */
	public void addMRequest(int mop, 
							String mtype, 
							berval[] mvalue) 
							throws IOException {
		if (mtype == null) {
			System.err.println("ModifyRequest: type is not specified.");
			throw new IOException();
		}
		mod[] ModifyTem = new mod[numCell+1];
		for (int i = 0; i < numCell; i++)
			ModifyTem[i] = Modify[i];
		ModifyTem[numCell] = new mod(mop, mtype, mvalue);
		numCell++;
		Modify = ModifyTem;
	}

	public void changeID(int msgid)
		throws IOException {
		// bercode is rebuilt only when the ID actually changes; an equal ID leaves it as it was,
		// possibly still null.
		if (ID != msgid) {
			ID = msgid;
			bercode = constructMsg();	
		}
	}

	public void changeDN(String newDN)
		throws IOException {
		// Compares references, so a distinct String with the same text still triggers a rebuild.
		if (dn != newDN) {
			dn = newDN;
			bercode = constructMsg();
		}
	}

	/**
	 * Builds the message from the inside out, because each length prefix needs the finished bytes
	 * it encloses. Each cell's values become a SET (0x31), the SET is wrapped with the type in a
	 * SEQUENCE, and that SEQUENCE is wrapped with the op in another SEQUENCE. The cells are
	 * concatenated into a SEQUENCE, which goes with the DN under tag 0x66, and that goes with the
	 * ID in the envelope SEQUENCE.
	 */
	private byte[] constructMsg()
		throws IOException {
		byte[] ret = null;
		byte[] tBID = null;
		byte[] tBDN = null;
		tBID = ldapcdr.encodeInt(ID, true);
		tBDN = ldapcdr.encodeString(dn);
		byte[] tBmodM = null;

		ByteArrayOutputStream bosM = new ByteArrayOutputStream(126);
		DataOutputStream outM = new DataOutputStream(bosM);

		for (int i = 0; i < numCell; i++) {
			if (opmod == false) {// encode berval
				byte[] tBmod = null;
				// In this branch only, the op is ANDed with ~0x80, which clears bit 7 before
				// encoding; the string branch encodes op as it is.
				byte[] tBop = ldapcdr.encodeEnum(Modify[i].op & ~(0x80), true);
				byte[] tBtype = ldapcdr.encodeString(Modify[i].type);
				if (Modify[i].bvalue != null) {
					int len = Modify[i].bvalue.length;
					ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
					DataOutputStream out = new DataOutputStream(bos);
					for (int j = 0; j < len; j++) {
						out.writeByte(4); // OCTET STRING
						int thelen = Modify[i].bvalue[j].getLength();
						ldapcdr.encodeLen(out, thelen);
						// Copies exactly getLength bytes from getValue, matching the length just
						// written.
						for (int k = 0; k < thelen; k++)
							out.write(Modify[i].bvalue[j].getValue()[k]);
					}
					byte[] tBvalue = bos.toByteArray();
					out.close();
					bos.close();
	
					bos = new ByteArrayOutputStream(126);
					out = new DataOutputStream(bos);
					out.writeByte(49); // SET OF
					ldapcdr.encodeLen(out, tBvalue.length);
					out.write(tBvalue);
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					bos = new ByteArrayOutputStream(126);
	
					out = new DataOutputStream(bos);
					out.write(48); // SEQUENCE
					ldapcdr.encodeLen(out, tBmod.length+tBtype.length);
					out.write(tBtype);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
	
					bos = new ByteArrayOutputStream(126);

					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBop.length);
					out.write(tBop);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					outM.write(tBmod);
				} else {
					// A null bvalue is encoded as an empty SET: tag 0x31 followed by an encoded
					// length of 0.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
					DataOutputStream out = new DataOutputStream(bos);
					out.writeByte(49);
					ldapcdr.encodeLen(out, 0);
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					bos = new ByteArrayOutputStream(126);
	
					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBtype.length);
					out.write(tBtype);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
	
					bos = new ByteArrayOutputStream(126);

					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBop.length);
					out.write(tBop);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					outM.write(tBmod);
				}
			} else { // encode string
				byte[] tBmod = null;
				byte[] tBop = ldapcdr.encodeEnum(Modify[i].op, true);
				byte[] tBtype = ldapcdr.encodeString(Modify[i].type);
				// Strings go through encodeString, which supplies their own tag and length, unlike
				// the raw OCTET STRING writing in the berval branch.
				if (Modify[i].value != null) {
					int len = Modify[i].value.length;
					ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
					DataOutputStream out = new DataOutputStream(bos);
					for (int j = 0; j < len; j++) 
						out.write(ldapcdr.encodeString(Modify[i].value[j]));
					byte[] tBvalue = bos.toByteArray();
					out.close();
					bos.close();
	
					bos = new ByteArrayOutputStream(126);
					out = new DataOutputStream(bos);
					out.writeByte(49);
					ldapcdr.encodeLen(out, tBvalue.length);
					out.write(tBvalue);
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					bos = new ByteArrayOutputStream(126);
	
					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBtype.length);
					out.write(tBtype);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
	
					bos = new ByteArrayOutputStream(126);

					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBop.length);
					out.write(tBop);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					outM.write(tBmod);
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
					DataOutputStream out = new DataOutputStream(bos);
					out.writeByte(49);
					ldapcdr.encodeLen(out, 0);
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					bos = new ByteArrayOutputStream(126);
	
					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBtype.length);
					out.write(tBtype);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
	
					bos = new ByteArrayOutputStream(126);

					out = new DataOutputStream(bos);
					out.write(48);
					ldapcdr.encodeLen(out, tBmod.length+tBop.length);
					out.write(tBop);
					out.write(tBmod);
	
					tBmod = bos.toByteArray();
					out.close();
					bos.close();
					outM.write(tBmod);
				}
			}
		}
		tBmodM = bosM.toByteArray();
		outM.close();
		bosM.close();
		byte[] tBfinal = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
		DataOutputStream out = new DataOutputStream(bos);
		out.write(48);
		ldapcdr.encodeLen(out, tBmodM.length);
		out.write(tBmodM);
		tBfinal = bos.toByteArray();
		out.close();
		bos.close();
		bos = new ByteArrayOutputStream(126);

		out = new DataOutputStream(bos);
		// 0x66 equals the 102 that getType returns.
		out.write(0x66); // ModifyRequest Type Index
		ldapcdr.encodeLen(out, tBfinal.length+tBDN.length);
		out.write(tBDN);
		out.write(tBfinal);
		tBfinal = bos.toByteArray();
		out.close();
		bos.close();
		bos = new ByteArrayOutputStream(126);

		out = new DataOutputStream(bos);
		out.write(48); 
		// The outermost length covers the encoded ID plus everything built so far.
		ldapcdr.encodeLen(out, tBfinal.length+tBID.length);
		out.write(tBID);
		out.write(tBfinal);
		tBfinal = bos.toByteArray();
		out.close();
		bos.close();
		ret = tBfinal;
		return ret;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 8192, so memory grows with the bytes actually
	 * received rather than with the declared length. Example: len 20000 is read as 8192, 8192 and
	 * 3616. With len 0 the chunk is empty, the loop is skipped and an empty array is returned; a
	 * stream that ends early makes readFully throw EOFException.
	 */
	private static byte[] readValue(DataInputStream din, int len)
		throws IOException {
		if (len < 0)
			throw new IOException("ModifyRequest: invalid value length " + len);
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			din.readFully(chunk, 0, n);
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	// Inherited from LDAPRequest
	public int getType()
		throws IOException {
		return 102;
	}

	public void send(OutputStream os)
		throws IOException {
		// Requests decoded from a whole stream already hold their received bytes, so those bytes
		// are sent as they are.
		if (bercode == null) 
			bercode = constructMsg();
		os.write(bercode);		
	}

	// access function
	public String getDN()
		throws IOException {
		// dn stays null if DN decoding failed during a parse, and this accessor then throws.
		if (dn == null)
			throw new IOException("dn needs to be defined.");
		return dn;
	}

	public int getNumOfMRequest()
		throws IOException {
		return numCell;	
	}

	public int getkthOp(int k)
		throws IOException {
		// Valid indexes run from 0 to numCell - 1; anything else is reported to stderr and
		// rejected.
		if (k < 0 || k >= numCell) {
			System.err.println("ModifyRequest.getkthOp: index out of range.");
			throw new IOException();
		}
		return Modify[k].op;
	}

	public String getkthAttributeType(int k)
		throws IOException {
		if (k < 0 || k >= numCell) {
			System.err.println(
				"ModifyRequest.getkthAttributeType: index out of range.");
			throw new IOException();
		}
		return Modify[k].type;
	}

	public berval[]	getkthAttributeValue(int k)
		throws IOException {
		if (k < 0 || k >= numCell) {
			System.err.println(
				"getkthAttributeValue: index out of range.");
			throw new IOException();
		}
		// Returns the internal array itself, so a caller's changes alter this request, though not
		// bytes already in bercode.
		return Modify[k].bvalue;
	}
}
