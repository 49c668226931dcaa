package com.jaltatia.gwagent.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Client {
	InputStream in;
	OutputStream out;

	// create a new client to server in.
	Client(
		InputStream in,
		OutputStream out) {
		this.in = in;
		this.out = out;
	}

	// post a trigger message and return the trigger
	// message response
	TriggerMessageResponse postMessage(
		TriggerMessage msg)
		throws IOException, NumberFormatException, IndexOutOfBoundsException {
		Encoder e = new Encoder();
		msg.put(e);
		e.flush(out);
		Decoder d = new Decoder(in);
		TriggerMessageResponse resp = new TriggerMessageResponse(d);
		return resp;
	}

	void close() {
		try {
			in.close();
		} catch (IOException e) {
		};
		try {
			out.close();
		} catch (IOException e) {
		};
	}
}
