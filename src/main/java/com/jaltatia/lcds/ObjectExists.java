package com.jaltatia.lcds;

public class ObjectExists extends Exception {

	/*<description>ObjectExists is invoked if the object specified for creation already exists.</description>*/

}
