/*
 * Renders an AttributeList as text, one line per attribute: the name, a colon, then each value
 * after a space. For example, cn with values a and b gives "cn: a b" and a newline; an empty list
 * gives an empty string.
 */
package com.jaltatia.ldap.util;

import com.jaltatia.ldap.messages.AttributeList;

import java.io.IOException;
import java.util.Enumeration;

public class DataTypeConverter {

    /**
     * Each attribute name with its values, one attribute a line.
     */
    public static String AttributesToString(AttributeList attributes) {
        StringBuffer sb = new StringBuffer();
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            sb.append(name).append(":");
            berval values[] = attributes.getValue(name).getValues();
            for (int i = 0; i < values.length; i++) {
                try {
                    // Bytes become text in the platform's default charset. A value whose getValue
                    // throws IOException prints as "?", and the rest of the line still follows.
                    sb.append(" ").append(new String(values[i].getValue()));
                } catch (IOException e) {
                    sb.append(" ?");
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
