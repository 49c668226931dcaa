package com.jaltatia.lcds;

public class RollbackFailure extends Exception {

	/*<description>RollbackFailure is invoked if the RollbackUpdates() call fails.</description>*/

}
