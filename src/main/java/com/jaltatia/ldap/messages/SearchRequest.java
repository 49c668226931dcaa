/*
 * Models an LDAP search request that can be decoded from BER bytes, built from plain values or
 * from a URL path, edited field by field, and written back out. The two stream constructors read
 * the fields in wire order and hand the filter to the static getFilter, getComplexFilter,
 * getSimpleFilter and getSubFilter routines. Those routines recurse over the filter and build its
 * parenthesized text in a one-element String array passed between them. The encoded message is
 * kept in the inherited bercode field: the InputStream constructor stores the raw bytes it read,
 * each change method re-encodes through constructMsg, and send encodes lazily when bercode is
 * still null.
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
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Vector;

/**
 * Every field below except the message ID feeds constructMsg, so any direct write to a field must
 * be followed by a rebuild of bercode before send is called.
 */
public class SearchRequest extends LDAPRequest implements ResponseRequired {
    private String dn = null;
    private String[] attrs = null;
    private int scope = 0;
    /**
     * Used whenever a decoded filter comes back null or the value constructor gets a null filter,
     * and printed by printMsg alongside the actual filter.
     */
    private static String defaultFilter = "(objectClass=*)";
    private String filter = defaultFilter;

    private int deref = 0;
    /**
     * The value and URL constructors never set timelimit or sizelimit, so messages built that way
     * carry these defaults of 120 and 50.
     */
    private int timelimit = 120;
    private int sizelimit = 50;
    public boolean attrsonly = false;

    // Initial capacity and increment of the vector collecting decoded attributes
    static final int VinitialCap = 100;
    static final int VcapInc = 70;

    /**
     * Reads the stream to EOF and keeps those bytes unchanged in bercode, so send replays exactly
     * what was received until a change method re-encodes it.
     */
    public SearchRequest(InputStream is) throws IOException {
        DataInputStream din = new DataInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // First read in raw data and put them into
        // the bercode data field of this structure.
        byte tb = 0;
        // Only EOFException ends the loop, so this blocks until the stream is closed; any other
        // IOException propagates out of the constructor.
        while (true) {
            try {
                tb = din.readByte();
            } catch (EOFException e) {
                break;
            }
            dos.write(tb);
        }
        bercode = bos.toByteArray();
        dos.close();
        bos.close();

        // Set up our own input stream
        din = new DataInputStream(new ByteArrayInputStream(bercode));
        // The first byte is the outer tag and the next decode reads its length; total_len is read
        // here but not used to bound anything that follows.
        int tag = din.readByte();
        Eobj dec = ldapcdr.decode(din, false, 0);
        int total_len = ((Integer)dec.getData()).intValue();

        dec = ldapcdr.decode(din, true, tag);
        ID = ((Integer)dec.getData()).intValue();
        // Reads the operation's own tag byte; this value is then passed to every field decode
        // below.
        tag = din.readByte();
        dec = ldapcdr.decode(din, false, 0);
        total_len = ((Integer)dec.getData()).intValue();
        // Fields are decoded in wire order: DN, scope, deref, size limit, time limit, then the
        // attributes-only flag, which is the same order constructMsg writes them.
        dec = ldapcdr.decode(din, true, tag);
        this.dn = (String)dec.getData(); 
        dec = ldapcdr.decode(din, true, tag);
        scope = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        deref = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.sizelimit = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.timelimit = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.attrsonly = ((Boolean)dec.getData()).booleanValue();
        
        // Start decoding Filter
        String[] ffff = new String[1];
        ffff[0] = null;
        getFilter(din, ffff);
        this.filter = (ffff[0] == null) ? defaultFilter : ffff[0];
        //----End of decoding Filter

        // Now try to read in the optional Attributes field
        Vector temV = new Vector(VinitialCap, VcapInc);
        // A signed byte such as -80 becomes 176 after adding 256, so tag values are compared in
        // the 0..255 range.
        if (ffff[0] != null) {
            tag = din.readByte();
            tag = (tag < 0) ? (tag + 256) : tag;
        } else
            tag = 48;

        dec = ldapcdr.decode(din, false, 0);
        total_len = ((Integer)dec.getData()).intValue();
        String stt = null;
        int i = 0;
        int bytes_used = 0;
        int size = 0;
        // Attribute strings are read until their summed encoding lengths reach the list length;
        // for example, encodings of 4 and 6 bytes against a length of 10 stop after two names, and
        // a length of 0 leaves attrs as an empty array.
        while (bytes_used < total_len) {
            dec = ldapcdr.decode(din, true, tag);
            stt = (String)dec.getData();
            bytes_used += dec.getEncodingLength();
            temV.addElement(stt);
            size++;
        }
        this.attrs = new String[size];
        for (i=0; i<size; i++)
            this.attrs[i] = (String)temV.elementAt(i);
    }

