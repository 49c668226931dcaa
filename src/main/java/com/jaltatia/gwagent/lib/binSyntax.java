/*
 * Syntax whose canonical form is the input string, returned unchanged.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class binSyntax implements Syntax, Serializable {
    public binSyntax() {
    }

    public Object canonical(String value)
        throws DN.InvalidDN{
	    return value;
    }
}
