package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.berval;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to combine attributes and values
 * as a separate hierarchical object. <p>
 *
 */
public class LDAPAttribute {

    public String name = null;
    public ValueList lV = null;

    Hashtable aVls = new Hashtable();


    public LDAPAttribute() {} // LDAPAttribute()


    //----------------------------------------------------------------------------------
    /**
     * Constructor to create an LDAPAttribute using a string.
     * @param nm the name of the attribute.
     * @param val the value of the attribute.
     * @throws IOException
     */
    public LDAPAttribute(String nm, String val) throws IOException {

        this.name = nm;

        ValueList vl = new ValueList();
        vl.addValue(new berval(val.getBytes()));
        this.lV = vl;
        berval[] bb = this.lV.getValues();
        int len = bb.length;

        for (int j = 0; j < len; j++) {
            byte[] temB = bb[j].getValue();
            String temS = new String(temB);

            aVls.put(Integer.toString( j ), temS);
        }
    } // LDAPAttribute()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Constructor to create an LDAPAttribute using a Value List.
     * @param nm the name of the attribute.
     * @param vl the valuelist of the attribute.
     * @throws IOException
     */
    public LDAPAttribute(String nm, ValueList vl) throws IOException {

        this.name = nm;

        this.lV = vl;
        berval[] bb = lV.getValues();
        int len = bb.length;

        for (int j = 0; j < len; j++) {
            byte[] temB = bb[j].getValue();
            String temS = new String(temB);

            aVls.put(Integer.toString( j ), temS);
        }


    } // LDAPAttribute()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Returns the name of the attribute.
     * @return the name of the attribute.
     */
    public String  getName() {  return name;  } // getName()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Returns the value list
     * @return the value list.
     */
    public ValueList  getValue() { return lV; } // getValue()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Returns an enumeration of the string attribute values
     * @return an enumeration containing all of the string values.
     */
    public Enumeration  getStringValues() { return aVls.elements();  } // getStringValues()
    //----------------------------------------------------------------------------------

} // class LDAPAttribute
