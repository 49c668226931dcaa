package com.jaltatia.lcds;

public class UnknownAttribute extends Exception {

	/*<description>UnknownAttribute is invoked if the attribute of an object in question is unknown.</description>*/

}
