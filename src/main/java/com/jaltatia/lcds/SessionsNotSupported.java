package com.jaltatia.lcds;

public class SessionsNotSupported extends Exception {

	/*<description>SessionsNotSupported occurs when a call to StartDirectorySession is made on a directory that does not support transaction sessions. In this case, the directory implementation may choose to optimize out any other session-controlled transaction calls.</description>*/

}
