/*
 * Reads ten-byte replies for one persistent connection on its own thread: nine bytes of decimal
 * request number, then one result byte, passed to the connection. When the stream ends or fails,
 * all pending requests are notified unless the connection marked itself closed.
 */
package com.jaltatia.gwagent.lib;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class to handle the reading of responses from the trigger over a
 * persistent connection
 */
class Reader extends Thread {
	PersistentConnection conn;
	Reader(PersistentConnection c) {
		conn = c;
		// The thread starts at once, so conn.socket must already be set.
		this.start();
	}
	boolean read(byte[] buffer, InputStream i) throws IOException {
		int amount_to_read = 10;
		int offset = 0;
		int num_read;
		while (true) {
			num_read = i.read(buffer, offset, amount_to_read);
			if (num_read <= 0) break;
			amount_to_read -= num_read;
			offset += num_read;
			if (amount_to_read == 0) return true;
		}
		return false;
	}
	public void run() {
		try {
			InputStream i = conn.socket.getInputStream();
			byte[] buffer = new byte[10];
			while (read(buffer, i)){
				String  code = new String(buffer);
				// For example "000000042" followed by byte 1 notifies request 42 with result 1.
				Integer v = new Integer(code.substring(0,9));
				conn.notify(v, buffer[9]);
			}
			throw new EOFException();   // closed by the action server
		} catch (IOException x) {
			if (!closed) conn.notify_all(x);
		}
	}
	boolean closed = false;
	void signal_done() { closed = true; }
}
