/*
 * Shares one socket to a trigger server among many requests: write() tags each message with a
 * fresh number and records the request under it, and the Reader started in the constructor routes
 * each reply back through notify() by that number. A failure notifies every pending request and
 * closes the socket.
 */
package com.jaltatia.gwagent.lib;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * code for a single triggerIP/triggerPort connection if the trigger is
 * "PersistentTCP"
 */
class PersistentConnection extends Execute.ActionResource {
	Socket socket;
	Reader reader;
	/**
	 * Requests sent but not yet answered, keyed by the number written with their message.
	 */
	Hashtable pending = new Hashtable();
	static I code = new I();
	Exception except = null;

	Integer bump() { 
		return code.bump();
	}

	public void dealloc() {
		try {
			Thread.sleep(5000);	
		}
		catch (InterruptedException e) {}
		try {
			// Marking the reader done first stops its read error on the closing socket from being
			// reported again through notify_all.
			if (socket != null)  reader.signal_done();
			socket.close();
		}
		catch (IOException e) {}
	}
	PersistentConnection(ConnectionHandle h) throws IOException {
		socket = new Socket(h.ip, h.port);
		reader = new Reader(this);
	}
	synchronized void write(Execute x) {
		if (socket == null) {
			x.notify(except);
		}
		else try{
			Integer i =  bump();
			// Recorded before writing so that a fast reply always finds its request.
			pending.put(i, x);
			Msg m = x.getMsg(socket);
			m.print(socket.getOutputStream(), i.intValue());
		}
		catch (Exception e) {
			notify_all(e);
		}
	}
	void notify(Integer i, int result) {
		Execute x = (Execute)pending.get(i);
		pending.remove(i);
		x.notify(result);
	}
	void notify(Integer i, Exception e) {
		dealloc();
		Execute x = (Execute)pending.get(i);
		pending.remove(i);
		x.notify(e);
	}
	void notify_all(Exception e) {
		except = e;
		dealloc();
		for (Enumeration exect = pending.elements(); exect.hasMoreElements();) {
			Execute x = (Execute)exect.nextElement();
			x.notify(e);
			
		}
	}


}
