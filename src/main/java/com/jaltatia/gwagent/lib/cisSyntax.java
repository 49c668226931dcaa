/*
 * Syntax that lower-cases with the default locale, so "ABC" and "abc" canonicalise to the same
 * value.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class cisSyntax implements Syntax, Serializable {
    public cisSyntax() {
    }

    public Object canonical(String value)
        throws DN.InvalidDN {
	    return value.toLowerCase();
    }
}
