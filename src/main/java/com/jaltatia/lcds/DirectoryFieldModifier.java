/*
 * Subtype of DirectoryField that adds an operation code; both constructors call the no-argument
 * superclass constructor, so getName and getValue return null, and getOperation returns 0.
 */
package com.jaltatia.lcds;

import com.jaltatia.mode.card;

public class DirectoryFieldModifier extends DirectoryField {
public DirectoryFieldModifier(String fieldName, card[] fieldValue) {
super();
}

public DirectoryFieldModifier(String fieldName, card[] fieldValue, int op) {
super();
}

public int getOperation() {
return 0;
}
}
