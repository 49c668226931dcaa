package com.jaltatia.lcds;

public class InvalidSession extends Exception {

	/*<description>InvalidSession is invoked if an invalid Session is specified for a certain operation.</description>*/

}
