/*
 * Syntax that parses the value as an int and returns its decimal text, so "007" becomes "7";
 * non-numeric text throws NumberFormatException.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class intSyntax implements Syntax, Serializable {
    public intSyntax() {
    }

    public Object canonical(String value)
        throws DN.InvalidDN {
        Integer i = Integer.valueOf(value);
        return i.toString();
    }
}
