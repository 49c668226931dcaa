package com.jaltatia.lcds;

public class DataWriteError extends Exception {

	/*<description>
	 * DataWriteError is invoked when an attribute value cannot be written to the directory.
	 * </description>*/

}
