/*
 * Syntax that parses a value into a DN built with the stored syntax object; any DN.InvalidDN
 * raised while building it reaches the caller.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class dnSyntax implements Syntax, Serializable {
    Object syntax;
    public Object canonical(String value)
        throws DN.InvalidDN {
	return new DN(value, syntax);
    }
    dnSyntax(Object syntax) {
	this.syntax = syntax;
    }
}
