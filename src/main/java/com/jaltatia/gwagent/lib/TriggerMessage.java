/*
 * Represents one trigger request sent over the wire: a numeric command plus only the fields that
 * command needs. The sending side builds a message with a constructor and calls put, which writes
 * the command code and then a field list chosen by the command. The receiving side rebuilds it
 * with the Decoder constructor, which reads the same fields in the same order, so the two switches
 * must stay in step. Create requests carry a whole Trigger, written by TriggerMessageResponse.put
 * and read back by get. print writes a one-line summary to standard output with the password
 * masked.
 */
package com.jaltatia.gwagent.lib;

import java.util.Hashtable;

class TriggerMessage {
    /**
     * Command codes, sent as the first int of every message; MessageInvalid is what the decoding
     * constructor sets when a body cannot be read.
     */
    static final int MessageFetchTypeTrigger = 0;
    static final int MessageFetchDNTrigger = 10;
    static final int MessageCommit = 1;
    static final int MessageRollback = 2;
    static final int MessageCreateTrigger = 3;
    static final int MessageDeleteTrigger = 4;
    static final int MessageAllTriggers = 5;
    static final int MessageFetchByName = 6;
    static final int MessageDeleteAll = 7;
    static final int MessageFetchNext = 8;
    static final int MessageInvalid = 9;
    static final int MessageStart = 11;
    static final int MessageConnect = 12;

    /**
     * Lookup from command code to display name, used only by getCommand; MessageInvalid has no
     * entry.
     */
    private static Hashtable commandName = new Hashtable();
    static {
	commandName.put(new Integer(MessageFetchTypeTrigger), "fetch type trig");
	commandName.put(new Integer(MessageFetchDNTrigger), "fetch dn trig");
	commandName.put(new Integer(MessageCommit), "commit");
	commandName.put(new Integer(MessageRollback), "rollback");
	commandName.put(new Integer(MessageCreateTrigger), "create");
	commandName.put(new Integer(MessageDeleteTrigger), "delete");
	commandName.put(new Integer(MessageAllTriggers), "fetch all");
	commandName.put(new Integer(MessageFetchByName), "fetch by name");
	commandName.put(new Integer(MessageDeleteAll), "delete all");
	commandName.put(new Integer(MessageFetchNext), "fetch next");
	commandName.put(new Integer(MessageStart), "start");
	commandName.put(new Integer(MessageConnect), "connect");
    }
    int command;
    Authorization auth;
    String operator;
    String name;
    String when;
    Trigger trigger;

    private String getCommand() {
	Object o = commandName.get(new Integer(command));
	if (o != null) {
	    return (String)o;
	}
	// Unmapped codes fall back to their number, e.g. a command of 9 prints as "command 9".
	return("command ") + command;
    }

    /**
     * Returns its argument unchanged; called wherever a when value is read.
     */
    private static String when_trans(String when)
	throws NumberFormatException {
	return when;
    }

    public void print() {
	System.out.print(("Request: command=") + getCommand());
	if (auth != null) {
	    // The real password is never printed, only a fixed mask.
	    System.out.print((" user=") + auth.get_user() + " password=" +
		"****");
	}
	if (name != null) {
	    System.out.print((" name=") + name);
	}
	if (operator != null) {
	    System.out.print((" operator=") + operator);
	}
	if (when != null) {
	    System.out.print((" when=") + when);
	}
	if (trigger != null) {
	    System.out.print((" trigger=") + trigger.triggerName);
	}
	System.out.println(("") );
    }

    private static String scope_trans(String scope)
	throws NumberFormatException{
	return scope;
    }

    private static String op_trans(String op)
	throws NumberFormatException{
	return op;
    }

