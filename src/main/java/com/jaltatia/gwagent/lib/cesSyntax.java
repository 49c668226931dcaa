/*
 * Syntax returning the value as given, so values differing only in case stay distinct.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class cesSyntax implements Syntax, Serializable {
    public cesSyntax() {
    }

    public Object canonical(String value)
        throws DN.InvalidDN {
	return value;
    }
}
