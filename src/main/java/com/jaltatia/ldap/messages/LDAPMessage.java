/*
 * Base type for LDAP protocol messages. Subclasses encode themselves through send, and the static
 * receive decodes them: it reads the outer envelope (sequence tag, total length, message ID) and
 * the operation byte, then hands the rest of the stream to the constructor of the matching
 * subclass. Each message carries its ID and a buffer for its encoded bytes, and printMsg sends
 * diagnostic output through MessagePrinter.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.ldap.util.Eobj;
import com.jaltatia.ldap.util.ldapcdr;
import com.jaltatia.ldap.util.ldapconst;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LDAPMessage implements ldapconst {
    // -----------------------------------------------------
    // The following methods are to be implemented by deriving classes
    // -----------------------------------------------------
    public abstract void send(OutputStream os) throws IOException;

    public abstract int getType() throws IOException;// type of message 

    public static LDAPMessage receive(String sid, InputStream is)
            throws IOException {

        return receive(is);

    }

    /**
     * Reads one whole message from the stream. Bytes are consumed in this order: sequence tag,
     * total length, message ID, operation byte. Each subclass constructor therefore receives the
     * stream positioned just after the operation byte, together with the already decoded length,
     * ID and type.
     */
    public static LDAPMessage receive(InputStream is) throws IOException {

        DataInputStream din = new DataInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream bou = new DataOutputStream(bos);

        Eobj dec = null;
        int total_len = -1;

        int tag = din.readByte();
        // Only the low six bits are compared. A byte of 0x30 gives 48 and passes, and so does
        // 0x70, because 112 & 63 is also 48.
        tag = tag & 63; // Strip the class bits
        if (tag != 48) {
            // Consumes bytes until a raw 48 or end of stream (read returns -1). The exception is
            // thrown in both cases, so this call never returns a message after a bad tag.
            while (tag != 48 && tag != -1) {
                tag = din.read(); //skip until a msg tag is found
            }
            throw new IOException("Expected sequence tag not found [" + tag
                    + "] skipping ...");

        } else {

            // The envelope length is decoded without an expected tag and is passed on to every
            // subclass constructor as total_len.
            total_len = ((Integer) (ldapcdr.decode(din, false, 0).getData()))
                    .intValue();

        }
        // The message ID is decoded with the sequence tag as its expected tag; a null result ends
        // decoding with a warning and a null return.
        dec = ldapcdr.decode(din, true, tag);

        if (dec == null) {
            Message.Warning("null message object");
            return null;
        }
        int ID = ((Integer) dec.getData()).intValue();
        // readByte is signed, so an operation byte of 0x80 or above arrives negative. All cases
        // handled below lie between 66 and 111.
        int MsgType = din.readByte();

        LDAPMessage mmsg = null;

        // Each operation code maps to exactly one class. Codes 101 and 100 both build a
        // SearchResponse, told apart by its boolean first argument. Any other code falls through
        // to return null, with its bytes left unread in the stream.
        switch (MsgType) {

            case 105: {
                mmsg = new AddResponse(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 104: {
                mmsg = new AddRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 74: {
                mmsg = new DelRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 107: {
                mmsg = new DelResponse(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 102: {
                mmsg = new ModifyRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 103: {
                mmsg = new ModifyResponse(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 108: {
                mmsg = new ModifyRDNRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 109: {
                mmsg = new ModifyRDNResponse(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 110: {
                mmsg = new CompareRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 111: {
                mmsg = new CompareResponse(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 96: {
                mmsg = new BindRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 97: {
                mmsg = new BindResponse(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 66: {
                mmsg = new UnbindRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 99: {
                mmsg = new SearchRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
            case 101: {
                mmsg = new SearchResponse(true, din, total_len, ID, MsgType);
                return mmsg;
            }
            case 100: {
                mmsg = new SearchResponse(false, din, total_len, ID, MsgType);
                return mmsg;
            }
            case 80: {
                mmsg = new AbandonRequest(din, total_len, ID, MsgType);
                return mmsg;
            }
        }

        return null;
    }

    // -----------------------------------------------------
    // Common varibles for all message types
    // -----------------------------------------------------

    int ID;                         /* Message ID                  */
    protected byte[] bercode = null; /* BER encoded data in this message */

    public int getID() {
        return ID;
    }

    public void setID(int newID) {
        ID = newID;
    }

    /**
     * Default for messages without a DN; LDAPResponse overrides it to return the matched DN of its
     * result.
     */
    public String getDN() throws IOException {

        throw new IOException("no DN is defined for this msg.");

    }

    public void printMsg() {

        MessagePrinter.printBegin("LDAPMessage");
        MessagePrinter.printContent("ID", ID);
        MessagePrinter.printEnd("LDAPMessage");
    }

    /**
     * Points MessagePrinter at the given stream before printing, so output goes there instead of
     * its current target.
     */
    public void printMsg(OutputStream os) {

        MessagePrinter.setOutputStream(os);
        printMsg();
    }
}
