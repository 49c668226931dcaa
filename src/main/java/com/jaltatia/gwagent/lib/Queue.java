/*
 * Implements a ticket lock: enqueue() hands out increasing numbers, wait() blocks until the
 * caller's number is being served, and dequeue() moves to the next number and wakes waiters. Each
 * caller must take, wait on and release its ticket in that order.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

/**
 * a queuing object to handle scheduling of LDAP commands before triggers
 * and after triggers
 */
class Queue {
	int serving = 0;
	int last_customer = 0;
	synchronized  int enqueue() { return last_customer++; };
	synchronized void wait(int my_number, String debug) {
		try {
			while (my_number > serving) {
                if(debug == null){
                    debug = "";
                }
                Message.Trace("Queue waiting in command: " + debug);
                wait();
                Message.Trace("Done waiting in command: " + debug);
            }
		}
		catch (InterruptedException e) {}
		if (debug != null) 
			Message.Trace("get semaphore " + this + " " + debug + " mynumber=" + my_number + " serving=" + serving);
	};
	synchronized boolean dequeue(String debug) {
		if (debug != null)
			Message.Trace("releasing semaphore " + this + " " + debug + " serving=" + serving);
		// Returns true when no issued ticket remains; after tickets 0 and 1 were issued, the
		// second release makes serving 2 and skips the wakeup.
		if (++serving == last_customer) return true;
		notifyAll();
		return false;
	};
}
