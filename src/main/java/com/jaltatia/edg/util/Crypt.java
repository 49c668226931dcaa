/*
 * Reversibly scrambles strings with a per-position shift that wraps inside the printable range,
 * followed by an XOR with the key's low byte. main is a command-line check: it runs one direction
 * and then the other, on the argument or on a file's first line, and reports whether the round
 * trip gives back the input.
 */
package com.jaltatia.edg.util;

import com.jaltatia.edg.logging.Message;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The Crypt class scrambles a string with a simple position shift and an
 * XOR against the low byte of the key (m_nKey), and reverses it.
 *
 */
public class Crypt
{
  private long     m_nKey;
  
  public Crypt(long nKey)
  {
    // Setting bit 0x80 makes the key's low byte at least 128, so the XOR byte taken from it is
    // always negative; e.g. key 5 becomes 133.
    m_nKey = (nKey | 0x80);
  }

  /**
   * A very simple encrypt function.
   *
   */
  public String encrypt(String strValue)
  {
    byte    xor = (byte)(m_nKey & 0xFF);

    char    strWork[] = strValue.toCharArray();
  
    for(int n=0, nLen = strWork.length; n<nLen; n++)
    {
     // Shift by position: the char at index n gains n+1.
     strWork[n] += (char)(n+1);
     // Values past '~' wrap to start at ' ': '~' (126) at index 0 becomes 127, and 127%126+31
     // gives 32.
     if(strWork[n]>126)
      strWork[n] = (char)((strWork[n]%126)+' '-1);
     // The negative byte sign-extends before the XOR, so for chars below 256 the result's high
     // byte is 0xFF and only the low byte carries the data.
     strWork[n] ^= xor;
    }

    return new String(strWork);
  }

  /**
   * A very simple decrypt function.
   *
   */

  public String decrypt(String strValue)
  {
    byte    xor=(byte)(m_nKey & 0xFF);
    char    buf[] = strValue.toCharArray();
    int     nLen = buf.length;

    for(int i=0; i<nLen; i++)
    {
      // Only the low byte is kept, which drops the 0xFF high byte that encrypt leaves.
      byte  b = (byte)buf[i];

      long  l = ((b^m_nKey) & 0xFF);
 
      // Undo the position shift; here the shift repeats every 32 positions.
      l -= (i % 32) + 1;
          
      // Inverse of the wrap in encrypt: 126-(32-l-1) equals l+95, so 31 goes back to 126.
      if(l < 32)
      {
        l = 126 -(32-l-1);
      }
      
      buf[i] = (char)(l & 0xFF);
    }

    return new String(buf);
  }
  
  public String oldDecrypt(String strValue)
  {
    byte    xor=(byte)(m_nKey & 0xFF);
    char    buf[] = strValue.toCharArray();
    int     nLen = buf.length;

    for(int i=0; i<nLen; i++)
    {
      byte  b = (byte)buf[i];
      buf[i] = (char)(b^xor);
      // Same steps as decrypt, but the arithmetic is done on the char itself instead of a masked
      // long.
      buf[i] -= (i % 32) + 1;
      if(buf[i] < ' ')
      {
        buf[i] = (char)(126 -(32-buf[i]-1));
      }
    }

    return new String(buf);
  }

  public static void main(String args[])
  {
    String  sData=null;
    String  sOther=null;
    Crypt   c = new Crypt(193);
    boolean bOk = false;
    boolean bDecrpyt2=false;
    
    // No arguments ends silently. Otherwise the two-char prefix picks the mode: "--" runs
    // oldDecrypt then encrypt, "-e" runs encrypt then oldDecrypt, and "-f" runs decrypt then
    // encrypt on the named file's first line.
    if (args.length<1)
      return;
  
    if(args[0].length()>=2 && args[0].charAt(0)=='-')
    {
      bOk = true;

      if(args[0].charAt(1)=='-')
      {
        sData = c.oldDecrypt(args[0].substring(2));
        sOther = c.encrypt(sData);
        // The check passes only when the second step reproduces the input text exactly.
        bDecrpyt2 = sOther.equals(args[0].substring(2));

      }
      else if(args[0].charAt(1)=='e')
      {
        sData = c.encrypt(args[0].substring(2));
        sOther = c.oldDecrypt(sData);
        bDecrpyt2 = sOther.equals(args[0].substring(2));
      }
      else if(args[0].charAt(1)=='f')
      {
        FileInputStream fs=null;
        String s = null;
        try
        {
          fs = new FileInputStream(args[0].substring(2));
          s = "";
        }
        catch(IOException ex)
        {
          Message.Exception("Exception accessing file: ",ex);
          return;
        }

        try
        {
          int nIn;
          
          // Reads one byte at a time up to the first CR, LF or end of file, so only the first line
          // is used; each byte becomes a char in 0..255.
          while( (nIn=fs.read()) != -1)
          {
            char cIn = (char)(nIn & 0xFF);
            if(cIn=='\n' || cIn == '\r')
              break;
            s=new StringBuffer().append(s).append(cIn).toString();
          }
        }
        catch(IOException ex)
        {
          System.out.println("WARNING: EOF reading line from file");
        }

        System.out.println(new StringBuffer()
                .append("Input String: ")
                .append(s)
                .append(" (from file: ")
                .append(args[0].substring(2))
                .append(")")
                .toString());

        sData = c.decrypt(s);
        sOther = c.encrypt(sData);
        bDecrpyt2 = sOther.equals(s);
      }
      else
      {
        bOk = false;
      }
    }
  
    if(!bOk)
    {
      System.out.println("Invalid arguments");
      return;
    } 
    for(int i=0; i<sData.length(); i++)
    {
      // PrintStream.write(int) writes only the low byte of each char, so output is raw bytes with
      // no charset encoding.
      System.out.write( sData.charAt(i) );
      System.out.flush();
    }
    System.out.println("");
    for(int i=0; i<sOther.length(); i++)
    {
      System.out.write( sOther.charAt(i) );
      System.out.flush();
    }

    System.out.println("");
    if(!bDecrpyt2)
      System.out.println("[*** FAILS VALIDITY CHECK ***]");
  }
  
}
