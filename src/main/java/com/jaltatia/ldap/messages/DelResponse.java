/*
 * Represents the reply to a delete request, holding only an LDAPResult and a message ID. It can be
 * decoded from a stream, decoded from a stream whose header the caller already consumed, or built
 * from a result code, matched DN and error message. Decoding and sending go through shared static
 * helpers in LDAPResponse, so the only type-specific part is the value 107, which is used as the
 * result's first argument and returned by getType.
 */
package com.jaltatia.ldap.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class defines the Delete operation of the Communication Manager LDAP service.
 */
public class DelResponse extends LDAPResponse
{
    public DelResponse(InputStream is) throws IOException {
    //----------------------------------------------------------------------------------
        DataInputStream din = new DataInputStream(is);


        // Wraps the stream so the shared helper can parse the whole response into this object.
        LDAPResponse.constructResponseWithOnlyLDAPResult(this, din);

    } // DelResponse()
    //----------------------------------------------------------------------------------


    public DelResponse(DataInputStream din, int len, int id, int MsgType) throws IOException {
    //----------------------------------------------------------------------------------


        LDAPResponse.constructResponseWithOnlyLDAPResult(this, din, len, id, MsgType);

    } // DelResponse()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public DelResponse(int id, int ret, String dname, String eMsg){
        super();
        setID(id);
        // 107 is the same value getType returns, so the result and the response type agree.
        result = new LDAPResult(107,
                ret, dname, eMsg);
    } // DelResponse()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public int getType()
        throws IOException
    {
        return 107;
    } // getType()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public void send(OutputStream os)
        throws IOException
    {
        try {
            // An IOException during writing is printed to stderr and not rethrown, so callers of
            // send never see a write failure from this path.
            LDAPResponse.sendResponseWithOnlyLDAPResult(this, os);
        } catch (IOException e) {
            System.err.println("DelResponse: " + e.toString());
        }
    } // send()
    //----------------------------------------------------------------------------------

} // class DelResponse
