/*
 * Sends TriggerMessages through one shared static Client, turns each TriggerMessageResponse into a
 * boolean, and main drives a trigger server through a fixed sequence. post stores the last
 * response and its exception_code in static fields. Code 1 prints the returned trigger and yields
 * true, any other non-zero code is traced with its message, and 0 yields false. The check
 * overloads differ only in how the message is built, and client must be assigned before any of
 * them runs. main authenticates, registers three triggers, then lists and fetches them by name,
 * type and dn.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

import java.io.IOException;
import java.net.Socket;

public class ClientServer {
	static Client client;
	static TriggerMessageResponse response;
	static int code;

	// given a trigger message give me the server
	// response

	private static boolean post(TriggerMessage msg) throws IOException, NumberFormatException, IndexOutOfBoundsException {
		response = client.postMessage(msg);
		code = response.exception_code;

		if (code == 1) {
			response.trigger.print();
			return true;
		} else if (response.exception_code != 0) {
			Message.Trace(
				response.exception_message
					+ " ("
					+ response.exception_code
					+ ")");
		}
		return false;
	};

	static boolean check(int operation)
		throws IOException, NumberFormatException, IndexOutOfBoundsException {
		return post(new TriggerMessage(operation));
	};

	static boolean check(Authorization a)
		throws IOException, NumberFormatException, IndexOutOfBoundsException {
		return post(new TriggerMessage(a));
	};

	static boolean check(
			int code,
			String name)
	throws IOException, NumberFormatException, IndexOutOfBoundsException {
		return post(new TriggerMessage(code,name));
		};

	static void check(
		Trigger t)
		throws IOException, NumberFormatException, IndexOutOfBoundsException {
		// The result is dropped, so registration outcomes show only through the trace in post.
		post(new TriggerMessage(t));
	};

	static boolean check(
		int operation,
		String operator,
		String name,
		String when)
		throws IOException, NumberFormatException, IndexOutOfBoundsException {
		return post(new TriggerMessage(operation,operator,name,when));
	};

	// this serves as a client test
	public static void main(String args[]) throws IOException, IndexOutOfBoundsException, NumberFormatException {
		Authorization su = new Authorization("cn=Directory Manager", "PASSWORD_PLACEHOLDER");
		new AttributeSyntax();
		Socket server = new Socket("trigger-host.example",5000);
		// Must be set before the first check, since post uses this static client.
		client = new Client (server.getInputStream(),server.getOutputStream());
		// authenticate ourself
		check(su);
		check(11);
		check(7);
		Trigger t = new Trigger();

		t.triggerWhen = "before";
		t.triggerOp= "modify";
		t.triggerScope = "type";
		t.triggerIP = "trigger-host.example";
		t.triggerPort= "35126";
		t.triggerClassOrDn= "person";
		t.triggerName = "test name";
		t.triggerAuth = su;
		// register a by type trigger
		check (t);
		// The same Trigger object is changed and re-sent, so each registration differs only in the
		// fields set since the previous send.
		t.triggerName = "rest name";
		check (t);
		t.triggerName = "best name";
		t.triggerScope = "base";
		t.triggerClassOrDn= "o=test, o=bob";
		check (t);
		Message.Trace("Printing all triggers before commiting");
		check(5);
		while (check(8));
		check(1);
		check(11);
		Message.Trace("fetching test name");
		check(6, "test name");
		Message.Trace("fetching all triggers");
		check(5);
		while (check(8));
		Message.Trace("fetching type triggers");
		check(0, "modify", "person", "before");
		while (check(8));
		Message.Trace("fetching dn triggers");
		check(10, "modify", "o=test, o=bob", "before");
		while (check(8));
		check(4, "test name");
		check(1);
		check(11);
		Message.Trace("fetching all triggers");
		check(5);
		while (check(8));
		check(1);
		client.close();
	}
}