    /**
     * Decodes the same layout as the InputStream constructor but starts after the message ID and
     * operation tag, which the caller has already read and passes in as idn and MsgType; bercode
     * is not filled here.
     */
    public SearchRequest(DataInputStream din, int len, int idn, int MsgType) throws IOException {
        ID = idn;
        int tag = MsgType;
        Eobj dec = ldapcdr.decode(din, false, 0);
        int total_len = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.dn = (String)dec.getData(); 
        dec = ldapcdr.decode(din, true, tag);
        scope = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        deref = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.sizelimit = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.timelimit = ((Integer)dec.getData()).intValue();
        dec = ldapcdr.decode(din, true, tag);
        this.attrsonly = ((Boolean)dec.getData()).booleanValue();
        
        // Start decoding Filter
        String[] ffff = new String[1];
        ffff[0] = null;
        getFilter(din, ffff);
        this.filter = (ffff[0] == null) ? defaultFilter : ffff[0];
        //----End of decoding Filter

        // Now try to read in the optional Attributes field
        Vector temV = new Vector(VinitialCap, VcapInc);
        // Same attribute-list step as in the InputStream constructor: the list tag is read only
        // when a filter was decoded, otherwise 48 is used.
        if (ffff[0] != null) {
            tag = din.readByte();
            tag = (tag < 0) ? (tag + 256) : tag;
        } else
            tag = 48;

        dec = ldapcdr.decode(din, false, 0);
        total_len = ((Integer)dec.getData()).intValue();
        String stt = null;
        int i = 0;
        int bytes_used = 0;
        int size = 0;
        while (bytes_used < total_len) {
            dec = ldapcdr.decode(din, true, tag);
            stt = (String)dec.getData();
            bytes_used += dec.getEncodingLength();
            temV.addElement(stt);
            size++;
        }
        this.attrs = new String[size];
        for (i=0; i<size; i++)
            this.attrs[i] = (String)temV.elementAt(i);
    }

    /**
     * Builds a request from values without encoding it; deref stays 0 and the limits keep their
     * defaults until a change method runs or send encodes the message.
     */
    public SearchRequest(int msgid, String dname, String[] as, int sc, String ft, boolean asonly) {
        ID = msgid;
        dn = dname;
        attrs = as;
        scope = sc;
        // A null filter keeps defaultFilter, so filter is never null after this constructor.
        if (ft != null)
            filter = ft;
        attrsonly = asonly;
    }

