package com.jaltatia.lcds;

public class DataReadError extends Exception {

	/*<description>
	 * DataReadError is invoked when an attribute value cannot be read from the directory.
	 * </description>*/

}
