package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * For each command that is executed, there is a TriggerList, which has a
 * collection of triggers to run; these triggers are initialized when creating
 * the TriggerList. The execute method runs the triggers on a separate thread
 * and reports completion through a TriggerDone.
 * 
 */

public class TriggerList extends Thread {
	/**
	 * Hashtable containing all the trigger to be executed for the DIT
	 * operation.
	 */
	private Hashtable triggers = new Hashtable();

	/**
	 * The Image of this operation for each trigger, by trigger name.
	 */
	private Hashtable images = new Hashtable();

	/*
	 * The DN used for the LDAP operation.
	 */
	private String dn;

	private int ldap_status;

	private long wait_interval;

	private Execute.ActionResourceList resource;

	private TriggerDone done;

	/*
	 * The execution state is used to keep track of a sequence of action class
	 * invocations.
	 */
	private ExecuteState state;

	private Authorization bind_auth;

	static final boolean BeforeTrigger = true;

	private String top_level;

	String command_number;

	void decrement(int result, String strMsg) {
		/*
		 * Report error status code and substring.
		 */
		state.decrement(result, strMsg);
	}

	void decrement(Exception e) {
		Trigger.TimeOutDisp t = (Trigger.TimeOutDisp) Initialization.timeout;
		state.decrement(t.disposition);
	}

	public void print() {
		for (Enumeration keys = triggers.keys(); keys.hasMoreElements();) {
			System.out.println(keys.nextElement());
		}
	}

	public TriggerList() {
	}

	/*
	 * Check that a trigger's scope applies at the given depth below its DN.
	 */
	private boolean compatible(String scope, int level) {
		if (scope.equals(Trigger.Scope.base)) {
			return level == 0;
		} else {
			if (scope.equals(Trigger.Scope.one_level)) {
				return level == 1;
			} else {
				return true;
			}
		}
	}

	/*
	 * Construct a list of the triggers to execute. Triggers can be specified
	 * for a type, or for a position in the DN tree.
	 */
	TriggerList(Authorization super_user_auth, Object syntax,
			TriggerDB.Connection trigger_db, String when, String op,
			String[] types, LdapCommandStream ldap_access,
			LdapCommand command, String root, String dn, String command_number)
			throws IOException, LdapException {

		wait_interval = Initialization.timeout.time_out_milliseconds;

		this.command_number = command_number;
		this.dn = dn;

		trigger_db.start();
		try {
			add(trigger_db, types, when, op, dn, syntax);
		} finally {
			trigger_db.rollback();
		}

		for (Enumeration en = triggers.elements(); en.hasMoreElements();) {
			Trigger t = (Trigger) en.nextElement();

			if (super_user_auth.equals(t.triggerAuth)) {
				images.put(t.triggerName, new Image(syntax, t, ldap_access, command, dn));
			} else {
				if (Trigger.TrigWhen.before.equals(when)) {
					triggers.remove(t.triggerName);
				} else {
					images.put(t.triggerName, new Image(t, ldap_access, command, dn));
				}
			}
		}
	}

	/*
	 * This function adds the trigger names for a given DN and operation type to
	 * the actions.
	 */
	private void add(TriggerDB.Connection trigger_db, String[] types,
			String when, String op, String dn, Object syntax)
			throws IOException, LdapException {
		int i;

		for (i = 0; i < types.length; i++) {
			for (TriggerDB.TriggerEnumeration enum_ = trigger_db.typeGet(
					types[i], op, when); enum_.hasMoreElements();) {
				Trigger t = enum_.nextElement();
				triggers.put(t.triggerName, t);
			}
		}

		DN dn_rep = null;
		try {
			dn_rep = new DN(dn, syntax);

			for (i = 0; dn != null; dn = dn_rep.getDN(i)) {
				for (TriggerDB.TriggerEnumeration enum_ = trigger_db.dnGet(dn,
						op, when); enum_.hasMoreElements();) {
					Trigger t = enum_.nextElement();

					if (compatible(t.triggerScope, i)) {
						triggers.put(t.triggerName, t);
					}
				}

				i++;
			}
		} catch (DN.InvalidDN idn) {
			throw new LdapException(34, idn.toString());
		}
	}

	/**
	 * Execute the triggers in the list on a separate thread.
	 */
	public void execute(String dn, int ldap_status, Authorization bind_auth,
			TriggerDone done, Execute.ActionResourceList resource) {
		this.dn = dn;
		this.ldap_status = ldap_status;
		this.bind_auth = bind_auth;
		this.done = done;

		this.resource = resource;

		start();
	}

	public void run() {

		if (Initialization.debug != 0)
			Message.Trace("executing triggers for " + dn + " ("
					+ command_number + ")");

		Enumeration en = triggers.elements();

		int eCount = triggers.size();

		Message.Trace("Processing " + Integer.toString(eCount)
				+ " triggers for command " + command_number);

		state = new ExecuteState(triggers.size(), command_number);

		try {
			synchronized (state) {

				for (; en.hasMoreElements();) {
					Trigger trig = (Trigger) en.nextElement();
					if (Initialization.debug != 0) {
						trig.print();
					}

					Execute exec = GetExecute.get(trig, resource);

					exec.execute_action(this, dn, (Image) images.get(trig.triggerName),
							command_number, ldap_status, bind_auth);
				}
				Message.Trace("thread waiting for command: " + command_number);
				state.wait(wait_interval);
				Message.Trace("thread resuming for command: " + command_number);
			}
		} catch (InterruptedException e) {
			Message.Trace("Run() interrupted");
		}

		state.stop();

		if (Initialization.debug != 0) {
			Message.Trace("Trigger execution " + command_number
					+ " returns " + state.result);
		}

		done.notify(state);
	}

	/*
	 * Remove triggers that no longer exist from the list.
	 */
	public boolean exist() throws IOException, LdapException {
		boolean exists = false;

		if (triggers.size() == 0) {
			return false;
		} else {
			for (Enumeration trigs = triggers.elements(); trigs
					.hasMoreElements();) {
				Trigger t = (Trigger) trigs.nextElement();

				if (((Image) images.get(t.triggerName)).monitorCheck()) {
					exists = true;
				} else {
					triggers.remove(t.triggerName);
				}
			}
		}
		return exists;
	}

	/*
	 * Remove triggers whose filter does not match the DN; return whether any
	 * triggers remain.
	 */
	public boolean filter(LdapCommandStream stream) throws IOException,
			LdapException {
		boolean exists = false;

		if (triggers.size() == 0) {
			return false;
		} else {
			for (Enumeration trigs = triggers.elements(); trigs
					.hasMoreElements();) {
				Trigger trig = (Trigger) trigs.nextElement();
				LdapCommandStream ldap_access = ((Image) images.get(trig.triggerName))
						.getStream(stream);

				String filter = trig.triggerFilter;

				if (filter.length() != 0) {
					if (!ldap_access.filter(dn, filter)) {
						triggers.remove(trig.triggerName);
					}
				}
			}
		}
		return triggers.size() != 0;
	}
}
