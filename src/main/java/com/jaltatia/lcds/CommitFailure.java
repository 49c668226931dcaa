package com.jaltatia.lcds;

public class CommitFailure extends Exception {

	/*<description>CommitFailure is invoked if the CommitUpdates() call fails.</description>*/

}
