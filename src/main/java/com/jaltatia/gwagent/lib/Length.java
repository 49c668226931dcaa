/*
 * Reads and writes a fixed 10-byte length field: the decimal digits of an int, padded with NUL
 * bytes. One constructor builds the field from a number for sending, and the other fills it from a
 * stream so getLength can parse it back.
 */
package com.jaltatia.gwagent.lib;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class Length 
{

   /**
    * Loops because a single read may return fewer bytes than asked. End of stream before any byte
    * arrives gives EOFException; end of stream part way through gives a plain IOException.
    */
   static void read_bytes(InputStream in, byte b[], int length) throws IOException
   {
      int bytes_read = 0;
      while (bytes_read < length)
      {
	 int r = in.read(b, bytes_read, length-bytes_read); 
	 if (r == -1 && bytes_read == 0) throw new EOFException();
	 else if (r == -1) throw new IOException("unexpected EOF");
	 else bytes_read += r;
      }
   }

   byte b[];


   static String tail = "\0\0\0\0\0\0\0\0\0";


   Length (int leng)
   {
      // The nine NULs make the string at least ten characters, and substring then cuts it to
      // exactly ten. For example, 42 becomes "42" followed by eight NULs.
      String length = String.valueOf(leng)+tail;
      String length_term = length.substring(0,10);
      b = length_term.getBytes();
   }

   byte [] getBytes() { return b; }

   Length(InputStream in) throws IOException
   {
      b = new byte[10];
      read_bytes(in, b, 10);
   }

   int getLength() 
   { 
      String s = new String(b);
      // Parses only the digits before the first NUL terminator.
      s = s.substring(0, s.indexOf(0));
      Integer length = new Integer(s);
      return length.intValue(); 
   }

}
