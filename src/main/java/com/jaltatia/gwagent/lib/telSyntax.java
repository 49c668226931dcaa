/*
 * Syntax that canonicalises telephone numbers by dropping every space and hyphen and keeping all
 * other characters in order, e.g. "555-12 34" becomes "5551234".
 */
package com.jaltatia.gwagent.lib;

import java.io.Serializable;

class telSyntax implements Syntax, Serializable {
    public telSyntax() {
    }

    public Object canonical(String value){
        int v_index = 0;
        int leng = value.length();
        // Sized to the input length, the most characters that can be kept; v_index counts the kept
        // ones and bounds the result string.
        char v[] = new char[leng];

        for (int i = 0 ; i < leng ; i++) {
            char c = value.charAt(i);
            switch(c) {
            case ' ':
            case '-':
                break;
            default:
                v[v_index++] = c;
            }
        }
        return new String(v, 0, v_index);
    }
}
