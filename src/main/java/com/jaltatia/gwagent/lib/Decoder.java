/*
 * Reads one length-prefixed message from a stream into a string, then hands out its fields in
 * order: strings end with a NUL character, integers are decimal strings, and string arrays are a
 * count followed by that many strings. offset only moves forward, so reads must follow the field
 * order of the encoded message.
 */
package com.jaltatia.gwagent.lib;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class Decoder
{
    public void print ()
    {
        Encoder.print (input.getBytes ()) ;
    }

    /**
     * An EOF before the length is read is rethrown unchanged, while an EOF after it becomes
     * "unexpected EOF" for a truncated body.
     */
    Decoder (InputStream in) 
        throws IOException, NumberFormatException {

    byte command[];
    boolean length_done = false;

    try {
        Length l = new Length (in) ;
        length_done = true;
        int length = l.getLength () ;

        command = new byte[length];

        Length.read_bytes(in, command, length);

        input = new String (command) ;

    }
    catch (EOFException e) {
        if (length_done) 
            throw new IOException ("unexpected EOF") ;

        throw e;
    }
    }

    /**
     * Returns the text up to the next NUL and moves offset past it; for "ab" NUL "12" NUL it
     * returns "ab" and sets offset to 3. With no NUL left, indexOf gives -1 and substring throws
     * IndexOutOfBoundsException.
     */
    String readString () 
        throws IndexOutOfBoundsException
    {
        int last = input.indexOf (0, offset) ;

        String r = input.substring (offset, last) ;

        offset = last + 1 ;
        return r ;
    }

    int readInt ()
        throws NumberFormatException, IndexOutOfBoundsException
    {
        String s = readString () ;
        Integer i = new Integer (s) ;
        return i.intValue () ;
    }

    /**
     * Reads a decimal count, then returns that many characters from the current offset.
     */
    private String readByteArray ()
        throws NumberFormatException, IndexOutOfBoundsException
    {
        int length = readInt () ;
        return input.substring (offset, offset + length) ;
    }

    String[] readStringArray ()
        throws NumberFormatException, IndexOutOfBoundsException
    {
        // A count that is not a number throws NumberFormatException, and a negative one fails when
        // the array is created.
        int length = readInt () ;

        String s[] = new String[length] ;

        for (int i = 0 ; i < length ; i++) {
            s[i] = readString () ;
        }
        return s ;
    }

    private String input ;
    private int offset ;
}
