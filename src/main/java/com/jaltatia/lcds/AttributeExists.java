package com.jaltatia.lcds;

public class AttributeExists extends Exception {

	/*<description>AttributeExists is invoked if the attribute specified for addition to the object already exists.</description>*/

}
