/*
 * Builds one message in an in-memory buffer as a series of null-terminated text fields, then
 * writes it to a stream behind a Length header for the buffered size. Numbers go in as their
 * decimal text, a string array as its element count followed by each element, and printToDSM
 * writes a type field of 1, the byte count, the raw bytes and a terminator. Nothing in this class
 * clears the buffer, so flush sends everything written since construction.
 */
package com.jaltatia.gwagent.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class Encoder
{
   static byte e = (byte)0;

   ByteArrayOutputStream s;

   Encoder()
   {
      s = new ByteArrayOutputStream(4096);
   }

   void print()
   {
      print(s.toByteArray());
   }

   /**
    * Debug dump: a zero byte shows as "$" and any other byte outside printable ASCII 32..126 shows
    * as "?", so the bytes of "ab" followed by a zero print as ab$.
    */
   static void print( byte [] bytes)
   {
      for( int i = 0 ; i < bytes.length ; i++ )
         if( bytes[i] == 0 )
             System.out.print( "$" );
         else
			if( bytes[i] < 32 || bytes[i] > 126 )
			{
				System.out.print( "?" );
			}
			else
			{
                char c = (char) bytes[i];
                System.out.print( c );
			}

      System.out.println("");
   }


   public void printToDSM( byte[] rawBytes )
   {

	   try
	   {
			// Print the attribute type
			print( 1 );

			// Print the length
			int len = rawBytes.length;
			// The count is the number of raw bytes, excluding the terminator written after them.
			print( len );

			// Print the value
			s.write( rawBytes );

			// print the null terminator
			s.write( 0 );
	   }catch(java.io.IOException exc)
	   {
			System.err.println("Error streaming raw bytes of the atttribute");
	   }
   }

   private void write_byte( String string)
   {
      // getBytes uses the platform default charset, so a field's size in the buffer is its encoded
      // byte count, which can exceed String.length() for non-ASCII text.
      byte[] b = string.getBytes();
      try
      {
         s.write(b);
         s.write(0);
      }catch(IOException exc)
      {
      }
   }

   void print(int i)
   {
   	  String x = String.valueOf(i);
      write_byte(x);
   }



   void print(String x)
   {
   	  // A null string becomes an empty field, which is just the terminator.
   	  if(x == null) x = new String();

      write_byte(x);
   }


   void print(String [] strings)
   {
       if( strings == null ) strings = new String[0];

       int length = strings.length;

       print(length);

      for(int i=0; i<length; i++)
         print(strings[i]);
   }


   // Throw in a number at the begin for the length

   void printBytes(String [] strings)
   {
       if( strings == null ) strings = new String[0];

       int length = strings.length;

       print(length);

      for(int i=0; i<length; i++)
      {
		  // print the length of this string
         print(strings[i].length());
         // The prefix written above is the character count, not the encoded byte count produced by
         // write_byte.
         print(strings[i]);
      }
   }


   void flush(OutputStream out) throws java.io.IOException
   {
      // The header measures only the body, not the header itself.
      Length length = new Length(s.size());
      out.write(length.getBytes());

      out.write(s.toByteArray());
      out.flush();
   }
}
