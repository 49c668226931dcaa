package com.jaltatia.ldap.messages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class LDAPAttributeSet {

    AttributeList ats = new AttributeList();
    Hashtable attributes = new Hashtable();


    //----------------------------------------------------------------------------------
    /**
     * Constructor Class for the LDAPAttribute Set.
     * An LDAPAttributeSet contains a set of attributes and their values.
     */
    public LDAPAttributeSet() {}
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Constructor Class for the LDAPAttribute Set.
     * An LDAPAttributeSet contains a set of attributes and their values.
     *
     * @throws IOException
     */
    public LDAPAttributeSet(AttributeList as) throws IOException {

        ats = as;

        Enumeration attr = as.getAttributeNames();

        LDAPAttribute lValue = null;

        int key = 0;

        while (attr.hasMoreElements()) {
            String attrName = (String)attr.nextElement();

            ValueList attrValues = as.getValue( attrName );

            lValue = new LDAPAttribute(attrName, attrValues);

            attributes.put(Integer.toString(key), lValue);

            key++;
        }

     } // LDAPAttributeSet()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Add an LdapAttribute to the Ldap Attribute Set.
     * @param attr the attribute to be added.
     * @throws IOException
     */
    public synchronized void add(LDAPAttribute attr) throws IOException  {

        int ss = 0;

        if( attributes != null ) {
            ss = attributes.size();
        }

        attributes.put(Integer.toString(ss), attr);
        ats.addAttribute( attr.getName(), attr.getValue() );

     } // add()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Gets the attribute list which is the basis of the structure.
     * @return an AttributeList.
     **/
    public AttributeList getValue()
    {
        return ats;
    } // getValue()
    //----------------------------------------------------------------------------------


    //----------------------------------------------------------------------------------
    /**
     * Returns the list of Attributes in the attribute list.
     * @return the list of attributes
     **/
    public Enumeration getAttributes()
    {
        return attributes.elements();
    } // getAttributes()
    //----------------------------------------------------------------------------------

} // class LDAPAttributeSet
