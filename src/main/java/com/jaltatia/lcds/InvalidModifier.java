package com.jaltatia.lcds;

public class InvalidModifier extends Exception {

	/*<description>InvalidModifier is invoked if an invalid modifier is specified for the given object.</description>*/

}
