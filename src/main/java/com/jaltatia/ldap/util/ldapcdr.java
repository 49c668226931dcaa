package com.jaltatia.ldap.util;

import com.jaltatia.edg.logging.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class ldapcdr implements ldapconst {
		
    /**
    *  This method converts spaces to the hex value %20.
    */ 
    public static String toURLString(String s) {
	int temC;
	StringBuffer temS = new StringBuffer();
	int lens = s.length();
			
	for(int i =0; i<lens; i++) {
	    temC = s.charAt(i);
	    //if not a space
	    if ( temC != 32 ) 
		temS.append(s.charAt(i));
	    else
		temS.append("%20");
	} //end for
	return temS.toString();
    }

    /**
    *  This method converts %XX hex escapes back to characters.
    */
    public static String fromURLString(String s) {
	int temC;
	StringBuffer temS = new StringBuffer();
	int lens = s.length();
	String ss;
	byte[] temB = new byte[2];
	int ind =0;
	while (ind < lens) {
	    temC = s.charAt(ind++);
	    if ( temC == '%' ){
		temB[0] = (byte) s.charAt(ind++);
		temB[1] = (byte) s.charAt(ind++);
		ss = new String(temB);
		temC = Integer.parseInt(ss, 16);
		temS.append((char) temC);
	    } else
		temS.append((char) temC);
	}//end while

	return temS.toString();
    }

    /**
    *  This method escapes the characters of a filter value that RFC 4515
    *  reserves (* ( ) \ NUL) as \XX.
    */
    public static String escapeFilterValue(String s) {
	StringBuffer temS = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char temC = s.charAt(i);
	    if ("*()\\\0".indexOf(temC) >= 0)
		temS.append('\\').append(Integer.toHexString(temC + 0x100).substring(1));
	    else
		temS.append(temC);
	}
	return temS.toString();
    }

    /**
    *  This method converts the \XX escapes of a filter value, and the older
    *  \c form, back to characters.
    */
    public static String unescapeFilterValue(String s) {
	StringBuffer temS = new StringBuffer();
	int lens = s.length();
	for (int i = 0; i < lens; i++) {
	    char temC = s.charAt(i);
	    if (temC == '\\' && i + 2 < lens && Character.digit(s.charAt(i+1), 16) >= 0
		&& Character.digit(s.charAt(i+2), 16) >= 0) {
		temC = (char) Integer.parseInt(s.substring(i+1, i+3), 16);
		i += 2;
	    } else if (temC == '\\' && i + 1 < lens)
		temC = s.charAt(++i);
	    temS.append(temC);
	}
	return temS.toString();
    }
	
    /**
     *   This method encodes a boolean value. 
     *
     * @param value A boolean value to be encoded
     * @param enc Flag indicating whether we want to encode the tag and length
     *     For example:  BOOLTAG,LEN,00
     * @return byte array containing encoded boolean
     * @exception IOException Thrown if we get an error while writing to the stream
     *
     */
    public static byte[] encodeBoolean (boolean value, boolean enc) throws IOException {
	byte[] temB = null;
   
	try {
	    if (value)
		temB = encodeInt(1, enc, 1); // boolean tag
	    else
		temB = encodeInt(0, enc, 1); // boolean tag
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encode boolean" + e);
	}
		
	return temB;
    }
	
    /**
     *   This method encodes an enum value. 
     *
     * @param value A int value (representing A enum) to be encoded
     * @param enc Flag indicating whether we want to encode the tag and length
     *     For example:  ENUMTAG,LEN,VALUE
     * @return byte array containing encoded enum
     * @exception IOException Thrown if we get an error while writing to the stream
     *
     */
    public static byte[] encodeEnum(int value, boolean enc) throws IOException {
	ByteArrayOutputStream bos = new ByteArrayOutputStream( 1 +  (1 + 1024) );
	DataOutputStream out = new DataOutputStream(bos);
	byte[] temB = null;
		
	try {
	    if (enc) {
		out.writeByte(10); // enumerated tag
				
		if (value<128) {
		    out.writeByte(1);
		    out.writeByte( (byte) value);
		} else {
		    out.writeByte(2);
		    ldapcdr.putNumberBytes(out, (long) value, 2);
		}
		
	    } else {	
		out.writeByte(value);
	    }
	    temB = bos.toByteArray();
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encode enum" + e);
	} 
		
	return temB;	
    }
   
      public static int calc_lenlen(int len) throws IOException {
 	 // Get the length of the length: number of bytes to encode it
 	 if(len <= 0x7f) 
 	     return 1;
 	 else if (len <= 0xff)
 	     return 2;
 	 else if (len <= 0xffff)
 	     return 3;
 	 else if (len <= 0xffffff)
 	     return 4;
 	 else
 	     return 5;
      } // calc_lenlen

    public static void encodeLen( DataOutputStream out, int len ) throws IOException {
 	// write ENCODED length of data to DataOutputStream
 	// Note that the length takes just one byte when it represents
 	// a length up to 0x7f !

 	try {
 	    if (len < 128) 
 		out.writeByte((byte)len);
 	    else {
 		int lenlen = calc_lenlen(len);
 		int lenlenM = lenlen | 0x80;
 		out.writeByte(lenlenM); // 0x8n for n bytes length
 		ldapcdr.putNumberBytes(out, len, lenlen);
 	    }
 	} catch (IOException e) {
 	    Message.Error("Error in writing outputstream during encode length(out, len): " + e);
 	}
     }

    /**
     *   This method encodes a length data into byte array
     *       length: 1 byte if length <128
     *      first byte: number of bytes
     *  length: bytes where length is encoded 
     *
     * @return byte array containing encoded length
     * 
     */ 
    public static byte[] encodeLen (int len) throws IOException {
 	byte[] temB = null;
 	ByteArrayOutputStream bos = new ByteArrayOutputStream(1 + ( 1 + 1024));
 	DataOutputStream out = new DataOutputStream(bos);
 	
 	try {
 	    if (len < 128)
 		out.writeByte((byte) len);
 	    else {
 		int lenlen = calc_lenlen(len);

 		int lenlenM = lenlen | 0x80;
 		out.writeByte(lenlenM);
 		
 		ldapcdr.putNumberBytes(out, (long) len, lenlen);
 	    }
 	    temB = bos.toByteArray();
 	} catch (IOException e) {
 	    Message.Error("Error in writing outputstream during encode length(len): " + e);
 	}
	
 	out.close();
 	bos.close();
	
 	return temB;
    }
		
    public static void encodeIntCon(DataOutputStream out, int value, boolean enc) throws IOException  {
 	int len;
 	boolean sign = value < 0;
 	int mask;
	
 	for (len = 3 ; len > 0 ; len--) {
 	    mask = 0xFF << (len*8); 
 	    if (sign) {
 		if ((value & mask) != mask)
 		    break;
 	    } else if ((value & mask) != 0)
 		break;
 	} 
 	mask = 0x80 << (len*8);
 	if( ((value & mask ) != 0 && !sign) || (sign && (value & mask)==0) )
 	    len++;
 	len++;
	
 	try {
 	    if (enc)  encodeLen(out, len);
 	} catch (IOException e) {
 	    Message.Error("Error in writing outputstream during encodeIntCon: " + e);
 	}

 	ldapcdr.putNumberBytes( out, (long)value, len);
    }
   
    /**
     *   This method writes an encoded int to the output stream
     *
     * @param out Stream the encoded value is written to
     * @param value An int value to be encoded
     * @param enc Flag indicating whether we want to encode the tag and length
     *     For example:  INTTAG, LEN, CON 
     * @exception IOException Thrown if we get an error while writing to output stream
     *
     */
    public static void encodeInt(DataOutputStream out, int value, boolean enc) throws IOException  {
	try {
	    if (enc) {
		out.writeByte(2); // int tag
		encodeIntCon(out, value, true);
	    } else
		encodeIntCon(out, value, false);
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encodeInt(out, val, enc): " + e);
	} 
    }
   
    public static byte[] encodeInt(int value, boolean enc) throws IOException  {
 	byte[] temB = null;
 	ByteArrayOutputStream bos = new ByteArrayOutputStream( 1 +  (1 + 1024) );
 	DataOutputStream out = new DataOutputStream(bos);

 	try {
 	    if (enc) {
 		out.writeByte(2); // int tag
 		encodeIntCon(out, value, true);
 	    } else
 		encodeIntCon(out, value, false);
 	    temB = bos.toByteArray();
 	} catch (IOException e) {
 	    Message.Error("error in writing outputstream during encodeInt(val, enc): " + e);
 	} 

 	out.close();
 	bos.close();
 	return temB;
    }

    public static byte[] encodeInt(int value, boolean enc, int tag) throws IOException  {
	byte[] temB = null;
	ByteArrayOutputStream bos = new ByteArrayOutputStream( 1 +  (1 + 1024) );
	DataOutputStream out = new DataOutputStream(bos);

	try {
	    if (enc) {
		out.writeByte(tag); // int tag
		encodeIntCon(out, value, true);
	    } else
		encodeIntCon(out, value, false);
	    temB = bos.toByteArray();
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encodeInt(val, enc, tag): " + e);
	} 
	out.close();
	bos.close();

	return temB;
    }
	
		
    /**
     *  Encode a string value to byte array:
     *      1. STRTAG
     *      2. length
     *  3. bytes
     * 
     * @param value A string value to be encoded
     * @return byte array containing encoded value
     *
     */ 
    public static byte[] encodeString(String value) throws IOException {
 	byte[] temB = null;
 	ByteArrayOutputStream bos = new ByteArrayOutputStream(1 + (1 + 1024));
 	DataOutputStream out = new DataOutputStream(bos);
	
 	try {
 	    out.writeByte(4); // octet string tag
 	    encodeLen(out,value.length());
 	    out.write(value.getBytes(), 0, value.length());
 	    temB = bos.toByteArray();
 	} catch (IOException e) {
 	    Message.Error("Error in writing outputstream during encodeString(value): " + e);
 	} 
	
 	out.close();
 	bos.close();
    
 	return temB;
    }

    /**
     *  Encode a string value to byte array:
     *  1. given tag
     *  2. length
     *  3. bytes
     * 
     * @param value A string value to be encoded
     * @param tag Tag written in front of the value
     * @return byte array containing encoded value
     *
     */ 
    public static byte[] encodeString(String value, int tag) throws IOException {
	byte[] temB = null;
	ByteArrayOutputStream bos = new ByteArrayOutputStream(1 + ( 1 + 1024) );
	DataOutputStream out = new DataOutputStream(bos);
	
	try {
	    out.writeByte(tag);
	    encodeLen(out,value.length());
	    out.write(value.getBytes(), 0, value.length()); 
	    temB = bos.toByteArray();
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encodeString(value, tag): " + e);
	} 
	
	out.close();
	bos.close();

	return bos.toByteArray();
    }

    /**
     *  encode null
     * 
     */ 
    public static byte[] encodeNull() throws IOException {
	byte[] temB = null;
	ByteArrayOutputStream bos = new ByteArrayOutputStream(1 + (1 + 1024));
	DataOutputStream out = new DataOutputStream(bos);
	
	try {
	    out.writeByte(5); //null tag
	    encodeLen(out,0);
	    temB = bos.toByteArray();
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encodeString(value): " + e);
	} 
	
	out.close();
	bos.close();
    
	return temB;
    }
   
    /**
     *    This method tokenizes a filter and passes each component 
     *    to its corresponding method 
     * 
     *
     * @param val Filter to be encoded
     * @return byte array containing encoded Filter
     *
     */ 
    public static byte[] encodeFilter(String val) throws IOException {	
	int parens=0;
	int balance=0;
	byte[] temB = null;
			
	int tokenType;

	int index = 0;
	StringReader fread =  new StringReader(val);
	StreamTokenizer token = new StreamTokenizer( fread );
	token.ordinaryChars('-', '9');	// an OID is a word, and '/' starts no comment
	token.wordChars('-', '9');
	token.wordChars(';', ';');	// attribute options
	token.ordinaryChar('\'');	// quotes start no string
	token.ordinaryChar('"');
	
	ByteArrayOutputStream bos = new ByteArrayOutputStream(1 + ( 1 + 1024) );
	DataOutputStream out = new DataOutputStream(bos);
	
	try {
				
	loop:
	    while ((tokenType = token.nextToken()) != StreamTokenizer.TT_EOF) {
					
		switch (tokenType) {
						
		case StreamTokenizer.TT_WORD:
		case StreamTokenizer.TT_NUMBER:
		default:
		    token.pushBack();

		    try {
		    index = encodeSimpleFilter(out, token,val, balance);
		    } catch (IOException e) {
			Message.Error("encodeSimpleFilter!" + e);
		    }
		    val = val.substring(index);
		    break;
							

		case '(':
		    parens++;
		    tokenType = token.nextToken();
		    switch (tokenType) {
							
		    case '&':
			try{  val = val.substring(encodeComplexFilter(out, token, val, 160 )); // and
			} catch (IOException e){
			    Message.Error("Trouble in encodeComplexFilter: " +e);
			}
		        continue loop;
								
		    case '|':  
			try {
			    val = val.substring(encodeComplexFilter(out,token, val, 161 )); // or
			    } catch (IOException e) {
				Message.Error("trouble in encodeComplexFilter:" + e);
			    }
			continue loop;
							
		    case '!':    
			try {
				val = val.substring(encodeComplexFilter(out, token, val, 162)); // not
			    } catch (IOException e) {
				Message.Error("trouble in encodeComplexFilter:" + e);
			    } 
			continue loop;
								
		    default:
			balance=1;
			token.pushBack();
			try {
			    index = encodeSimpleFilter(out, token, val, balance);
			} catch (IOException e) {
			    Message.Error("encodeSimpleFilter!");
			}
			val = val.substring(index);
			break;
		    }
		    break;
							
		case ')':
		    continue loop;	
		}
	    } //end while		
			
	
	    temB = bos.toByteArray();
	} catch (IOException e) {
	    Message.Error("Error in writing outputstream during encodeFilter(val): " + e);
	} 
	
	out.close();
	bos.close();

	return  temB;
 
    } //end encodeFilter(String val)
	
    public static int encodeSimpleFilter(DataOutputStream out, StreamTokenizer token, String invalue, int balance) throws IOException {
	byte[] tB = null;
	byte[] tB2 = null;

	String name=null;
	String value=null;
	String temStr=null;

	int charassumed = balance;

	int tokenType;
	int ftype = -1;

	if ((tokenType = token.nextToken()) != StreamTokenizer.TT_WORD) {
	    Message.Error("Syntax error, expected StreamTokenizer.TT_WORD");
	    throw new IOException();
	}
	name = token.sval;
	charassumed+= name.length();

	while ((tokenType = token.nextToken()) != '=') {

	    switch (tokenType) {

	    case '<':
		ftype = 166; // less or equal
		charassumed++;
		break;

	    case '>':
		ftype = 165; // greater or equal
		charassumed++;
		break;

	    case '~':
		ftype = 168; // approximate match
		charassumed++;
		break;
	    }
				
	}
	charassumed++;
			
	String value2 = invalue.substring(charassumed);

	int bal;

	// Cut the value at the parenthesis closing this filter
	if (balance != 0) {
	    bal = balance;
	    boolean esc = false;
	    for (int i = 0; i < value2.length(); i++) {
		char tempC = value2.charAt(i);

		switch (tempC) {
		case '(':
		    if (!esc)
			bal++;
		    esc = false;
		    break;
		case ')':
		    if (!esc)
			bal--;
		    esc = false;
		    break;
		case '\\':
		    esc = true;
		    break;
		default:
		    esc = false;
		    break;
		}

		if (bal == 0)
		    value2 = value2.substring(0, i+1);
	    }
	}

	boolean terminator;

	terminator = false;
        if (balance != 0)
	    terminator = true;

	bal = balance;
	boolean esc = false;

	// Skip the tokens of the value
	loop:
	while ( (tokenType = token.nextToken()) != StreamTokenizer.TT_EOF) {

	    switch (tokenType) {

	    case '(':
		if (!esc)
		    bal++;
		esc = false;
		break;
	    case ')':
		if (!esc)
		    bal--;
		esc = false;
		break;
	    case '\\':
		esc = true;
		break;
	    default:
		esc = false;
		break;
	    }

		
	    if ((bal == 0) && terminator) {
		break loop;
	    }
	}


	value = value2;
	if (value == null) {
	    Message.Error("Filter unspecified!");
	    throw new IOException();
	}
	charassumed+= value.length();
	value = value.substring(0, value.length() - balance);

	if (ftype == -1) {
					
	    int star_ind = -1;
	    int index=0;
	    while (index < value.length()) {
		if (value.charAt(index) == '*') {
		    star_ind = index;
		    break;
		}
		else if ((value.charAt(index) == '\\') && (value.charAt(index+1) == '*'))
		    index+=2;
		else
		    index++;
	    }

	    if (star_ind == -1)
		ftype = 163; // equality match
	    else if ( (star_ind == 0) && (value.length() == 1) )
		ftype = 135; // present
	    else
		ftype = 164; // substrings
				
	}
		

	try {
	    if (ftype == 135) {
		tB = ldapcdr.encodeString(name, ftype);
		out.write( tB);
	    }
	    else if (ftype == 164) {

		tB = ldapcdr.encodeSubString(name, value);
		out.write( tB);
	    }
	    else {
		tB = encodeString(name);
		tB2 = encodeString(unescapeFilterValue(value));
					
		int len1 = tB.length + tB2.length;
					
		out.write( (byte) ftype);
		encodeLen(out, len1);
		out.write(tB); out.write(tB2);
	    }

	} catch (IOException e) {
	    Message.Error("error in writing outputstream during encodeSimpleFilter:" + e);
	} 
		
	return charassumed;
    }
    

    public static int encodeSimpleFilter(DataOutputStream out, StreamTokenizer token, int balance) throws IOException {
		byte[] tB = null;
		byte[] tB2 = null;

		String name=null;
		String value=null;
		String temStr=null;

		int charassumed = balance;

		int tokenType;
		int ftype = -1;

		if ((tokenType = token.nextToken()) != StreamTokenizer.TT_WORD) {
			Message.Error("Syntax error in encodeSimpleFilter: expected StreamTokenizer.TT_WORD, but found " + token);
			throw new IOException();
		}
		name = token.sval;
		charassumed+= name.length();

		while ((tokenType = token.nextToken()) != '=') {
			
			switch (tokenType) {
				
                    case '<':
                          ftype = 166; // less or equal
                          charassumed++;
                          break;
				
                    case '>':
                          ftype = 165; // greater or equal
                          charassumed++;
                          break;
				
                    case '~':
                          ftype = 168; // approximate match
                          charassumed++;
                          break;
			}
				
		}
		charassumed++;

		boolean terminator = false;
		if (balance != 0)
			terminator = true;

		while ( (tokenType = token.nextToken()) != StreamTokenizer.TT_EOF) {

			switch (tokenType) {
					case '(':

						balance++;
						charassumed++;
						break;
					case ')':

						balance--;
						charassumed++;
						break;
					case StreamTokenizer.TT_WORD:
						if (value == null) 
							value = token.sval;
						else if (value.charAt(value.length() - 1) == '*')
							value = value + token.sval;
						else
							value = value + " " + token.sval;
						break;
					case StreamTokenizer.TT_NUMBER:
						if (value == null)
							value = new Integer((int) token.nval).toString();
						else if (value.charAt(value.length() - 1) == '*')
							value = value + new Integer((int) token.nval).toString();
						else
							value = value + " " + new Integer((int) token.nval).toString();
						break;
					default:
						char[] ttt = {(char) tokenType};
						if (value == null)
							value = new String(ttt);
						else
							value = value.concat(new String(ttt));
			}
				
			if ((balance == 0) && terminator)
				break;
		}

		if (value == null) {
			Message.Error("Filter unspecified!");
			throw new IOException();
		}
		charassumed+= value.length();

		if (ftype == -1) {
					
                    int star_ind = value.indexOf('*');
                    if (star_ind == -1)
                          ftype = 163; // equality match
                    else if ( (star_ind == 0) && (value.length() == 1) )
                          ftype = 135; // present
                    else
                          ftype = 164; // substrings
				
		}
		

		try {
                    if (ftype == 135) {
				tB = ldapcdr.encodeString(name, ftype);
                out.write( tB);
                    }
                    else if (ftype == 164) {

				tB = ldapcdr.encodeSubString(name, value);
                out.write( tB);
                    }
                    else {
                tB = encodeString(name);
                tB2 = encodeString(value);
					
                int len1 = tB.length + tB2.length;
					
                out.write( (byte) ftype);
                encodeLen(out, len1);
                out.write(tB); out.write(tB2);
                    }

		} catch (IOException e) {
			Message.Error("error in writing outputstream during encodeSimpleFilter:" + e);
		} 
		
		return charassumed;
    }


    // returns the length of the complex filter at the start of val
    public static int encodeComplexFilter(DataOutputStream out, StreamTokenizer token, String val, int tag) throws IOException {
    byte[] temB = null;
		
    String temS = null;
    int balance = 1;
    boolean esc = false;

    temS = val.substring(2);

    if (temS == null)
        throw new IOException();

    esc = false;
    int i;
    for (i = 0; i < temS.length(); i++) {
        if (temS.charAt(i) == '(') {
    		if (!esc)
                balance++;
            esc = false;
        }
        else if (temS.charAt(i) == ')') {
            if (!esc)
                balance--;
            esc = false;
        }
        else if (temS.charAt(i) == '\\') {
            esc = true;
        }
        else {
            esc = false;
        }

        if (balance == 0)
            break;
    }

    try {
        temS = temS.substring(0, i);
        temB = encodeFilter(temS);       
        out.write( (byte) tag);
        encodeLen(out, temB.length);
        out.write(temB);        
    }  catch (IOException e) {
        Message.Error("error in writing outputstream during encodeComplexFilter:" +e);
    } 

	// Skip the tokens of the nested filters
	int tokenType;
	balance=1;
	esc = false;

	while (balance != 0 && (tokenType = token.nextToken()) != StreamTokenizer.TT_EOF) {
			
	    if (tokenType == '(') {
                 if (!esc)
                     balance++;
             }
                 else if (tokenType == ')') {
                     if (!esc)
                    balance--;
             } else if (tokenType == '\\') {
                 esc = true;
              } else  {
                 esc = false;
              }

	}
	return i + 3; // "(", the operator, the nested filters and ")"
	}
		
	
    /**
     *  Encode a Substring, for example 'm*me*'
     *    The result holds:
     *      substrings filter tag
     *         len of below
     *      octet string
     *          type
     *      SEQUENCE of initial, any and final parts
     * 
     * @param type Attribute type
     * @param val Substring value to be encoded
     * @return byte array containing encoded value
     *
     */ 
    public static byte[] encodeSubString(String type,String val) throws IOException {
	byte[] tB = null;
	byte[] tB2 = null;
	byte[] tB3 = null;
	byte[] temtB2 = null;
    	
	String sub1 = null;
	String sub2 = val;
	boolean gotstar = false;
	ByteArrayOutputStream bos= new ByteArrayOutputStream(126);
 	DataOutputStream out= new DataOutputStream(bos);
	    
	while ((sub2!= null) && (sub2.length() != 0)) {
		    // Find the first occurance of an unescaped '*'.
		int ix = -1;
		int index = 0;
		while (index < sub2.length()) {
		    if (sub2.charAt(index) == '*') {
			ix = index;
			break;
		    }
		    else if ((sub2.charAt(index) == '\\') && (sub2.charAt(index+1) == '*'))
			index+=2;
		    else
			index++;
		}
		    
		    
		int ftype;
		if (ix == 0) {
			sub1 = null;
		}
		else if (ix == -1)
			sub1 = sub2;
		else
			sub1 = sub2.substring(0, ix);
		    
		if (gotstar == false)
			ftype = 128; // initial
		else if (ix == -1) {
			ftype = 130; // final
			sub2 = null;
		}
		else
			ftype = 129; // any
		    
 		if (sub1 != null)
		    out.write(encodeString(unescapeFilterValue(sub1), ftype));
				
		gotstar = true;

		if (sub2 != null)
				sub2 = sub2.substring(ix + 1);
   
	    }
			
		tB2 = bos.toByteArray();
		tB = encodeString(type);
		out.close();
		bos.close();
	    

		//Start from scratch

		bos= new ByteArrayOutputStream(126);
		out= new DataOutputStream(bos);
		out.write(48); // sequence tag
		encodeLen(out, tB2.length);
		out.write(tB2);
		
                temtB2=bos.toByteArray();
		out.close();
		bos.close();
		bos= new ByteArrayOutputStream(126);
		out= new DataOutputStream(bos);
		out.write( (byte) 164); // substrings filter tag
		encodeLen(out, tB.length + temtB2.length);
		out.write(tB); out.write(temtB2);

		tB3 = bos.toByteArray();
		
	 return tB3;
	    
    } // end encodeSubString
	
    /**
     * Returns the number of bytes needed to hold the tag
     */ 
    public static int calc_taglen(int tag) {
	int i;
	int mask;
	for (i = 3; i > 0 ; i--) {
	    mask = 0xFF << (i*8);
	    if( (tag&mask) != 0)
		break;
	}
	return (i+1);
    }

    public static Eobj decode (DataInputStream in, boolean encapsulated, int tag) throws IOException {

    	int  bytes_used = 0;
	Eobj dec = null;
	int tagBefore = tag;
	if (encapsulated) {
	    // Read the tag if we asked for this
	    try {
		tag = in.readByte();	    
		tag &= 0x3f;
		bytes_used++;
	    } catch (EOFException e) {
		Message.Error("EOF Exception getting tag byte: " + e);
		throw new IOException("eof");
	    }
	}
	int len;
	int total_len;
	int len_len;

	switch (tag) {
	case 0: // length
	    byte temBlen=0;

	    len_len = 0;
	    total_len = 0;
	    try {
		temBlen = in.readByte();
	    } catch (EOFException ee) {
		Message.Error("EOF Exception decoding LBER_LENGTH: " + ee);
		throw new IOException("eof");
	    } catch (IOException e) {
		Message.Error("Error in reading inputstream during getting lenlen" + e);
	    }

	    bytes_used++;

	    if ((temBlen & 0x80) == 0) {
		// The value of the length will be on that byte
		total_len = temBlen;
	    } else {
		// temBlen has now the number of bytes holding the length
		len_len = temBlen & 0x7f;

		try {  
		    total_len = (int) ldapcdr.getNumberBytes( in, len_len);
		} catch (IOException e) {
		    Message.Error("error in reading inputstream during getting length" + e);
		}
		bytes_used+=len_len;
	    }

	    dec =  new Eobj(new Integer(total_len), bytes_used);

	    if (dec == null) {
		Message.Error("null encountered processing LBER_LENGTH");
		throw new IOException();
	    }
	    return dec;
	case 1: // boolean
	  
	    int temInt=0;
	    boolean temBl;
	    try {
		total_len = in.readByte(); // Skip length
		temInt =  in.readByte();
	    } catch (IOException e) {
		Message.Error("Error in reading inputstream during getting boolean value" + e);
	    }

	    temBl = !(temInt==0);
	    dec =  new Eobj(new Boolean(temBl), bytes_used + 1);

	    if (dec == null) {
		throw new IOException();
	    }
	    return dec;

	case 2: // integer
	    int temI=0;
	    len=0;
	    try {
		len = (int) in.readByte();
		bytes_used++;
		temI = (int)ldapcdr.getNumberBytes(in, len);
	    } catch (IOException e) {
		Message.Error("error in reading inputstream during getting int value" + e);
	    }
	    
	    dec= new Eobj(new Integer(temI),  (bytes_used + len));
	    
	    if (dec == null) {
		throw new IOException();
	    }
	    return dec;

	case 4: // octet string
	    byte[] temBA = null;
	    String temS;
            int lenlen=0;
	    try {
		byte temB = in.readByte();
		bytes_used++;

		if ((temB & 0x80) == 0) {
			len = temB;
		}
                else {
			lenlen = temB & 0x7f;
			long longLen = ldapcdr.getNumberBytes( in, lenlen);
			if (longLen < 0 || longLen > Integer.MAX_VALUE)
				throw new IOException("invalid octetstring length " + longLen);
			len = (int) longLen;
			bytes_used += lenlen;
		}

		temBA = readBytes(in, len);
		bytes_used+=len;
	    } catch (IOException e) {
		Message.Error("error in reading inputstream during getting octetstring value" + e);
	    }

	    if (temBA == null) {
		throw new IOException();
	    }
	    temS = new String(temBA);
	    dec = new Eobj(new String(temS), bytes_used);
	    if (dec == null) {
		throw new IOException();
	    }
	    return dec;

	case 10: // enumerated
	    int temE = 0;
	    try {
		len = in.readByte();
		if (len>1) 
		    Message.Error("enumerat is out of range");
		temE =(int) in.readByte();
	    } catch (IOException e) {
		Message.Error("error in reading inputstream during getting enumerated value:" + e);
	    }
	    dec =  new Eobj(new Integer(temE),  bytes_used + 2);
		
	    if (dec == null) {
		throw new IOException();
	    }
	    return dec;

	case 5: // null
	    in.readByte(); // skip 0 length
	    bytes_used++;

	    dec = new Eobj(null, bytes_used);
	    if (dec == null) {
		Message.Error("NULL encountered processing LBER_NULL");
		throw new IOException();
	    }
	    return dec;
		
	default:
	    Message.Warning("Received unknown tag " +tag+ "(" +
                                 (char) tag + ") while decoding");
		return null;
	}


    }


    private static byte[] readBytes( DataInputStream in, int len) throws IOException {
	if (len < 0)
	    throw new IOException("invalid length " + len);
	int chunk = Math.min(len, 4096);
	ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk);
	byte[] buf = new byte[chunk];
	int remaining = len;
	while (remaining > 0) {
	    int n = in.read(buf, 0, Math.min(remaining, buf.length));
	    if (n < 0)
		throw new EOFException();
	    bos.write(buf, 0, n);
	    remaining -= n;
	}
	return bos.toByteArray();
    }

    private static long getNumberBytes( DataInputStream in, int size) throws IOException {
	long sum= 0;
	for( int i=0; i < size; i++) {
	    sum<<= 8;
	    long j = in.readByte(); 
	    if( j < 0 ) j += 256;
	    sum|= j;  
	}
	return sum;
    }
	
    public static void putNumberBytes( DataOutputStream out,
				       long value, int size)
	throws IOException {
	byte buf[] = new byte[size];
	int i;
	for( i=0; i < size; i++) {
	    buf[size-1-i] = (byte) (value&0xffL);
	    value= value >>>8;
	}
	out.write( buf, 0, size);
    }
}
