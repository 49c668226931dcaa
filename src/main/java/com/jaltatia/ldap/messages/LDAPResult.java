/*
 * Holds the outcome carried in an LDAP response: the response type byte, the result code, the
 * matched DN and the error message. It can be decoded from a stream, with or without its leading
 * type byte, or built from values and encoded with send. LDAPResponse and LDAPConnection read the
 * result code to decide between success and logged failure.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.ldapcdr;
import com.jaltatia.ldap.util.ldapconst;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LDAPResult implements ldapconst {
    int responseType;
    int resultCode = 0;
    String dn = null;
    String errorMessage = null;

    /**
     * Reads its own leading tag byte and stores it as responseType. Then it decodes a length, the
     * result code with expected tag 10, and the two strings in that order.
     */
    public LDAPResult(InputStream is) throws IOException {

        DataInputStream din = new DataInputStream(is);

        int tag = din.readByte();
        responseType = tag;

        int call_len = ((Integer) (ldapcdr.decode(din, false, 0)).getData()).intValue();
        resultCode = ((Integer) (ldapcdr.decode(din, true, 10)).getData()).intValue();

        dn = ((String) (ldapcdr.decode(din, true, tag)).getData());
        errorMessage = ((String) (ldapcdr.decode(din, true, tag)).getData());
    }

    /**
     * For a stream whose tag byte the caller has already read; MsgType supplies it, and the rest
     * is decoded as in the other constructor.
     */
    public LDAPResult(InputStream is, int MsgType) throws IOException {

        DataInputStream din = new DataInputStream(is);

        int tag = MsgType;
        responseType = tag;

        int call_len = ((Integer) (ldapcdr.decode(din, false, 0)).getData()).intValue();
        resultCode = ((Integer) (ldapcdr.decode(din, true, 10)).getData()).intValue();

        dn = ((String) (ldapcdr.decode(din, true, tag)).getData());
        errorMessage = ((String) (ldapcdr.decode(din, true, tag)).getData());
    }

    public LDAPResult(int resp, int ret, String dname, String eMsg) {
        responseType = resp;
        resultCode = ret;
        dn = dname;
        errorMessage = eMsg;
    }

    /**
     * Encodes type byte, length, and then a body made of result code, DN and message. A null dn or
     * errorMessage is written as an empty string. For a nine-byte body whose length encodes in one
     * byte, the array is 1 + 1 + 9 = 11 bytes. On an IOException the error is printed and null is
     * returned.
     */
    private byte[] constructMsg() throws IOException {
        byte[] temBA;
        byte[] tB1 = null;
        byte[] tB2 = null;
        byte[] tB3 = null;
        byte[] ret = null;
        String dname = ((dn == null) ? "" : dn);
        String eMsg = ((errorMessage == null) ? "" : errorMessage);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
        DataOutputStream out = new DataOutputStream(bos);

        try {
            tB1 = ldapcdr.encodeEnum(resultCode, true);
            tB2 = ldapcdr.encodeString(dname);
            tB3 = ldapcdr.encodeString(eMsg);
            out.write(tB1);
            out.write(tB2);
            out.write(tB3);

            temBA = bos.toByteArray();
            out.close();
            bos.close();

            int lBA = temBA.length;

            tB1 = ldapcdr.encodeLen(lBA);
            int l1 = tB1.length;
            ret = new byte[1 + l1 + lBA];

            // The cast keeps only the low eight bits of responseType.
            ret[0] = (byte) responseType;
            System.arraycopy(tB1, 0, ret, 1, l1);
            System.arraycopy(temBA, 0, ret, 1 + l1, lBA);

        } catch (IOException e) {
            System.err.println("DelRequest.constructMsg() : " + e.toString());
        }

        return ret;

    }

    /**
     * Writes the whole encoded result, type byte included, in one write call.
     */
    public void send(OutputStream os) throws IOException {
        os.write(constructMsg());
    }

    public int getResponseType() throws IOException {
        return responseType;
    }

    public int getResultCode() {
        return resultCode;
    }

    ;

    public String getMatchedDN() {
        return dn;
    }

    ;

    public String getErrorMessage() {
        return errorMessage;
    }

    ;

    public void printMsg() {

        MessagePrinter.printBegin("LDAPResult");
        MessagePrinter.printContent("responseType", responseType);
        MessagePrinter.printContent("resultCode", resultCode);
        MessagePrinter.printContent("dn", dn);
        MessagePrinter.printContent("errorMessage", errorMessage);
        MessagePrinter.printEnd("LDAPResult");

    }

    public void printMsg(OutputStream os) {

        MessagePrinter.setOutputStream(os);
        printMsg();
    }

    public String toString() {

        String theStr = "(responseType = " + responseType + "\n"
                + "resultCode = " + resultCode + "\n" + "dn = " + dn + "\n"
                + "errorMessage = " + errorMessage + ")";

        return theStr;
    }

}
