package com.jaltatia.ldap.util;

import java.io.IOException;

/**
 *BER (Basic Encoding Rule) wrapper of a bytes-stream in lightweiht directory protocol
 */

public class berval{
	private int bv_len=0;
	private byte bv_val[]=null;
    
	public berval(){
    };
    
	public berval(byte s[]){
		bv_len=s.length;
		bv_val=s;
	}

  	/**
   	 *Get the bytes-stream enclosed
    */

	public byte[] getValue()throws IOException{
		if (bv_val==null){
			System.err.println("berval: bv_val is not defined.");
			throw new IOException();
		}
    		return this.bv_val;
  	}

 	/**
   	 *Get the length of the bytes-stream enclosed    
   */
  
  	public int getLength(){
    		return this.bv_len;
  	}
}