    /**
     * Connect request; put reads user and password from auth, so auth must not be null.
     */
    public TriggerMessage(Authorization auth) {
	this.command = MessageConnect;
	this.auth = auth;
	this.operator = null;
	this.name = null;
	this.trigger = null;
    }
    public TriggerMessage(int command, String operator,
	String name, String when, Trigger trigger) {
	this.command = command;
	this.operator = operator;
	this.name = name;
	this.when = when;
	this.trigger = trigger;
	auth = null;
    }
    public TriggerMessage(int command, String operator,
	String name, String when) {
	this.command = command;
	this.operator = operator;
	this.name = name;
	this.when = when;
	this.trigger = null;
	auth = null;
    }
    /**
     * Create request carrying a whole trigger; put hands it to TriggerMessageResponse.put, so
     * trigger must not be null.
     */
    public TriggerMessage(Trigger trigger) {
	this.command = MessageCreateTrigger;
	this.operator = null;
	auth = null;
	this.name = null;
	this.when = null;
	this.trigger = trigger;
    }
    public TriggerMessage(int command) {
	auth = null;
	this.command = command;
	this.operator = null;
	this.name = null;
	this.when = null;
	this.trigger = null;
    }
    public TriggerMessage(int command, String name) {
	auth = null;
	this.command = command;
	this.operator = null;
	this.name = name;
	this.when = null;
	this.trigger = null;
    }
    /**
     * Reads the 14 trigger fields in exactly the order TriggerMessageResponse.put writes them.
     * Running past the end of the input gives IndexOutOfBoundsException and a non-numeric port
     * gives NumberFormatException; both reach the caller.
     */
    static Trigger get(Decoder in)
	throws IndexOutOfBoundsException, NumberFormatException{

	Trigger t = new Trigger();

	/* read the info for the trigger */
	t.triggerWhen = when_trans(in.readString());
	t.triggerClassOrDn = in.readString();
	t.triggerOp = op_trans(in.readString());
	t.triggerIP = in.readString();
	t.triggerActionClass = in.readString();
	t.triggerPort = in.readString();
	// throws NumberFormatException if the port is not numeric
	new Integer(t.triggerPort);
	t.triggerName = in.readString();
	t.triggerArg = in.readString();
	t.triggerScope = scope_trans(in.readString());
	t.triggerNeeds = in.readInt();
	t.triggerModifiedFields = in.readStringArray();
	t.triggerFieldsOfInterest = in.readStringArray();
	t.triggerFilter = in.readString();
	t.triggerDescription = in.readString();

	return t;
    }

    /**
     * Commit, rollback, delete all, fetch all and any unlisted code send only the command code.
     */
    void put(Encoder out) {
	out.print(command);
	switch(command) {
	    case MessageFetchTypeTrigger:
	    case MessageFetchDNTrigger:
		    out.print(name);
		    out.print(operator);
		    out.print(when);
		break;
	    case MessageCreateTrigger:
		TriggerMessageResponse.put(out, trigger);
		break;
	    case MessageDeleteTrigger:
	    case MessageFetchByName:
		    out.print(name);
		break;
	    case MessageConnect:
		out.print(auth.get_user());
		out.print(auth.get_password());
		break;
	    case MessageCommit:
	    case MessageRollback:
	    case MessageDeleteAll:
	    case MessageAllTriggers:
	    default:
	}
    }

    public TriggerMessage(Decoder in)
	throws IndexOutOfBoundsException, NumberFormatException{

	trigger = null;
	name = null;
	when = null;
	operator = null;
	// Read outside the try, so input too short to hold even the command throws to the caller
	// instead of yielding MessageInvalid.
	command = in.readInt();
	try {
	    switch(command) {
	    case MessageFetchTypeTrigger:
	    case MessageFetchDNTrigger:
		    name = in.readString();
		    operator = op_trans(in.readString());
		    when = when_trans(in.readString());
		break;
	    case MessageCreateTrigger:
		trigger = TriggerMessage.get(in);
		break;
	    case MessageDeleteTrigger:
	    case MessageFetchByName:
		    name = in.readString();
		break;
	    case MessageConnect:
		// Java evaluates arguments left to right, so the user is read before the password,
		// matching the order put writes them.
		auth = new Authorization(in.readString(), in.readString());
		break;
	    case MessageCommit:
	    case MessageRollback:
	    case MessageDeleteAll:
	    case MessageAllTriggers:
	    default:
	    }
	} catch (IndexOutOfBoundsException e) {
	    // A truncated body or a bad port turns the whole message into MessageInvalid; fields
	    // already read keep their values.
	    command = MessageInvalid;
	} catch (NumberFormatException e) {
	    command = MessageInvalid;
	}
    }
}
