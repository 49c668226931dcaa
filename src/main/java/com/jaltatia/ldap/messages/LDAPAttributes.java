package com.jaltatia.ldap.messages;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.ldap.util.DataTypeConverter;
import com.jaltatia.ldap.util.Eobj;
import com.jaltatia.ldap.util.berval;
import com.jaltatia.ldap.util.ldapcdr;
import com.jaltatia.ldap.util.ldapconst;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * This class handles the construction of operations that supply attributes.
 */
public class LDAPAttributes implements ldapconst {

    int msgType;
    String dn = null;
    AttributeList attributes = null;

    //----------------------------------------------------------------------------------
    private static boolean _DEBUG = false;

    //----------------------------------------------------------------------------------
    public static void enableDebug( boolean bEnable ) {_DEBUG = bEnable; }
    //----------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------
    // Workaround for LDAP servers that send each value of an attribute as a separate
    // "attribute=value" tag rather than one tag with all of its values.  The values
    // of consecutive tags with the same attribute name are merged, so that the later
    // tags do not overwrite the earlier ones.

    ValueList m_attrValues_last = null;
    String    m_attrName_last   = "";

    //----------------------------------------------------------------------------------
    /**
     * Constructor of the LDAPAttributes class which acts as the handler for
     * the construction and reading of the attribute lists in both directories.
     * In addition supports all of the LDAPv3 types which use attributes.
     *
     * @param theInputStream all information coming in on the socket.
     * @exception IOException parsing of the inputstream attribute has failed.
     **/
    public LDAPAttributes( InputStream theInputStream ) throws IOException {

        DataInputStream din = new DataInputStream( theInputStream );

        int tag = din.readByte();
        if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t:\ttag\tfor\tmsgType\tis get" + ",\t" + "it is\t" + tag ); }
        msgType = tag;

        int total_len = ( (Integer)(ldapcdr.decode(din, false, 0)).getData() ).intValue();
        if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t:\t\tThe\tlength of" + "\t" + "DN + SEQUENCE\tOF SEQUENCE\t" + "is " + total_len ); }

        Eobj e1 = ldapcdr.decode( din, true, tag );
        dn = (String)e1.getData();
        if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t:\t\tDN is" + "\t" + dn + "," + "\t" + "its\tlength is" + "\t" + dn.length() ); }

        tag = din.readByte();    // LBER_SEQUENCE

        total_len = ( (Integer)(ldapcdr.decode( din, false, 0 )).getData()).intValue();

        int remain = total_len;

        attributes = new AttributeList();

        ValueList attrValues = null;

        if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t" + "remain's initial value = " + remain ); }

        while ( remain > 0 )
        {

            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t" + "==============" ); }
            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t" + "remain is" + "\t" + remain + " when" + "\t" + "entering this" + "\t" + "attribute!" ); }

            tag = din.readByte();

            remain -= 1;

            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t:\tremain = " + remain + "\t" + "now, after get tag for this" + "\t" + "sequence!" ); }

            Eobj dec = (Eobj)ldapcdr.decode(din, false, 0);
            int seq_len = (Integer)dec.getData();
            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t:\t\tThis sequence" + "\t" + "has" + "\t" + "seq_len" + "\t" + "=" + "\t" + seq_len ); }

            remain -= dec.getEncodingLength();
            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t:\tremain = " + remain + "\t" + "now, after minus the # of" + "\t" + "bytes" + "\t" + "taken" + "\t" + "by " + seq_len + " which is" + "\t" + dec.getEncodingLength() ); }
            int seq_remain = seq_len;

            dec = ldapcdr.decode(din, true, tag);
            String attrName = (String)dec.getData();


            seq_remain -= dec.getEncodingLength();

            attrValues = new ValueList();


            tag = din.readByte();
            int q_len = ( (Integer)(ldapcdr.decode(din, false, 0)).getData() ).intValue();

            int cc = q_len;

            while ( cc > 0 )
            {
                tag = din.readByte();
                dec = ldapcdr.decode(din, false, 0);
                int bvalue_len = (Integer)dec.getData();

                byte[] temB = new byte[bvalue_len];
                din.readFully(temB);

                berval val = new berval(temB);

                attrValues.addValue( val );

                cc -= (dec.getEncodingLength() + temB.length + 1);
                if ( _DEBUG ) { System.out.println( "LDAPAttribute.LDAPAttribute() : cc is now " + cc ); }
            } // while ( cc > 0 )

            attributes.addAttribute(attrName, attrValues);

            remain -= seq_len;
            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes() : remain = " + remain + " now" + "\t" + "after minus " + seq_len ); }

            if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes()\t" + "==============" ); }
        } // while ( remain > 0 )

        if ( _DEBUG )  {
            String convstr = DataTypeConverter.AttributesToString( attributes );

        }

    } // LDAPAttributes()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Constructor of the LDAPAttributes class which acts as the handler for the
     * construction and reading of the attribute lists in both directories.
     * In addition supports all of the LDAPv3 types which use attributes.
     *
     * @param din the stream positioned after the message type tag.
     * @param Mtp the message type.
     * @exception IOException parsing of the inputstream attribute has failed.
     **/
    public LDAPAttributes( DataInputStream din, int Mtp ) throws IOException {

        int tag = Mtp;

        msgType = Mtp;

        int total_len = ((Integer)(ldapcdr.decode(din, false, 0)).getData()).intValue();
        if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes() :\t\tThe\tlength of DN  + S EQUENCE OF SEQUENCE\t" + "is " + total_len ); }

        Eobj e1 = ldapcdr.decode( din, true, tag );
        dn = (String)e1.getData();
        if ( _DEBUG ) { System.out.println( "LDAPAttributes.LDAPAttributes() :\t\tDN is" + "\t" + dn + ", " + "its" + "\t" + "length is " + dn.length() ); }

        tag = din.readByte();    // LBER_SEQUENCE

        total_len = ( (Integer)(ldapcdr.decode( din, false, 0 )).getData()).intValue();
        int remain = total_len;

        attributes = new AttributeList();

        ValueList attrValues = null;

        String CRLF = System.getProperties().getProperty( "line.separator" );

        StringBuffer strDbg = new StringBuffer();

        if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + "remain's initial value = " + remain ).append( CRLF ); }

        while ( remain > 0 ) {

            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + "==============" ).append( CRLF ); }
            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + "remain is" + "\t" + remain + " when" + "\t" + "entering this attribute!" ).append( CRLF ); }

            tag = din.readByte();

            --remain;

            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + ":" + "\t" + "remain = " + remain + " now, after get tag for this sequence!" ); }

            Eobj dec = ldapcdr.decode( din, false, 0 );
            int seq_len = ((Integer)dec.getData()).intValue();

            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes() :" + " " + "\t" + "This sequence has seq_len =" + "\t" + seq_len ).append( CRLF ); }

            remain -= dec.getEncodingLength();
            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + ":" + "\t" + "remain = " + remain + " now, after minus the # of bytes taken" + "\t" + "by " + seq_len + " which is " + dec.getEncodingLength() ).append( CRLF ); }

            int seq_remain = seq_len;

            dec = ldapcdr.decode( din, true, tag );

            String attrName = (String)dec.getData();

            seq_remain -= dec.getEncodingLength();

            attrValues = new ValueList();


            tag = din.readByte();

            int q_len = ( (Integer)(ldapcdr.decode( din, false, 0 )).getData() ).intValue();

            int cc = q_len;

            while ( cc > 0 )
            {
                tag = din.readByte();

                dec = ldapcdr.decode( din, false, 0 );
                int bvalue_len = ((Integer)dec.getData()).intValue();

                byte[] temB = new byte[bvalue_len];
                din.readFully( temB );

                berval val = new berval(temB);

                attrValues.addValue( val );

                cc -= ((dec.getEncodingLength() + temB.length) + 1);
                if ( _DEBUG ) { strDbg.append( "LDAPAttribute.LDAPAttribute() :" + "\t" + "cc is" + "\t" + "now " + cc ).append( CRLF ); }
            } // while ( cc > 0 )


            // Merge the values of a repeated attribute tag with those of the previous
            // tag and remember this tag's name and values for the next one.
            int size = 0;
            if ( attrName.matches( m_attrName_last ) ) {
                    size = m_attrValues_last.getLastIndex();
                        size++;
                    for ( int i = 0; i < size; ++i ) {
                            attrValues.addValue( m_attrValues_last.getValue( i ) );
                        }
            }
                              m_attrValues_last        = null;
            m_attrValues_last        = new ValueList();
                size = 0;
                size = attrValues.getLastIndex();
                    size++;
                for ( int i = 0; i < size; ++i ) {
                        m_attrValues_last.addValue( attrValues.getValue( i ) );
                    }
            m_attrName_last          = attrName;




            attributes.addAttribute( attrName, attrValues );

            remain -= seq_len;
            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + ":" + "\t" + "remain = " + remain + " now" + "\t" + "after" + "\t" + "minus" + "\t" + seq_len ).append( CRLF ); }

            if ( _DEBUG ) { strDbg.append( "LDAPAttributes.LDAPAttributes()" + "\t" + "==============" ).append( CRLF ); }

        } // while ( remain > 0 )


        if ( _DEBUG ) {

            String convstr = "";
            convstr = DataTypeConverter.AttributesToString( attributes );

            Message.Trace( strDbg.toString() );
        }

    } // LDAPAttributes()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public LDAPAttributes( int msgT, String dname, AttributeList attr ) {

        msgType = msgT;
        dn = dname; // distinguishedname
        attributes = attr;
    } // LDAPAttributes()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    private byte[] constructMsg() throws IOException {

        byte[] DNarr = null;

        String dname = "";

        if (dn != null) {
            dname = dn;
        }

        DNarr = ldapcdr.encodeString(dname);

        Enumeration attr = attributes.getAttributeNames();

        ByteArrayOutputStream bao = new ByteArrayOutputStream(126);
        DataOutputStream dos = new DataOutputStream(bao);

        byte[] ATTRarr;

        while (attr.hasMoreElements()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(126);
            DataOutputStream out = new DataOutputStream(bos);

            int len = 0;

            String attrName = (String)attr.nextElement();
            byte[] tB3 = ldapcdr.encodeString(attrName);

            out.write(tB3);

            ValueList attrValues = attributes.getValue(attrName);

            ByteArrayOutputStream bosl = new ByteArrayOutputStream(126);
            DataOutputStream outl = new DataOutputStream(bosl);

            byte[] tB4 = null;
            for (int j = 0; j <= attrValues.getLastIndex(); j++) {
                berval av = attrValues.getValue(j);

                outl.writeByte(4);

                ldapcdr.encodeLen(outl, av.getLength());

                outl.write(av.getValue());
            }
            tB4 = bosl.toByteArray();
            outl.close();
            bosl.close();

            out.writeByte(49);

            ldapcdr.encodeLen(out, tB4.length);

            out.write(tB4);

            byte[] tA = bos.toByteArray();
            out.close();
            bos.close();

            bos = new ByteArrayOutputStream(126);
            out = new DataOutputStream(bos);

            out.writeByte(48);
            if (_DEBUG) { Message.Info("LDAPAttributes.LDAPAttributes()\t: add\ta\t1\tbyte LBER_SEQUENCE for attribute '" + attrName + "'"); }

            ldapcdr.encodeLen(out, tA.length);
            if (_DEBUG) { Message.Info("LDAPAttributes.LDAPAttributes()\t: encoded the length of\tthis attribute/values, adding\t?? bytes"); }

            out.write(tA);
            if (_DEBUG) { Message.Info("LDAPAttributes.LDAPAttributes()\t: attribute' " + attrName + "' and its values ALONE take " + tA.length + " bytes!"); }

            ATTRarr = bos.toByteArray();
            out.close();
            bos.close();

            dos.write(ATTRarr);
            if (_DEBUG) { Message.Info("LDAPAttributes.LDAPAttributes()\t:\tattribute '" + attrName + "' and its values take " + ATTRarr.length + " bytes!"); }
        }

        byte[] AllAttrSeq = bao.toByteArray();
        dos.close();
        bao.close();

        bao = new ByteArrayOutputStream(126);
        dos = new DataOutputStream(bao);
        dos.writeByte(48);
        ldapcdr.encodeLen(dos, AllAttrSeq.length);
        dos.write(AllAttrSeq);

        byte[] tA3 = bao.toByteArray();
        dos.close();
        bao.close();

        bao = new ByteArrayOutputStream(126);
        dos = new DataOutputStream(bao);
        dos.writeByte((byte)msgType);
        ldapcdr.encodeLen(dos, DNarr.length + tA3.length);
        dos.write(DNarr);
        dos.write(tA3);

        byte[] ret = bao.toByteArray();
        dos.close();
        bao.close();

        return ret;

    } // constructMsg()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public void send(OutputStream os) throws IOException {

        os.write(constructMsg());
    } // send()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public byte[] getenc() throws IOException {

        return constructMsg();
    } // getenc()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Returns the incoming message type
     * @return the incoming message type
     **/
    public int getMessageType() { return msgType; } // getMessageType()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    public String getDN() throws IOException {
        if (dn == null || dn.length() == 0) {
            throw new IOException();
        }
        return dn;
    } // getDN()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Returns the AttributeList
     * @exception IOException If getAttributes was invoked when attributes is null
     * @return the simple list of attributes contained in the message.
     **/
    public AttributeList getAttributes() throws IOException {

        if (attributes == null) {
            System.err.println("LDAPAttributes: attributes is not defined.");
            throw new IOException();
        }

        return attributes;
    } // getAttributes()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     *
     * @param att the name of the particular attribute.
     * @throws IOException if the attribute is null or unspecified.
     * @return a berval containing all of the attributes values.
     **/
    public berval[] getAttribute(String att) throws IOException {

        if ( att == null ) {
            System.err.println( "LDAPAttributes: att\tis not specified." );
            throw new IOException();
        }

        return attributes.getValue( att ).getValues();
    } // getAttribute()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Set the distinguished name (dName) for this object.
     *
     * @param newDN the new dName to use.
     */
    public void setDN(String newDN) { this.dn = newDN; } // setDN()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Entirely replaces the present AttributeList within this object with a passed one.
     * @param attrs the AttributeList to replace the existing one.
     **/
    public void setAttributes(AttributeList attrs) { this.attributes = attrs; } // setAttributes()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Inserts an entire list of values within a ValueList followed by a
     * set string containing the particular Attribute name.
     * @param attrType the Name of the Attribute to have its values set.
     * @param attrValues the list of value values to be set.
     * @throws IOException If either attrType and/or values are stated as null.
     **/
    public void setAttr( String attrType, ValueList attrValues ) throws IOException {

        if ( attrType == null ) {
            System.err.println( "LDAPAttributes: attrType is\tnot specified." );
            throw new IOException();
        }

        if ( attrValues == null ) {
            System.err.println( "LDAPAttributes: attrValues is not specified." );
            throw new IOException();
        }

        attributes.addAttribute( attrType, attrValues );

    } // setAttr()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * A simpler version of setAttr() which allows for sending of only one attribute
     * value.
     * @param attrType the name of the values to be set.
     * @param values all of th values to be set into the attribute.
     **/
    public void setAttr( String attrType, berval[] values ) {

        ValueList attrValues = new ValueList(values);
        try {
            setAttr( attrType, attrValues );
        } catch (IOException e) {
            System.err.println( "LDAPAttributes:\t" + e.toString() );
        }

    } // setAttr()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * This method takes all of the messages parameters and prints them out
     * in a nice readable format.
     *
     */
    public String toString() {
        String theStr = "(msgType\t=\t" + msgType + "\n" + "dn = " + dn;

        if (attributes == null)
        {
            theStr += ")";
            return theStr;
        }

        try {
            Enumeration   attributeNames = attributes.getAttributeNames();
            String           attrN              = null;
            ValueList    vl            = null;
            berval[] berV = null;

            theStr += "\n";

            while ( attributeNames.hasMoreElements() ) {

                attrN = (String)attributeNames.nextElement();
                theStr += "Attribute : " + attrN + ",\tvalues : " + "\n";

                vl = attributes.getValue(attrN);
                berV = vl.getValues();

                for ( int j = 0; j < berV.length; j++ ) {
                    theStr += "\t" + new String(berV[j].getValue()) + "\n";
                }
            }
        }
        catch (Exception e)  {}

        theStr += ")";
        return theStr;
    } // toString();
    //----------------------------------------------------------------------------------

} // class LDAPAttributes
