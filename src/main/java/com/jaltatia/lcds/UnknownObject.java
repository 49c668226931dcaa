package com.jaltatia.lcds;

public class UnknownObject extends Exception {

	/*<description>UnknownObject is invoked if the object specified for a certain operation is unknown in the directory.</description>*/

}
