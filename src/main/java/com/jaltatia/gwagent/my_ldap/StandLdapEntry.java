/*
 * Keeps one directory entry as an AttributeList whose attribute names are stored lowercased, so
 * every lookup lowercases its argument before reading. Values are held as raw berval lists;
 * getValue and the helpers built on it turn them into strings, dropping any that cannot be read.
 * copy gives a separate set of value lists so a caller can change the copy without touching the
 * original.
 */
package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.ldap.messages.AttributeList;
import com.jaltatia.ldap.messages.ValueList;
import com.jaltatia.ldap.util.berval;

import java.io.IOException;
import java.util.Enumeration;

public class StandLdapEntry implements LdapEntry
{
    /**
     * Package-visible so StandLdapCommandStream.add can send it directly.
     */
    AttributeList attribute_list;

    //-------------------------------------------------------------
    public boolean is_null() {
        Enumeration e = attribute_list.getAttributeNames();
        // True when the entry has no attributes, as for the empty entry getEntry returns when
        // nothing matched.
        return !e.hasMoreElements();
    }

    private static ValueList copy(ValueList src) {
        // New array holding the same berval objects; only the list is separate, the values
        // themselves are shared.
        berval[] in = src.getValues();
        berval[] out = new berval[in.length];
        for (int i=0;i<in.length;i++)
            out[i] = in[i];

        return new ValueList(out);
    }

    //-------------------------------------------------------------
    StandLdapEntry copy() {
        Enumeration e = attribute_list.getAttributeNames();
        StandLdapEntry out = new StandLdapEntry();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            out.attribute_list.addAttribute(name,copy(attribute_list.getValue(name)));
        }
        return out;
    }

    void addAttribute(String name,ValueList v) {
        attribute_list.addAttribute(name.toLowerCase(),v);
    }
    public void addAttribute(String name,String value[]) {
        int l = value.length;
        berval[] b = new berval[l];
        for (int i=0;i<l;i++)
            b[i]=new berval(value[i].getBytes());
            attribute_list.addAttribute(name.toLowerCase(),new ValueList(b));
    }

    public void addAttribute(String name,String value) {
        String[] v = new String[1];
        v[0] = value;
        addAttribute(name,v);
    }

    public Object[] getValueObj(String name) {
        return null;
    }

    public ValueList rawGetValue(String name) {
        return attribute_list.getValue(name.toLowerCase());
    }

    //-------------------------------------------------------------
    public String[] getValue(String name) {
        ValueList value = attribute_list.getValue(name.toLowerCase());
        berval ber[];
        // A missing attribute or one without a value array gives an empty array, never null.
        if ((value == null) || ((ber = value.getValues()) == null)) {
            // return an empty array
            return new String[0];
        }
        int l = ber.length;
        int i;
        int nl = l;
        String[] s = new String[l];
        for (i=0;i<l;i++) {
            try {
                s[i] = new String(ber[i].getValue());
            } catch (IOException e) {
                s[i] = null;
                nl--;
            }
        }
        // Example: three values where the second fails to read give a two-element array of the
        // first and third.
        if (nl != l) {
            String[] t = new String[nl];

            // at least one value could not be read - such values are
            // silently discarded

            int j = 0;
            for (i=0;i < l;i++) {
                if (s[i] != null) t[j++] = s[i];
            }

            s = t;
        }
        return s;
    }

    //-------------------------------------------------------------
    public Enumeration getAttributeNames() {
        return attribute_list.getAttributeNames();
    }

    //-------------------------------------------------------------
    public StandLdapEntry(AttributeList attribute_list) {
        // Copies the names into a new list, lowercasing each, but the value lists are the source's
        // own objects.
        Enumeration e = attribute_list.getAttributeNames();
        AttributeList out = new AttributeList();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            out.addAttribute(name.toLowerCase(),attribute_list.getValue(name));
        }

        this.attribute_list = out;
    }

    //-------------------------------------------------------------
    public StandLdapEntry() {
        attribute_list = new AttributeList();
    }

    //-------------------------------------------------------------
    public void print(String header) {
        System.out.println(header);
        Enumeration e = attribute_list.getAttributeNames();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            System.out.println("\t"+name);
            String[] v = getValue(name);
            for (int i=0;i<v.length;i++)
                System.out.println("\t\t"+v[i]);
        }
    }

    //-------------------------------------------------------------
    public String get_attribute(String name) {
        String[] v = getValue(name);
        // First value, or "" when the attribute has none.
        if (v.length==0) return "";
        else return v[0];
    }

    //-------------------------------------------------------------
    public int get_int_attribute(String name) {
        String[] v = getValue(name);
        int s ;
        if (v.length==0)
            s = 0;
        else
            try {
                // Parses the first value in base ten; for example "12" gives 12, while a missing
                // or non-numeric value such as "x" gives 0.
                s = (new Integer(v[0])).intValue();
            } catch (Exception e) {
                s = 0;
            }
        return s;
    }
}