    /**
     * Parses the URL file part as up to four '?'-separated fields: DN, comma-separated attributes,
     * scope and filter; fields past the fourth are read but ignored.
     */
    public SearchRequest(URL url) throws IOException {
        // "String file" is of the format: dn?attributes?scope?[filter]
        //   Attributes are to be separated with comma(,) if more than one attribute are specified
        String attrString = null;
        String sreq = null;
        String scopeString = null;
        sreq = url.getFile();
        StringReader sr = new StringReader(sreq);
        // A leading '/' is consumed straight from the reader so it never reaches the tokenizer;
        // sreq must be non-empty or charAt(0) throws.
        int tempI = sreq.charAt(0);
        if (tempI == '/')
            sr.read();

        int tokenType = 0;
        StreamTokenizer token = new StreamTokenizer(sr);
        int index = 0;
        // Each outer pass peeks one token to detect EOF, pushes it back, and lets the inner loop
        // collect everything up to the next '?' into one field string.
        while ((tokenType=token.nextToken()) != StreamTokenizer.TT_EOF) {
            index++;
            token.pushBack();
            StringWriter sw = new StringWriter();
            while ((tokenType=token.nextToken()) != '?' && tokenType != StreamTokenizer.TT_EOF) {
                switch (tokenType) {
                    case StreamTokenizer.TT_WORD: sw.write(token.sval); break;
                    case '=': sw.write(tokenType); break;
                    // A '%' must be followed by a number token; only a number equal to 0x20 writes
                    // a space, any other number writes nothing and only prints a message.
                    case '%': 
                        if ((tokenType = token.nextToken()) != StreamTokenizer.TT_NUMBER)
                            System.err.println("Syntax error!");
                        if ((int)token.nval == 0x20)
                            sw.write(' ');
                        break;
                    // Ordinary characters such as ',' or '(' reach this branch and are copied as
                    // themselves.
                    default: sw.write(tokenType);
                }
            }
            switch (index) {
                case 1: dn = sw.toString(); break;
                case 2: attrString = sw.toString(); break;
                // Only "one" and "sub", in any case, change scope to 1 or 2; any other text leaves
                // scope at 0.
                case 3: 
                        scopeString = sw.toString(); 
                        if (scopeString.equalsIgnoreCase("one")) 
                            scope = 1;
                        else if (scopeString.equalsIgnoreCase("sub")) 
                            scope = 2;
                        break;
                case 4: filter = sw.toString(); break;
                default: break;
            }
        }

        // Without an attributes field attrs stays null, and getAttrs will then throw.
        if ((attrString == null) || (attrString.length() == 0))
            return;
        // Else, parse out attributes
        int alen = attrString.length();
        int i = 0;
        int ind = 0;
        char tempChar = 0;
        // Counting commas sizes the array: "cn,mail" has one comma and gives two slots, filled
        // with "cn" and "mail"; a trailing comma as in "cn," yields a final empty string.
        for (i=0; i<alen; i++)
            if (attrString.charAt(i) == ',')
                ind++;
        attrs = new String[ind+1];
        StringWriter sw = new StringWriter();

        int indA = 0;
        for (i=0; i<alen; i++)
            if ((tempChar=attrString.charAt(i))== ',') {
                attrs[indA] = sw.toString();
                indA++;
                sw = new StringWriter();
            } else {
                sw.write(tempChar);
            }
        // The last attribute follows the final comma.
        attrs[indA] = sw.toString();
    }

    /**
     * The failure response reuses this request's message ID so it pairs with the request.
     */
    public LDAPResponse createFailResponse(int status, String matchedDN, String errorMsg) {
        return new SearchResponse(ID, status, matchedDN, errorMsg);
    }

    /**
     * Each change method re-encodes the whole message only when the value differs, keeping bercode
     * in step with the fields.
     */
    public void changeID(int msgid) throws IOException {
        if (this.ID != msgid) {
            ID = msgid;
            bercode = constructMsg();
        }
    }

    public void changeDN(String newDN) throws IOException {
        // The comparison is by reference, so passing an equal but distinct String still
        // re-encodes; the same holds for changeFilter.
        if (this.dn != newDN) {
            dn = newDN;
            bercode = constructMsg();
        }
    }

    /**
     * Always re-encodes, with no comparison against the current array.
     */
    public void changeAttrs(String[] newAttrs) throws IOException {
        attrs = newAttrs;
        bercode = constructMsg();
    }

    public void changeScope(int newScope) throws IOException {
        if (this.scope != newScope) {
            scope = newScope;
            bercode = constructMsg();
        }
    }

