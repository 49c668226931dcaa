package com.jaltatia.ldap.messages;

import java.io.OutputStream;

/**
 * MessagePrinter is used to display some LDAP requests and responses. 
 */
public class MessagePrinter {
  
  /**
   * The output stream where the message will be printed out.
   */
  static OutputStream out = System.out;

  /**
   * Set the outputstream where the messages will be printed out.
   * 
   * @param stream The output stream where the message will be printed out.
   */
  public static void setOutputStream(OutputStream stream) {
    out = stream; 
  }
  
  /**
   * Print a message indicting the begin of displaying a message.
   * 
   * @param name The name of the message to be printed out.
   */
  public static void printBegin(String name) {
    String line = "****** " + name + " begin ******\n";
    
    try {
      byte[] buffers = line.getBytes();
      out.write(buffers);
      out.flush();
    }
    catch (Exception e) {
      System.err.println("message printing error " + e.toString());
    }
  }
  
  /**
   * Print a message indicating the end of displaying a message.
   * 
   * @param name The name of the message to be printed out.
   */
  public static void printEnd(String name) {
    String line = "****** " + name + " end ******\n";
    
    try {
      byte[] buffers = line.getBytes();
      out.write(buffers);
      out.flush();
    }
    catch (Exception e) {
      System.err.println("message printing error " + e.toString());
    }
  }

  /**
   * Print a integer.
   * 
   * @param name The name of the value.
   * @param i the value to be printed out.
   */
  public static void printContent(String name, int i) {
    String line = "***name = " + name + ", value = " + i + "\n";
    
    try {
      byte[] buffers = line.getBytes();
      out.write(buffers);
      out.flush();
    }
    catch (Exception e) {
      System.err.println("message printing error " + e.toString());
    }
  }

  /**
   * Print a boolean value.
   * 
   * @param name The name of the value.
   * @param boo The value to be printed out.
   */
  public static void printContent(String name, boolean boo) {
    String line = "***name = " + name + ", value = " + boo + "\n";
    
    try {
      byte[] buffers = line.getBytes();
      out.write(buffers);
      out.flush();
    }
    catch (Exception e) {
      System.err.println("message printing error " + e.toString());
    }
  }

  /**
   * Print an object value. String arrays are printed as their elements,
   * each followed by a colon.
   * 
   * @param name The name of the value.
   * @param obj The value to be printed out.
   */
  public static void printContent(String name, Object obj) {
	  String line = "";	  
	  if (obj instanceof String[]) {
		  String contents[] = (String[])obj;
		  String cont = "";
		  
		  if (contents != null && contents.length != 0) {
			  for (int i=0; i<contents.length; i++) {
				  cont += contents[i] + ":";
			  }
		  }
		  
		  line += "***name = " + name + ", value = " + cont + "\n";
	  }
	  else {
		  line += "***name = " + name + ", value = " + obj + "\n";
	  }
	  
	  
    try {
    	byte[] buffers = line.getBytes();
    	out.write(buffers);
    	out.flush();
    }
    catch (Exception e) {
    	System.err.println("message printing error " + e.toString());
    }
  }
}
