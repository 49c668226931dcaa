/*
 * Pairs a decoded object with a byte count given by the caller; both are set once in the
 * constructor and only read afterward.
 */
package com.jaltatia.mode.util.cdrutil;

public class CDRdecoding {
  private Object decoding;
  private int decoded_bytes;
  public CDRdecoding(Object data,int len) {
    decoding = data;
    decoded_bytes = len;
  }
  public Object getData() {return(decoding);
  }
  public int getEncodingLength() {return(decoded_bytes);
  }
}
