/*
 * Declares two ways for an object to write itself to a DataOutputStream, each taking the same
 * arguments; either may throw IOException from the stream.
 */
package com.jaltatia.mode.util.cdrutil;

import java.io.DataOutputStream;
import java.io.IOException;

public interface Encodeable {
  /**
   * Unlike text_encode, this returns an int to the caller.
   */
  public int mode_encode(DataOutputStream output,int num,boolean asn1_length) throws IOException;
  public void text_encode(DataOutputStream output,int num,boolean asn1_length) throws IOException;//text encoding
  }
