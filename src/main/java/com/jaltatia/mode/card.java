/*
 * Holds one untyped value that a getter reads and a setter replaces.
 */
package com.jaltatia.mode;

public class card {
  private Object value;
  public Object getValue() {return(value);}
  public void setValue(Object x) {value = x;}
  
  }
