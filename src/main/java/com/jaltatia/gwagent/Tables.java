/*
 * Groups four Hashtables, named needs, event, operation and scope, and prints each of them to
 * standard output under a given title.
 */
package com.jaltatia.gwagent;

import java.util.Hashtable;

class Tables {
    Hashtable needs = new Hashtable();
    Hashtable event = new Hashtable();
    Hashtable operation = new Hashtable();
    Hashtable scope = new Hashtable();

    void print (String title) {
	System.out.println ("Tables: " + title);
	System.out.println ("needs: " +needs);
	System.out.println ("events:" + event);
	System.out.println ("operation:"+operation);
	System.out.println ("scope: "+scope);
    }
}
