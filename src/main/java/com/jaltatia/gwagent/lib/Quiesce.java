/*
 * Listens on a port for a client that sends the password; it then stops new work from starting,
 * waits for running work counted by incrementOrPause and decrement to finish, answers with one
 * byte, and stays paused until the client sends a byte or closes. Work resumes after each
 * connection ends.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Quiesce extends Thread {
	private String password;
	private boolean quiesce_flag = false;
	private int buffer_leng;
	private byte [] buffer;
	private ServerSocket server;
	private int count = 0;
	public Quiesce() throws IOException {
		int port = Initialization.quiescePort;
		password = Initialization.quiescePassword;
		// A port of -1 or an empty password disables the listener: no thread starts and server
		// stays null.
		if (port == -1 || password.length() == 0) return;
		this.setDaemon(true);
		Message.Info("starting quiesce on: " + port);
		server = new ServerSocket(port);
		buffer_leng = password.length(); 
		buffer = new byte[buffer_leng];
		start();
	}
	
	private boolean quiesceOk(InputStream in)throws IOException {
		int leng = 0;
		int offset = 0;
		byte []  buf = buffer;
		int num;
		while (true) {
			// Loops until exactly password-length bytes arrive, or the stream ends or fails.
			num = in.read(buf, offset, buffer_leng - leng);
			if (num > 0) {
				offset+=num;
				leng += num;
				if (leng == buffer_leng) break;
			}
			else break;
		}
		String val = new String(buffer);
		if (val.equals(password)) return true;
		Message.Error("quiesce fails: " + val);
		return false;
	}
	public void run() {
		Socket s = null;
		while (true) {
			try {
				s = server.accept();
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream(); 
				if (quiesceOk(in)) {
					this.quiesce();
					out.write(1);
					out.flush();
					// Blocks until the client sends a byte or closes, keeping work paused for that
					// whole time.
					in.read();
				}
			}
			catch (IOException e) {} 
			// Runs after every connection, whether it succeeded or not, so a failed attempt or an
			// I/O error does not leave work paused.
			endQuiesce();
			try {

				if (s != null) s.close();
			}
			catch (IOException e) {}
			s = null;
		}
	}
	public synchronized void  decrement() { 
		count--; 
		if (count == 0) notifyAll(); 
	}
	private void do_wait() {
		try {
			wait();
		}
		catch (InterruptedException e) {};
	}

	private synchronized void quiesce() {
		quiesce_flag = true;
		if (Initialization.debug > 0) 
			Message.Trace("start quiescing");
		// The flag is already set, so new callers block in incrementOrPause while this waits for
		// decrement() to bring the count to zero.
		if (count > 0) do_wait();
		if (Initialization.debug > 0) 
			Message.Trace("end quiescing");
	}
	/**
	 * Each caller must later call decrement() once; while quiescing, new work waits here until
	 * endQuiesce() clears the flag.
	 */
	public synchronized void incrementOrPause() {
		while (quiesce_flag) do_wait();		
		count++;
	}

	synchronized void endQuiesce() {
		quiesce_flag = false;
		if (Initialization.debug > 0) 
			Message.Trace("endQuiesce(): resuming");
		notifyAll();
	}
}
