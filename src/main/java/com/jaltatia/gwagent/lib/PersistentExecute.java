package com.jaltatia.gwagent.lib;

/**
 * For a trigger that uses a persistent TCP connection 
 */
class PersistentExecute  extends Execute {
	public void run() {
		try {
			ConnectionHandle h = new ConnectionHandle(trigger);
			PersistentConnection t;
			if ((t = (PersistentConnection)resource.get(h)) == null) {
				t = new PersistentConnection(h);
				resource.put(h, t);
			}
			t.write(this);
		}
		catch (Exception e) {
			this.notify(e);
		}
	}
}
