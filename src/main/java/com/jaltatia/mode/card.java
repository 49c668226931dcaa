package com.jaltatia.mode;

public class card {
  public Object getValue() {return(null);}
  public void setValue(Object x) {return;}
  
  }
