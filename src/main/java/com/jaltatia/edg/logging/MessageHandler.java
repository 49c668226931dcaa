package com.jaltatia.edg.logging;

/**
* <b>DESCRIPTION</b>.  Implement this interface in the class will receive messages.
* This class MUST BE registered with the Message class. Messages can be picked
* info by level with the various OnMessage implementations
* <p>&nbsp;</p>
*/

public interface MessageHandler
{

  	/**
  	* Handle the message
  	* @param level Type of message being logged (Info, Warning, Error, etc).
  	* @param msg String message.
	*/

	boolean OnMessage(int level, String msg);

  	/**
	* Handle the message based on an Exception
  	* @param msg String message.
  	* @param ex An exception object
	*/

	boolean Exception( String msg, Object ex );
}
