package com.jaltatia.ldap.util;

/**
 * Wrap an object with the encoding length,utilized in ldapcdr 
 */

public class Eobj {
	private Object obj;
	private int cnt;

  	/**
  	 *constructor
   	 */
  
	public Eobj(Object d,int b){
		obj=d;
		cnt=b;
	}
    
    /**
     *Get the object enclosed in this
     */
  
	public Object getData(){
		return  obj;
	}
	/**
	 *Get the BER-Encoding length    
	 */
  
	public int getEncodingLength(){
		return  cnt;
	}
}
