/*
 * Parses LDAP distinguished names into a list of RDNs, each a list of attribute and value pairs,
 * so names can be compared and hashed by meaning rather than spelling. One cursor (currpos and
 * curr_type) walks the string: getChar classifies each character, and each RDN, an inner class
 * sharing that cursor, consumes one RDN, appends itself to rdns and leaves curr_type on the
 * character that ended it. Values compare through AttributeValue, which lowercases attribute names
 * and compares the canonical form produced by the attribute's Syntax. main runs equivalence checks
 * against a directory connection and logs each mismatch as a warning.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class DN implements Serializable
{

    /**
     * For example combine(2, 5) is (766 + 5) % 1009 = 771; a negative input can give a negative
     * result, since Java's remainder keeps the sign.
     */
    static int combine (int x, int y)
    {
        return (x * 383 + y) % 1009 ;
    }
        
    public static void main (String args[])
        throws InvalidDN, java.io.IOException, LdapException
    {
        AttributeValue v = null ;
        AttributeValue w = null;

        StandLdapCommandStream x = 
            new StandLdapCommandStream (new Authorization ("", ""), "ldap-host.example", 390) ;

        AttributeSyntax s = new AttributeSyntax (x) ;

        Hashtable h = new Hashtable () ;
        Hashtable h1 = new Hashtable () ;

        v = new AttributeValue ("dn", "  cn = abc  + l = abc, o=xy z", s) ;
        w = new AttributeValue ("dn", "cn=aBc+l=ABC,\n o = Xy z", s) ;
        if (! v.equals (w))
            Message.Warning ("fails one") ;

        v = new AttributeValue ("telephoneNumber", "1-212 555-1212", s) ;
        w = new AttributeValue ("telephoneNumber", "1212555-1212", s) ;
        if (! v.equals (w))
            Message.Warning ("fails onex") ;

        h1.put (v, v) ;
        if (h1.get (w) == null)
            Message.Warning ("hash fail") ;

        DN dn  = new DN ("  cn = abc  + l = abc, o=xy z", s) ;
        DN dn1 = new DN ("cn = abcx, o=xyz", s) ;
        DN dn2 = new DN ("cn = abc, o=xyzw", s) ;
        DN dn3 = new DN ("cn=aBc+l=ABC,\n o = Xy z", s) ;

        if (! dn.getDN (0).equals ("cn = abc  + l = abc, o=xy z"))
            Message.Warning ("fails two") ;
        if (! dn.getDN (1).equals ("o=xy z"))
            Message.Warning ("fails three") ;
        h.put (dn, dn) ;

        if (h.containsKey (dn1)) 
            Message.Warning ("bad") ;

        if (h.containsKey (dn2)) 
            Message.Warning ("bad2") ;
        
        if (! h.containsKey (dn3)) 
            Message.Warning ("bad3") ;

        DN dn4 = new DN ("cn = \"a,;=b\", o=a\\,b", s) ;
        DN dn5 = new DN ("cn=a\\,\\;\\=b; o=\"a,b\"", s) ;
        if (! dn4.getDN (0).equals ("cn = \"a,;=b\", o=a\\,b"))
            Message.Warning ("fails five") ;
        if (! dn4.getDN (1).equals ("o=a\\,b"))
            Message.Warning ("fails six") ;
        h.put (dn4, dn4) ;
        if (! h.containsKey (dn5)) 
            Message.Warning ("bad6") ;

    }

    /**
     * Carries the whole DN text being parsed, which toString shows in quotes.
     */
    public static class InvalidDN extends Exception 
    {
        String s ;

        InvalidDN (String s) 
        { 
            this.s = s ;
        }
        public	String	toString ()
        {
            return "InvalidDN: \"" + s + "\"" ;
        }
    }

    /**
     * Both space and newline are classed as Space by getChar, so line breaks between RDNs are
     * skipped too.
     */
    void skipWhite ()
    {
        while (curr_type == Space) getChar () ;
    }

    static final int Quote = 0 ;
    static final int Escape = 1 ;
    static final int Space = 2 ;
    static final int Plus = 3 ;
    static final int DnSep = 4 ;
    static final int Equals = 5 ;
    static final int Other = 8 ;
    static final int Eos = 9 ;

    /**
     * currpos starts at -1 so the first getChar reads index 0; lastpos is the string length.
     */
    private int currpos, lastpos, curr_type, curr_component ;
    private String dn ;
    private Vector rdns ;

    /**
     * Moves one character ahead and classifies it; at or past the end it sets Eos, and further
     * calls keep returning Eos. Comma and semicolon both separate RDNs.
     */
    int getChar ()
    {
        currpos++ ;
        if (currpos >= lastpos) { 
            curr_type = Eos ; 
            return curr_type ; 
        }
        switch (dn.charAt(currpos)) {
            case ',': curr_type = DnSep ; break ;
            case '\\': curr_type = Escape ; break ;
            case ';': curr_type = DnSep ; break ;
            case '"': curr_type = Quote ; break ;
            case '+': curr_type = Plus ; break ;
            case '=': curr_type = Equals ; break ;
            case ' ': curr_type = Space ; break ;
            case '\n': curr_type = Space ; break ;
            default: curr_type = Other ;
        }
        return curr_type ;
    }

    /**
     * Consumes the character after a backslash and forces its class to Other, so an escaped comma
     * or plus becomes an ordinary value character; a backslash at the end throws InvalidDN.
     */
    int nextChar ()
        throws InvalidDN
    {
        getChar () ;

        if (curr_type == Eos)
            throw new InvalidDN (dn) ;
        curr_type = Other ;
        return Other ;
    }

    public static class AttributeValue implements Serializable
    {
        String attribute, value ;
        Syntax syntax ;
        
        Object canonical_value ;
        /**
         * The canonical form is computed on first use and cached; if canonical throws, nothing is
         * cached and the next call tries again.
         */
        Object getCanonical () 
            throws InvalidDN
        {
            if (canonical_value == null) {
                canonical_value = syntax.canonical (value) ;
            }
            return canonical_value ;
        }

        public String getAttribute ()
        {
            return attribute ;
        }

        public String getValue ()
        {
            return value ;
        }
        
        public AttributeValue (String attribute, String value, 
            Object init_syntax)
        {
            AttributeSyntax as = (AttributeSyntax)init_syntax ;
            // The stored name is lowercased, while the Syntax lookup uses the name as given.
            this.attribute = attribute.toLowerCase () ;
            this.value = value ;
            canonical_value = null ;
            syntax = as.get (attribute) ;
        }

        /**
         * Each part is reduced modulo 1009 and then combined; a value whose canonical form fails
         * hashes to 0 instead of throwing.
         */
        public int hashCode ()
        {
                try {
                    return combine (attribute.hashCode () % 1009, 
                        getCanonical ().hashCode () % 1009) ;
                }
                catch (InvalidDN e) {
                    return 0 ;
                }
        }
        
        /**
         * Names compare without regard to case and values by canonical form, so "1-212 555-1212"
         * can equal "1212555-1212" when the telephone syntax drops separators; a canonical failure
         * on either side yields false.
         */
        public boolean equals (Object o)
        {
            AttributeValue value = (AttributeValue)o ;
            try {
                if (! attribute.equalsIgnoreCase (value.attribute)) return false ;
                return getCanonical ().equals (value.getCanonical ()) ;
            }
            catch (InvalidDN e) {
                return false ;
            }
        }

    } // AttributeValue

    /**
     * A non-static inner class that reads and advances the enclosing DN's cursor, so it is built
     * only while the DN constructor parses.
     */
    public class RDN implements Serializable
    {
        int start ;
        Vector values ;

        public Vector getComponents () { return values ; }
        
        /**
         * Takes the text from the current character to the first of any trailing spaces and stops
         * at the first character that is neither Space nor Other, normally '='; for "cn = abc" it
         * returns "cn". Reaching the end throws.
         */
        private String getAttribute ()
            throws InvalidDN
        {
            int attribute_start = currpos ;
        
            int attribute_stop = currpos ;
            int first_space = -1 ;
        
            skipWhite () ;
        
            while (true) {
                switch (curr_type = getChar ()) {
                    case Space: 
                        if (first_space == -1)
                            first_space = currpos ;
                        break ;
                    case Eos: 
                        throw new InvalidDN (dn) ;
            
                    case Equals:
                    default:
                        if (first_space != -1)
                            attribute_stop = first_space ;
                        else
                            attribute_stop = currpos ;
                        return dn.substring (attribute_start, attribute_stop) ;
                    case Other:
                        first_space = -1 ;
                        break ;
                }
            }
        }

        /**
         * Reads one character; a backslash is replaced by the character after it, classed as
         * Other.
         */
        private int getEscapedChar ()
            throws InvalidDN
        {
            getChar () ;
            if (curr_type == Escape) nextChar () ;
            return curr_type ;
        }

        /**
         * Copies characters up to the unescaped closing quote, keeping only the character after
         * each backslash, so "\"a,;=b\"" yields a,;=b. It then steps past the quote and skips
         * spaces, leaving curr_type on what follows. The buffer is as long as the DN, which bounds
         * any value.
         */
        private String getQuote ()
            throws InvalidDN
        {
            char values[] = new char[dn.length ()] ;
            int pos=0 ;
        
            // read up to the closing quote
            while (getEscapedChar () != Quote) {
                if (curr_type == DN.this.Eos)
                    throw new InvalidDN (dn) ;
                values[pos++] = dn.charAt (currpos) ;
            }

            getChar () ;
            skipWhite () ;
            return new String (values, 0, pos) ;
        }

        /**
         * Skips spaces after '=', hands quoted values to getQuote and returns an empty value when
         * a separator follows at once. Inner spaces are kept and trailing ones dropped, so "xy z
         * ," gives "xy z"; any class other than Space and Other ends the value.
         */
        private String getValue ()
            throws InvalidDN
        {
            char value[] = new char[dn.length ()] ;
            int pos = 0 ;
        
            getChar () ;
            skipWhite () ;
        
            if (curr_type == Quote) return getQuote () ;
    
            if (curr_type == DnSep) return new String ("") ;

            int first_space = -1 ;

            value[pos++] = dn.charAt (currpos) ;
            while (true) {
        
                getEscapedChar () ;

                switch (curr_type) {
                    case Space: 
                        value[pos] = dn.charAt (currpos) ; 
                        if (first_space == -1)
                            first_space = pos ;
                        pos++ ;
                        break ;
                    case Other:
                        value[pos++] = dn.charAt (currpos) ;
                        first_space = -1 ;
                        break ;
                    default:
                        // trailing spaces are not part of the value
                        if (first_space != -1)
                            pos = first_space ;
                        return new String (value, 0, pos) ;
                }
            }
        }
        
        boolean isMore ()
        {
            return curr_type == Plus ;
        }

        /**
         * start is recorded after leading spaces, so getDN returns the text from this RDN to the
         * end of the name; the loop reads pairs joined by '+'.
         */
        RDN (Object init_syntax)
            throws InvalidDN
        {
            getChar () ;
            skipWhite () ;
            start = currpos ;

            values = new Vector () ;

            while (true) {
                String attribute = getAttribute () ;

                if (curr_type != Equals) {
                    throw new InvalidDN (dn) ;
                }

                String value = getValue () ;

                AttributeValue av = new AttributeValue
                    (attribute, value, init_syntax) ;

                values.addElement (av) ;
                if (curr_type != Plus) break ;
                getChar () ;
                skipWhite () ;
            }
        
            // RDNs are appended in parse order, so index 0 is the leftmost RDN.
            rdns.addElement (this) ;
        }

        /**
         * Combines component hashes in order, the same order equals compares them in.
         */
        public int hashCode () 
        {
            int last_component = values.size () ;
            int x = 0 ;
            for (int i = 0 ; i < last_component ; i ++) {
                AttributeValue v = 
                    (AttributeValue)values.elementAt (i) ;
                x = combine (x, v.hashCode ()) ;
            }
            return x ;
        }

        /**
         * Compares components pairwise by position, so "cn=a+l=b" and "l=b+cn=a" are unequal;
         * DN.equals calls this with RDN-typed arguments.
         */
        public boolean equals (RDN rdn)
        {
            int last_component ;

            if ((last_component = values.size ()) != 
                (rdn.values).size ()) return false ;
            for (int i = 0 ; i < last_component ; i++) 
            {
                AttributeValue v1 = 
                    (AttributeValue)rdn.values.elementAt (i) ;
                AttributeValue v2 = 
                    (AttributeValue)values.elementAt (i) ;

                if (! v1.equals (v2)) return false ;
            }
            return true ;
        }
        
        String getDN ()
        {
            return dn.substring (start) ;
        }
    } // RDN

    static Object getSyntax (LdapCommandStream s)
        throws java.io.IOException, LdapException
    {
        return new AttributeSyntax (s) ;
    }

    static Object getSyntax (InputStream s)
        throws java.io.IOException, LdapException
    {
        return new AttributeSyntax (s) ;
    }

    /**
     * RDNs are parsed for as long as each ends on a comma or semicolon.
     */
    public DN (String dn, Object syntax)
        throws InvalidDN
    {
        this.dn = dn ;
        rdns = new Vector () ;
        currpos = -1 ;
        lastpos = dn.length () ;
        while (true) {
            new RDN (syntax) ;
            if (curr_type != DnSep)
                break ;
        }
        while (curr_type != Eos) {
            if (curr_type != Space)
                throw new InvalidDN (dn) ;
        }
    }

    /**
     * Returns the leftmost RDN, or null when rdns is empty.
     */
    public RDN getLeaf ()
    {
        try {
            return (RDN)rdns.elementAt (0) ;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return null ;
        }
    }

    /**
     * For "cn=a, o=b" level 0 gives the whole text and level 1 gives "o=b"; a level past the last
     * RDN gives null.
     */
    public String getDN (int level)
    {
        try {
            RDN r = (RDN)rdns.elementAt (level) ;
            return r.getDN () ;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return null ;
        }
    }

    public String toString ()
    {
        return getDN (0) ;
    }

    /**
     * Equal only with the same number of RDNs and each pair equal in order.
     */
    public boolean equals (Object o)
    {
        DN dn = (DN)o ;
        int c ;
        if ((c = dn.rdns.size ()) != rdns.size ()) return false ;

        for (int i = 0 ; i < c ; i++) {
            RDN one = (RDN)dn.rdns.elementAt (i) ;
            RDN two = (RDN)rdns.elementAt (i) ;
            if (! one.equals (two)) return false ;
        }
        return true ;
    }

    /**
     * Built from RDN hashes, which come from canonical values, so DNs equal under equals hash
     * alike.
     */
    public int hashCode ()
    {
        int c = rdns.size () ;
        int x = 0 ;
        for (int i = 0 ; i < c ; ++i) {
            RDN r = (RDN)rdns.elementAt (i) ;
            x = combine (x, r.hashCode ()) ;
        }
        return x ;
    }
}
