/*
 * Base for responses whose body is only an LDAPResult. The static helpers decode such a body,
 * either from the full envelope or after LDAPMessage.receive has already consumed the header, and
 * encode it back with the sequence envelope. The ID and the result are the state they share with
 * the subclasses.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.ldapcdr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class LDAPResponse extends LDAPMessage {

    LDAPResult result = null;

    /**
     * Reads the whole envelope itself: tag byte, length, message ID, then the LDAPResult. On an
     * IOException the error goes to standard error and resp keeps whatever was already set, so
     * result can remain null.
     */
    static void constructResponseWithOnlyLDAPResult(LDAPResponse resp,
            DataInputStream din) throws IOException {

        int msglen = 0;

        int tag = din.readByte();
        try {

            msglen = ((Integer) (ldapcdr.decode(din, false, 0)).getData()).intValue();
            resp.ID = ((Integer) (ldapcdr.decode(din, true, tag))
                    .getData()).intValue();
            resp.result = new LDAPResult(din);

        } catch (IOException e) {
            System.err.println("LDAPResponse: " + e.toString());
        }

    }

    /**
     * Used after LDAPMessage.receive has already read the envelope and the operation byte; the ID
     * comes in as a parameter and MsgType becomes the result's response type.
     */
    static void constructResponseWithOnlyLDAPResult(LDAPResponse resp,
            DataInputStream din, int len, int id, int MsgType) throws IOException {

        resp.ID = id;

        try {

            resp.result = new LDAPResult(din, MsgType);

        } catch (IOException e) {
            System.err.println("LDAPResponse: " + e.toString());
        }

    }

    /**
     * The result is encoded into a buffer first so its length is known before the header is
     * written. For example, a three-byte ID encoding plus a twelve-byte result gives an envelope
     * length of 15, written after the sequence byte 48.
     */
    static void sendResponseWithOnlyLDAPResult(LDAPResponse resp,
            OutputStream os) throws IOException {

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        resp.result.send(bao);
        byte[] RESULTarr = bao.toByteArray();
        os.write(48);

        byte[] IDarr = ldapcdr.encodeInt(resp.ID, true);
        ldapcdr.encodeLen(new DataOutputStream(os), IDarr.length
                + RESULTarr.length);

        os.write(IDarr);
        os.write(RESULTarr);
    }

    public final LDAPResult getLDAPResult() {
        return result;
    }

    /**
     * Returns the matched DN from the decoded result rather than a DN of the request.
     */
    public String getDN() throws IOException {

        String dd = null;

        dd = result.getMatchedDN();

        return dd;
    }

    public final void setID(int id) {
        ID = id;
    }

    public void printMsg() {

        MessagePrinter.printBegin("LDAPResponse");
        MessagePrinter.printContent("ID", ID);
        MessagePrinter.printContent("result", result.toString());
        MessagePrinter.printEnd("LDAPResponse");

    }

    public void pringMsg(OutputStream os) {

        MessagePrinter.setOutputStream(os);
        printMsg();
    }
}
