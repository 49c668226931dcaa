/*
 * Normalizes distinguished names and attribute values into a comparable form. dn_normalize runs a
 * per-character state machine over the B4TYPE to B4SEPARATOR constants. It uppercases attribute
 * types, drops spaces around types, '=' and separators, and removes escapes that are not needed.
 * It also rewrites ',' and ';' after unquoted values as ','. value_normalize chooses its path from
 * the SYNTAX_ bit flags.
 */
package com.jaltatia.ldap.util;

/**
 *Name and value normalization for Lightweight directory application
 */

public class ldapnormalizer {
    /**
     * States of dn_normalize: before a type, inside it, after it but before '=', before a value,
     * inside an unquoted or quoted value, and after a quoted value.
     */
    public static final int B4TYPE=0,INTYPE=1,B4EQUAL=2,B4VALUE=3,
    INVALUE=4,INQUOTEDVALUE=5,B4SEPARATOR=6;
    /**
     * Bit flags combined into the syntax argument of value_normalize.
     */
    public static final int SYNTAX_CIS = 1,SYNTAX_CES = 2,SYNTAX_BIN = 4,SYNTAX_TEL = 8,SYNTAX_DN = 16;

  	/**
  	 *Normalize the dn
   	 */
  
  	public static String dn_normalize(String dn){
    		String newdn=null;
    		int state=B4TYPE;
    		boolean gotesc=false;
    		int len=dn.length();
    		// Each input character adds at most one output character, so index never exceeds len.
    		char s,d[]=new char[2*len];
    		int index=0;

    		for (int i=0; i<len; i++){
      			s=dn.charAt(i);
      			switch(state){
      				case B4TYPE:
        				// Leading spaces are dropped; the first type character is uppercased and
        				// starts the type.
        				if (!SPACE(s)){
          					state=INTYPE;
          					d[index]=Character.toUpperCase(s);
							index++;
        				}
        				break;
      				case INTYPE:
        				if (s=='='){
          					state=B4VALUE;
							d[index]=s;
          					index++;
			  				break;
        				}
        				// A space ends the type; anything up to '=' is then handled in B4EQUAL.
        				if (SPACE(s)){
          					state=B4EQUAL;
          					break;
        				}
        				d[index]=Character.toUpperCase(s);
        				index++;
        				break;
      				case B4EQUAL:
        				if (s=='='){
          					state=B4VALUE;
          					d[index]=s;
          					index++;
          					break;
        				}
        				// Non-space characters here are kept as written, not uppercased.
        				if (!SPACE(s)){
          					d[index]=s;
          					index++;
        				}
        				break;
      				case B4VALUE:
        				if (s=='"'){
          					state=INQUOTEDVALUE;
          					d[index]=s;
          					index++;
          					break;
        				}
        				if (!SPACE(s)){
          					state=INVALUE;
          					d[index]=s;
          					index++;
        				}
        				break;
      				case INVALUE:
        				// An unescaped separator ends the value: trailing spaces are trimmed, '+'
        				// is kept, and ',' or ';' become ','. Example: ' cn = Admin Group ,
        				// ou=Sales' becomes 'CN=Admin Group,OU=Sales'. The trim loop stays in
        				// bounds because INVALUE always begins with one written non-space.
        				if (!gotesc && SEPARATOR(s)){
          					while (SPACE(d[index-1]))
            					index--;
          					state=B4TYPE;
          					if (s=='+'){
              						d[index]=s;
              						index++;
            					}
            				else{
              						d[index]=',';
            						index++;
            					}
            				break;
        				}
						// After a backslash, a character needing no escape overwrites the
						// backslash already written, so '\a' becomes 'a'; escaped quotes,
						// backslashes and separators keep it.
						if (gotesc && !NEEDSESCAPE(s) && !SEPARATOR(s)){
          						index--;
          						d[index]=s;
          						index++;
        				}
        				else{
          						d[index]=s;
          						index++;
        				}
        				break;
        
      				case INQUOTEDVALUE:
        				if (!gotesc && s=='"'){
          					state=B4SEPARATOR;
          					d[index]=s;
          					index++;
          					break;
        				}
        				// Inside quotes only a backslash or a quote keeps its escape; an escaped
        				// separator loses its backslash here.
        				if (gotesc && !NEEDSESCAPE(s)){
          					index--;
          					d[index]=s;
          					index++;
      					}
      					else{
          					d[index]=s;
          					index++;
        				}
        				break;
        
      				case B4SEPARATOR:
        				// After a closing quote only a separator is kept, as written, so ';' stays
        				// ';'; anything else is dropped.
        				if (SEPARATOR(s)){
          					state=B4TYPE;
							d[index]=s;
            				index++;
        				}
        				break;
    				default:
						break;
      			}
      			// gotesc marks only the character right after a backslash.
      			if (s=='\\')
        			gotesc=true;
      			else
        			gotesc=false;
    		} //end for loop
    		// Trailing spaces of the last value remain, since trimming happens only at a
    		// separator.
    		newdn=new String(d,0,index);
    		return newdn;
  	}
  
  	public static String dn_normalize_case(String dn){
    		String newdn=null;
    		newdn=dn_normalize(dn);
    		// Uppercases the whole DN, values included, unlike dn_normalize.
    		newdn=newdn.toUpperCase();
    		return newdn;
  	}
  
  	public static String attr_normalize(String s){
    		return s.toUpperCase();
  	}
  
  	public static String value_normalize(String val,int syntax){
    		String newval=null;

    		// Without the SYNTAX_CIS bit the value is returned unchanged, even if other bits are
    		// set.
    		if ((syntax & SYNTAX_CIS )==0)
      			return val;

    		// With both CIS and DN bits (e.g. 17) the value is normalized as a DN.
    		if ((syntax & SYNTAX_DN )!=0)
      			return dn_normalize_case(val);

    		int len=val.length();
    		char c,temc[]=new char[2*len];
    		int index=0;
    		for (int i=0; i<len; i++){
      			c=val.charAt(i);
      			// With CIS and TEL (syntax 9), spaces and hyphens are dropped before uppercasing:
      			// '12-34 5' becomes '12345'.
      			if ((syntax & SYNTAX_TEL )!=0)
        			if (c==' '||c=='-')
          				continue;
      			temc[index]=c;
      			index++;
    		}
    		newval=new String(temc,0,index);
    		newval=newval.toUpperCase();
    		return newval;
  	}
  
  	private static boolean SPACE(char c){
    		return Character.isWhitespace(c);
  	}
  
  	private static boolean SEPARATOR(char c){
    		return (c==','||c==';'|| c=='+');
  	}
  
  	private static boolean NEEDSESCAPE(char c){
    		return (c=='\\'|| c=='"');
  	}
}
