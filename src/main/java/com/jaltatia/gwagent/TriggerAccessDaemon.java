/*
 * Serves a given listening socket on its own thread, which the constructor starts. For each
 * accepted connection it hands the input and output streams, with the shared TriggerDB, to a new
 * TriggerAccessServer. An IOException from accept or the streams is logged and the loop keeps
 * accepting.
 */
package com.jaltatia.gwagent;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.lib.TriggerAccessServer;
import com.jaltatia.gwagent.lib.TriggerDB;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class TriggerAccessDaemon
    extends Thread

{
    ServerSocket ss;
    TriggerDB db;
    TriggerAccessDaemon (
	ServerSocket ss,
	TriggerDB db) {
	this.ss = ss;
	this.db = db;
	start();
    }

    public void run () {
	while (true) {
	    try {
		Socket client = ss.accept();
		new TriggerAccessServer (client.getInputStream(),
					 client.getOutputStream(),
					 db);
	    }
	    catch (IOException e) {
		Message.Info("TriggerAccessServer exception: " + e);
	    }
	}
    }
}