    public void changeFilter(String newFilter) throws IOException {
        if (this.filter != newFilter) {
            filter = newFilter;
            bercode = constructMsg();
        }
    }

    public int getDeref() {
        return deref;
    }

    public void changeDeref(int newDeref) throws IOException {
        if (this.deref != newDeref) {
            deref = newDeref;
            bercode = constructMsg();
        }
    }

    public int getTimelimit() {
        return timelimit;
    }

    public void changeTimelimit(int newTime) throws IOException {
        if (this.timelimit != newTime) {
            timelimit = newTime;
            bercode = constructMsg();
        }
    }

    public int getSizelimit() {
        return sizelimit;
    }

    public void changeSizelimit(int newSize) throws IOException {
        if (this.sizelimit != newSize) {
            sizelimit = newSize;
            bercode = constructMsg();
        }
    }

    public void changeAttrsonly(boolean newValue) throws IOException {
        if (this.attrsonly != newValue) {
            attrsonly = newValue;
            bercode = constructMsg();
        }
    }

    /**
     * Encodes every field separately, then nests them: the attribute strings inside a 0x30 list,
     * all operation fields inside a 0x63 element, and the message ID plus that element inside an
     * outer 0x30.
     */
    private byte[] constructMsg() throws IOException {
        byte[] ret = null;

        byte[] tB1 = null;
        byte[] tB2 = null;
        byte[] tB3 = null;
        byte[] tB4 = null;
        byte[] tB5 = null;
        byte[] tB6 = null;
        byte[] tB7 = null;
        byte[] tB8 = null;
        byte[] tB9 = null;
        int tB9L = 0;

        // A null DN is replaced in the field itself, so after any encode getDN returns an empty
        // string instead of throwing.
        if (this.dn == null)
            this.dn = "";
        try {
            tB1 = ldapcdr.encodeInt(ID, true);
        } catch (IOException e) { System.err.println(e.toString()); }
        try {
            tB2 = ldapcdr.encodeString(dn);
        } catch (IOException e) {}
        try {
            tB3 = ldapcdr.encodeEnum(scope, true);
        } catch (IOException e) {}
        try {
            tB4 = ldapcdr.encodeEnum(deref, true);
        } catch (IOException e) {}
        try {
            tB5 = ldapcdr.encodeInt(sizelimit, true);
        } catch (IOException e) {}
        try {
            tB6 = ldapcdr.encodeInt(timelimit, true);
        } catch (IOException e) {}
        try {
            tB7 = ldapcdr.encodeBoolean(attrsonly, true);
        } catch (IOException e) {}

        // A null filter contributes zero bytes to the encoding.
        if (filter != null) {
            try {
                tB8 = ldapcdr.encodeFilter(filter);
            } catch (IOException e) {
            }
        } else {
            tB8 = new byte[0];
        }

        // Attribute strings are concatenated without separators; the enclosing list tag and length
        // are added further down.
        if (attrs != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
                DataOutputStream out = new DataOutputStream(bos);
                for (int i=0 ; i<attrs.length; i++) {
                    out.write(ldapcdr.encodeString(attrs[i]));
                }
                tB9 = bos.toByteArray();
            } catch (IOException e) {}
            tB9L = tB9.length;
        } else {
            tB9L = 0;
        }

        int l1 = tB1.length;
        int l2 = tB2.length;
        int l3 = tB3.length;
        int l4 = tB4.length;
        int l5 = tB5.length;
        int l6 = tB6.length;
        int l7 = tB7.length;
        int l8 = tB8.length;
        int lenTotal = l1+l2+l3+l4+l5+l6+l7+l8+tB9L;

        ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
        DataOutputStream out = new DataOutputStream(bos);

