/*
 * Syntax whose canonical form is the input string, returned unchanged.
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class accountCreateSyntax implements Syntax, Serializable {
    public accountCreateSyntax() {
    }

    public Object canonical(String value){
	return value;
    }
}
