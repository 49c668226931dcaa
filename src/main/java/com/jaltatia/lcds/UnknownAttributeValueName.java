package com.jaltatia.lcds;

public class UnknownAttributeValueName extends Exception {

	/*<description>UnknownAttributeValueName is invoked if an unknown attribute value name is addressed in the attribute value of an object.</description>*/

}
