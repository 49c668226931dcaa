/*
 * Checked exception whose toString returns only the stored message, which the stream wraps into
 * IOException text.
 */
package com.jaltatia.lcds;

public class DirectoryAccessError extends Exception {

	String message;

	public DirectoryAccessError(String message) {
		this.message = message;
	}

	public String toString() {
		return message;
	}
}
