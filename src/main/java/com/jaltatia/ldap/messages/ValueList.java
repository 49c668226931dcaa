/*
 * Holds berval values in insertion order; reads are bounds-checked and return null instead of
 * throwing.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.berval;

import java.util.Vector;

/**
 * Implement a list of berval 
 */

public class ValueList {
  Vector val=new Vector();

  public ValueList(){  }

  /**
   * Array entries are added as given, nulls included, unlike addValue.
   */
  public ValueList(berval args[]){
    if (args!=null){
      for (int i=0;i<args.length;i++)
      	val.addElement(args[i]);
    }
  }

  public void addValue(berval value){
    if (value!=null)
      val.addElement(value);
  }

  public int getLastIndex(){
    // -1 when empty, so getValues then returns an empty array.
    return (val.size()-1);
  }

  public berval getValue(int index){
    if (index<0 || index>getLastIndex())
      return null;
    return (berval)val.elementAt(index);
  }

  public berval[] getValues(){
    berval rtn[]=new berval[val.size()];
    for (int i=0;i<rtn.length;i++){
      rtn[i]=getValue(i);
    }
    return rtn;
  }
}
