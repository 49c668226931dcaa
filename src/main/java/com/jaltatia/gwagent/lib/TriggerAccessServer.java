package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One of these is created for each client connection to the trigger database.
 * 
 */
public class TriggerAccessServer extends Thread {

	TriggerDB db;

	TriggerDB.Connection conn;

	TriggerDB.TriggerEnumeration enum_;

	InputStream in;

	OutputStream out;

	TriggerMessageResponse response;

	/*
	 * The first message from the client must be an 'open connection' message.
	 */
	private void setConnection() throws IOException, IndexOutOfBoundsException, NumberFormatException {
		Decoder d = new Decoder(in);
		TriggerMessage msg = new TriggerMessage(d);
		Encoder e;
		TriggerMessageResponse rsp;

		if (msg.command != 12) {
			throw new IOException("not connection message");
		}
		conn = db.connect(msg.auth, true);

		e = new Encoder();
		rsp = new TriggerMessageResponse(0);
		rsp.put(e);
		e.flush(out);
	}

	public void run() {
		try {
			setConnection();

			while (true) {
				Decoder d = new Decoder(in);
				TriggerMessage msg = new TriggerMessage(d);
				TriggerMessageResponse rsp = execute(msg);

				if (Initialization.debug > 0) {
					msg.print();
					rsp.print();
					System.out.println("");
				}
				Encoder e = new Encoder();
				rsp.put(e);
				e.flush(out);
			}
		} catch (EOFException e) {
			if (Initialization.debug != 0)
				Message.Exception("EOF condition: Stopping trigger connection.");
		} catch (Exception e) {
			if (Initialization.debug != 0)
				Message.Exception("Stopping trigger connection: ", e);
		}

		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}

			out.close();
			in.read();
		} catch (IOException e) {
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/*
	 * Constructor; serves the connection on the calling thread.
	 */
	public TriggerAccessServer(InputStream in, OutputStream out, TriggerDB db) {
		this.db = db;
		this.in = in;
		this.out = out;
		conn = null;

		System.out.println("starting trigger connection");
		run();
	}

	/*
	 * Turn the trigger being enumerated into a trigger response message.
	 */
	private TriggerMessageResponse nextTrigger() {
		TriggerMessageResponse r;

		if (!enum_.hasMoreElements()) {
			r = new TriggerMessageResponse(0);
		} else {
			try {
				r = new TriggerMessageResponse(enum_.nextElement());
			} catch (IOException e) {
				r = new TriggerMessageResponse(e);
			}
		}
		return r;
	}

	/*
	 * Based on the operation of the command message received, invoke the
	 * matching operation.
	 */
	private TriggerMessageResponse execute(TriggerMessage msg) {
		TriggerMessageResponse r;

		try {
			switch (msg.command) {
			case 8: // next trigger
				return nextTrigger();

			case 3: // create trigger
				conn.createTrigger(msg.trigger);
				r = new TriggerMessageResponse(0);
				break;

			case 4: // delete trigger
				conn.deleteTrigger(msg.name);
				r = new TriggerMessageResponse(0);
				break;

			case 6: // fetch named trigger
				return new TriggerMessageResponse(conn.fetch(msg.name));

			case 5: // all triggers
				enum_ = conn.allTriggers();
				return nextTrigger();

			case 10: // triggers by DN
				enum_ = conn.dnGet(msg.name, msg.operator, msg.when);
				return nextTrigger();

			case 0: // triggers by type
				enum_ = conn.typeGet(msg.name, msg.operator, msg.when);
				return nextTrigger();
			case 11: // start transaction
				conn.start();
				r = new TriggerMessageResponse(0);
				break;

			case 1: // commit
				conn.commit();
				r = new TriggerMessageResponse(0);
				break;

			case 2: // rollback
				conn.rollback();
				r = new TriggerMessageResponse(0);
				break;

			case 7: // delete all triggers
				conn.deleteAllTriggers();
				r = new TriggerMessageResponse(0);
				break;

			default:
				/*
				 * Unknown command -- return a success anyway.
				 */
				r = new TriggerMessageResponse(0);
				break;
			}
		} catch (DN.InvalidDN dn) {
			r = new TriggerMessageResponse(dn);
		} catch (LdapException.LdapNameNotUniqueException dn) {
			r = new TriggerMessageResponse(dn);
		} catch (LdapException.LdapNameNotFoundException dn) {
			r = new TriggerMessageResponse(dn);
		} catch (LdapException.LdapAuthException dn) {
			r = new TriggerMessageResponse(dn);
		} catch (IOException e) {
			r = new TriggerMessageResponse(e);
		} catch (LdapException.LdapTransactionException lte) {
			r = new TriggerMessageResponse(lte);
		}

		return r;
	}
}
