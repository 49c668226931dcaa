/*
 * Syntax that returns the value as given, with no case folding.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class boolSyntax implements Syntax, Serializable {
    public boolSyntax() {
    }

    public Object canonical(String value) {
	return value;
    }
}
