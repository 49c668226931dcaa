/*
 * Represents a delete request that carries one DN and a message ID. It can be built from raw
 * bytes, from a stream already read past its header, or from values, and it can be written back
 * out. Parsing from an InputStream keeps the raw bytes in the inherited bercode, so send writes
 * the received bytes back unchanged. Otherwise send encodes the message through constructMsg on
 * first use and caches the result. changeID re-encodes whenever the ID actually changes, which
 * keeps the cached bytes in step with ID.
 */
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
 * This class defines the Delete operation of the Communication Manager LDAP service.
 */
public class DelRequest
    extends LDAPRequest
    implements ResponseRequired {

    /**
     * Stays null until a constructor sets it; constructMsg and getDN throw IOException while it is
     * null.
     */
    private String dn = null;


    //----------------------------------------------------------------------------------
    public DelRequest( InputStream theInputStream ) throws IOException {

        DataInputStream   dis = new DataInputStream( theInputStream );
        DataOutputStream bos = null;
        ByteArrayOutputStream baos = null;

        int tag;
        tag = 0;

        baos = new ByteArrayOutputStream();
        bos = new DataOutputStream( baos );

        // read the whole message up to the end of the stream
        try {
            // Copies the stream one byte at a time until EOFException, so this constructor blocks
            // until the sender ends the stream and then consumes it completely.
            while ( true ) {
                tag = dis.readByte();
                bos.write( tag );
            }
        } catch ( EOFException e ) {
            // The full raw message becomes the cached encoding, so send later writes these exact
            // bytes unless changeID replaces them.
            bercode = baos.toByteArray();
            bos.close();
            baos.close();

            // Parsing restarts on an in-memory copy because the original stream has already been
            // drained.
            dis = new DataInputStream( new ByteArrayInputStream( bercode ) );
        }

        tag = dis.readByte();

        int len = ( (Integer)(ldapcdr.decode(dis, false, 0)).getData() ).intValue();

        // Decodes the message ID, passing the outer tag just read; the cast fails with
        // ClassCastException if decode returns anything but an Integer.
        Eobj e1 = ldapcdr.decode( dis, true, tag );

        this.ID = (Integer)e1.getData();

        // Consumes the single tag byte in front of the DN before the DN itself is decoded.
        tag = dis.readByte();

        e1 = ldapcdr.decode(dis, false, 4);

        dn = (String)e1.getData();
    } // DelRequest()
    //----------------------------------------------------------------------------------


    public DelRequest( DataInputStream dis, int len, int id, int type ) throws IOException {

        // The caller has already read the header and message ID, so only the DN is decoded from
        // dis; bercode is left unset and send builds it when needed.
        this.ID = id;
        int tag = type;

        Eobj e1 = ldapcdr.decode( dis, false, 4 );

        dn = (String)e1.getData();
    } // DelRequest()


    //----------------------------------------------------------------------------------
    public DelRequest( String dName ) {
        // ID is not assigned here, so the encoding uses whatever the inherited field holds unless
        // changeID sets it.
        this.dn = dName;
    } // DelRequest()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public DelRequest( int msgid, String dName ) {
        this.ID = msgid;
        this.dn = dName;
    } // DelRequest()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public LDAPResponse createFailResponse(int code, String theMatchedDN, String eMsg) {

        // Reuses this request's ID so the failure response can be matched to the request.
        return new DelResponse( this.ID, code, theMatchedDN, eMsg);
    } // createFailResponse()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public void changeID( int theNewID ) throws IOException {

        // An unchanged ID keeps the cached bytes; a changed ID replaces any cached bytes,
        // including raw bytes read off the wire, with a fresh encoding.
        if ( this.ID != theNewID ) {
            this.ID = theNewID;
            bercode = this.constructMsg();
        }

    } // changeID()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    private byte[] constructMsg() throws IOException {

        byte[] tB1 = null;
        byte[] tB2 = null;
        byte[] ret = null;
        String dname = "";

        // A null DN cannot be encoded, so encoding fails with IOException instead of producing a
        // partial message.
        if (dn == null) {
            System.err.println("DelRequest.constructMsg: dn undefined." );
            throw new IOException();
        }
        else {
            dname = this.dn;
        }

        tB2 = ldapcdr.encodeString( dname, 74 );
        byte[] temBA = tB2;

        // 126 is only the starting buffer size; the stream grows for longer DNs.
        ByteArrayOutputStream bos = new ByteArrayOutputStream( 126 );
        DataOutputStream   out = new DataOutputStream( bos );

        out.writeByte( 48 );

        tB1 = ldapcdr.encodeInt( this.ID, true );

        // The length covers the encoded ID plus the encoded DN; for example, if encodeInt yields 3
        // bytes and encodeString yields 12, encodeLen writes 15.
        ldapcdr.encodeLen( out, tB1.length + temBA.length);

        out.write( tB1 );
        out.write( temBA );

        ret =  bos.toByteArray();

        out.close ();
        bos.close ();

        return ret;

    } // constructMsg()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public int getType() throws IOException {

        // Matches the tag that constructMsg passes to encodeString for the DN.
        return 74;
    } // getType()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public void send( OutputStream theOutputStream ) throws IOException {

        // Encodes once and reuses the cached bytes on later sends.
        if ( bercode == null ) {
            bercode = this.constructMsg();
        }

        theOutputStream.write( bercode );
    } // send()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public String getDN() throws IOException {

        if ( this.dn == null ) {
            System.err.println("DelRequest.getDN: dn not defined." );
            throw new IOException("dn needs to be defined.");
        }

        return this.dn;
    } // getDN()
    //----------------------------------------------------------------------------------

} // class DelRequest