        try {
            // The attribute list is wrapped even when empty: with tB9L of 0 the list is just the
            // 0x30 byte plus the length encoding, so if encodeLen(0) gives one byte, lBA1 is 2.
            byte[] Bt = ldapcdr.encodeLen(tB9L);
            int lBt = Bt.length;
            byte[] temBA1 = null;
            int lBA1 = 1+lBt+tB9L;
            temBA1 = new byte[lBA1];
            temBA1[0] = 0x30;
            System.arraycopy(Bt, 0, temBA1, 1, lBt);
            if (tB9L > 0)
                System.arraycopy(tB9, 0, temBA1, 1+lBt, tB9L);

            // The operation length covers the attribute list and fields two to eight but not the
            // message ID, which sits outside this element.
            out.writeByte(0x63);
            ldapcdr.encodeLen(out, lBA1+l2+l3+l4+l5+l6+l7+l8);
            out.write(tB2);
            out.write(tB3);
            out.write(tB4);
            out.write(tB5);
            out.write(tB6);
            out.write(tB7);
            out.write(tB8);
            out.write(temBA1);
            // temBA1 and lBA1 are reused to hold the complete operation element, so the outer
            // length below is the ID encoding plus that whole element.
            temBA1 = bos.toByteArray();
            lBA1 = temBA1.length;

            // A fresh buffer is needed because the outer tag and length must come before the
            // operation bytes just built.
            out.close(); bos.close();
            bos = new ByteArrayOutputStream(126);
            out = new DataOutputStream(bos);
            out.writeByte(0x30);
            ldapcdr.encodeLen(out, l1+lBA1);
            out.write(tB1);
            out.write(temBA1);
        } catch (IOException e) {                              
        }
        ret = bos.toByteArray();
        return ret;
    }

    /**
     * Returns the number of bytes consumed including the tag byte; tags 0xa0 to 0xa2 are treated
     * as nested filters and everything else as a single test.
     */
    public static int getFilter(DataInputStream din, String[] ft) throws IOException{
        Eobj dec = null;
        int bytes = 0;
        int tag = din.readByte();
        bytes ++;
        tag = (tag < 0) ? (tag + 256) : tag;
        switch (tag) {
            case 0xa0:
            case 0xa1:
            // The ")" closes the "(&", "(|" or "(!" prefix that getComplexFilter opened, so a
            // nested filter is only complete after this append.
            case 0xa2: bytes += getComplexFilter(din, tag, ft); ft[0]+= ")";  break;
            default: bytes += getSimpleFilter(din, tag, ft); 
        };
        return bytes;
    }

    /**
     * Reads the length, then calls getFilter repeatedly, so each child appends its text to temS;
     * for two equality children this gives "(&" then "(&(cn=a)" then "(&(cn=a)(sn=b)", and
     * getFilter adds the final ")".
     */
    public static int getComplexFilter(DataInputStream din, int tag, String[] ft) throws IOException{
        boolean dowhile = true;
        int total_len = 0;
        int bytes = 0;
        Eobj dec = ldapcdr.decode(din, false, 0);
        // bytes starts with the size of the length field itself, and the loop compares that
        // running total, plus each child's bytes, against total_len.
        bytes += dec.getEncodingLength();
        total_len = ((Integer)dec.getData()).intValue();
        String[] temS = new String[1];
        switch (tag) {
            case 0xa0: temS[0] = "(&"; break;
            case 0xa1: temS[0] = "(|"; break;
            case 0xa2: temS[0] = "(!"; break;
        };
        int temc = 0;
        int cnt = 0;
        while (dowhile) {
            temc = getFilter(din, temS);
            cnt += temc;
            bytes += temc;
            if (bytes >= total_len)
               break;
        }
        // The nested text is appended to whatever the caller's slot already holds, which is how a
        // child's filter lands inside its parent's text.
        if (ft[0] == null) 
            ft[0] = temS[0];
        else 
            ft[0] += temS[0];
        return bytes;
    }

    /**
     * Builds one parenthesized test: 0xa3 gives "=", 0xa5 gives ">=", 0xa6 gives "<=", 0xa8 gives
     * "~=", 0x87 gives a presence test "name=*" and 0xa4 goes to getSubFilter.
     */
    public static int getSimpleFilter(DataInputStream din, int tag, String[] ft) throws IOException{
        Eobj dec = null;
        int total_len = 0;
        String filter = null;
        int bytes = 0;
        String nm = null;
        String value = null;
        switch (tag) {
            case 0xa3: 
                       dec = ldapcdr.decode(din, false, 0);
                       bytes += dec.getEncodingLength();
                       total_len = ((Integer)dec.getData()).intValue();
                       dec = ldapcdr.decode(din, true, tag);
                       nm = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       value = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       // Only the value is passed through escapeFilterValue; the attribute name is
                       // used as decoded.
                       filter = nm + "=" + ldapcdr.escapeFilterValue(value); 
                       break;
            case 0xa4: 
                       String[] temS = new String[1];
                       bytes += getSubFilter(din, temS);
                       filter = temS[0];
                       break;
            // The character constant has numeric value 0x87 and compares against the int tag; here
            // the name comes from a single decode call, with no separate length step.
            case '\u0087':
                       dec = ldapcdr.decode(din, false, 4);
                       nm = (String)dec.getData();
                       filter = nm + "=*"; 
                       bytes += dec.getEncodingLength();
                       break;
            case 0xa5:
                       dec = ldapcdr.decode(din, false, 0);
                       total_len = ((Integer)dec.getData()).intValue();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       nm = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       value = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       filter = nm + ">=" + ldapcdr.escapeFilterValue(value); 
                       break;
            case 0xa6:
                       dec = ldapcdr.decode(din, false, 0);
                       total_len = ((Integer)dec.getData()).intValue();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       nm = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       value = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       filter = nm + "<=" + ldapcdr.escapeFilterValue(value); 
                       break;
            case 0xa8:
                       dec = ldapcdr.decode(din, false, 0);
                       total_len = ((Integer)dec.getData()).intValue();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       nm = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       dec = ldapcdr.decode(din, true, tag);
                       value = (String)dec.getData();
                       bytes += dec.getEncodingLength();
                       filter = nm + "~=" + ldapcdr.escapeFilterValue(value); 
                       break;
        };
        // An unrecognised tag leaves filter null, so nothing is appended, the slot keeps its old
        // value, and the returned count is 0.
        if (filter != null)
            filter = "(" + filter + ")";
        if (ft[0] == null)
            ft[0] = filter;
        else 
            ft[0] += (filter == null ? "" : filter); 
        return bytes;
    }

    /**
     * Rebuilds a substring test such as "cn=ab*cd*ef" from the attribute name and a list of tagged
     * pieces, returning all bytes consumed including the list tag and length.
     */
    public static int getSubFilter(DataInputStream din, String[] ft) throws IOException{
        int tag = 0;
        int total_len = 0;
        Eobj dec = null;
        String filter = null;
        int bytes = 0;
        int bytes_used = 0;
        String nm = null;
        dec = ldapcdr.decode(din, false, 0);
        total_len = ((Integer)dec.getData()).intValue();
        bytes += dec.getEncodingLength();
        dec = ldapcdr.decode(din, true, tag);
        nm = (String)dec.getData();
        bytes += dec.getEncodingLength();
        // total_len is adjusted here but replaced below by the length of the piece list, which is
        // what bounds the loop.
        filter = nm + "=";
        total_len -= dec.getEncodingLength();

        tag = din.readByte();
        bytes ++;
        tag = (tag < 0) ? (tag + 256) : tag;
        dec = ldapcdr.decode(din, false, 0);
        total_len = ((Integer)dec.getData()).intValue();
        bytes += dec.getEncodingLength();
        
        // Pieces are read until their tag bytes and encodings reach the list length; each piece
        // value is escaped before use.
        while (bytes_used < total_len) {
            tag = din.readByte();
            tag = (tag < 0) ? (tag + 256) : tag;
            bytes_used ++;
            char temC = 0;
            switch (tag) {
                // An initial piece ends with "*": with name cn and piece ab the text becomes
                // "cn=ab*".
                case '\u0080': 
                               dec = ldapcdr.decode(din, false, 4);
                               nm = ldapcdr.escapeFilterValue((String)dec.getData());
                               filter += (nm + "*"); 
                               bytes_used += dec.getEncodingLength();
                               break;
                // An any piece adds only "cd*" when the text already ends in "*", otherwise
                // "*cd*", so "cn=ab*" becomes "cn=ab*cd*" without a doubled star.
                case '\u0081': 
                               dec = ldapcdr.decode(din, false, 4);
                               nm = ldapcdr.escapeFilterValue((String)dec.getData());
                               temC = filter.charAt(filter.length()-1);
                               if (temC == '*') 
                                   filter += (nm + "*"); 
                               else 
                                   filter += "*" + nm + "*"; 
                               bytes_used += dec.getEncodingLength();
                               break;
                // A final piece adds the value with no trailing star, inserting one "*" first if
                // needed, so "cn=ab*cd*" becomes "cn=ab*cd*ef".
                case '\u0082': 
                               dec = ldapcdr.decode(din, false, 4);
                               nm = ldapcdr.escapeFilterValue((String)dec.getData());
                               temC = filter.charAt(filter.length()-1);
                               if (temC == '*') 
                                   filter += nm;
                               else 
                                   filter += "*" + nm; 
                               bytes_used += dec.getEncodingLength();
                               break;
            };
        }
        // The slot is overwritten rather than appended to; getSimpleFilter then adds the
        // surrounding parentheses.
        ft[0] = filter;
        bytes += bytes_used;
        return bytes;
    }

    /**
     * 99 equals 0x63, the same tag constructMsg writes for the operation element.
     */
    public int getType() throws IOException {
        return 99;
    }
    /**
     * Encodes on first use when bercode has not been set, as with the value and URL constructors;
     * otherwise it writes the stored bytes as they are.
     */
    public void send(OutputStream os) throws IOException {
        if (bercode == null)
            bercode = constructMsg();
        os.write(bercode);
    }

    /**
     * Throws after printing a message when no DN is set; once constructMsg has run, the DN is at
     * least an empty string.
     */
    public String getDN() throws IOException {
        if (dn == null) {
            System.err.println("SearchRequest: dn\tis not defined.");
            throw new IOException("dn\tneeds\tto be\tdefined.");
        }
        return dn;
    }
    /**
     * attrs can be null after the value constructor or a URL without attributes, and then this
     * throws.
     */
    public String[] getAttrs() throws IOException {
        if (attrs == null ){
            System.err.println("SearchRequest: attrs is\tnot\tdefined.");
            throw new IOException();
        }
        return attrs;
    }

    public int getScope()
    {return scope;}

    /**
     * Throws after printing a message when filter is null, which the shown constructors avoid by
     * falling back to defaultFilter.
     */
    public String getFilter() throws IOException {
        if (filter == null ){
            System.err.println("SearchRequest: filter\tis not defined.");
            throw new IOException();
        }
        return filter;
    }

    public void printMsg() {
        MessagePrinter.printBegin("SearchRequest");
        MessagePrinter.printContent("ID", ID);
        MessagePrinter.printContent("dn", dn);
        MessagePrinter.printContent("attrs", attrs);
        MessagePrinter.printContent("scope", scope);
        MessagePrinter.printContent("defaultFilter", defaultFilter);
        MessagePrinter.printContent("filter", filter);
        MessagePrinter.printContent("deref", deref);
        MessagePrinter.printContent("timelimit", timelimit);
        MessagePrinter.printContent("sizelimit", sizelimit);
        MessagePrinter.printContent("attrsonly", attrsonly);
        MessagePrinter.printEnd("SearchRequest");
    }
    /**
     * Points MessagePrinter at the given stream and then prints through the no-argument printMsg.
     */
    public void printMsg(OutputStream os) {
        MessagePrinter.setOutputStream(os);
        printMsg();
    }
}
