/*
 * Carries the result of a trigger request back as a status code plus, depending on the code, a
 * Trigger or an error text. Server code builds one from a code, a Trigger or a caught exception,
 * each exception type mapping to its own code, and put writes it; the receiver rebuilds it with
 * the Decoder constructor. The static put(Encoder, Trigger) is also used by TriggerMessage for
 * create requests, so its field order is shared with TriggerMessage.get.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;

import java.io.IOException;

class TriggerMessageResponse {
    static final int OK = 0;
    static final int OKTrigger = 1;
    static final int IOError = 3;
    static final int NameNotFound = 4;
    static final int NameNotUnique = 5;
    static final int InvalidDN = 6;
    static final int InvalidTransaction = 7;
    static final int InvalidAuthorization = 8;

    public void print() {
	// Goes to the trace log rather than standard output.
	Message.Trace(("Response: return code=") + exception_code + " message=" + exception_message);
    }

    TriggerMessageResponse(Trigger trigger) {
	this.trigger = trigger;
	exception_code = OKTrigger;
	exception_message = null;
    }
    TriggerMessageResponse(int code) {
	exception_code = code;
	exception_message = null;
	trigger = null;
    }
    /**
     * Also logs the exception; trigger keeps its default of null.
     */
    TriggerMessageResponse(IOException e) {
	exception_code = IOError;
	exception_message = e.toString();
	Message.Exception("Exception processing TriggerAccess:", e);
    }
    TriggerMessageResponse(LdapException.LdapNameNotFoundException e) {
	exception_code = NameNotFound;
	exception_message = e.toString();
    }
    TriggerMessageResponse(LdapException.LdapTransactionException e) {
	exception_code = InvalidTransaction;
	exception_message = e.toString();
    }
    TriggerMessageResponse(LdapException.LdapNameNotUniqueException e) {
	exception_code = NameNotUnique;
	exception_message = e.toString();
    }
    TriggerMessageResponse(LdapException.LdapAuthException e) {
	exception_code = InvalidAuthorization;
	exception_message = e.toString();
    }
    TriggerMessageResponse(DN.InvalidDN e) {
	exception_code = InvalidDN;
	exception_message = e.toString();
    }
    /**
     * OK reads nothing more, OKTrigger reads a full Trigger, and any other code reads one error
     * string.
     */
    TriggerMessageResponse(Decoder decoder)
	throws IndexOutOfBoundsException, NumberFormatException {
	exception_code = decoder.readInt();
	exception_message = null;
	trigger = null;
	switch (exception_code) {
	case OK:
	    break;
	case OKTrigger:
	    trigger = TriggerMessage.get(decoder);
	    break;
	default:
	    exception_message = decoder.readString();
	    break;
	}
    }

    Trigger trigger;
    int exception_code;
    String exception_message;

    static String when_trans(String when) {
	return when;
    }

    static String scope_trans(String scope) {
	return scope;
    }

    static String op_trans(String op) {
	return op;
    }

    /**
     * Order must match TriggerMessage.get field for field; e.g. swapping port and name would make
     * the reader parse the name as a port and fail.
     */
    static void put(Encoder out, Trigger t) {

	out.print(when_trans(t.triggerWhen));
	out.print(t.triggerClassOrDn);
	out.print(op_trans(t.triggerOp));
	out.print(t.triggerIP);
	out.print(t.triggerActionClass);
	out.print(t.triggerPort);
	out.print(t.triggerName);
	out.print(t.triggerArg);
	out.print(scope_trans(t.triggerScope));
	out.print(t.triggerNeeds);
	out.print(t.triggerModifiedFields);
	out.print(t.triggerFieldsOfInterest);
	out.print(t.triggerFilter);
	out.print(t.triggerDescription);
    }

    /**
     * Writes the code, then the trigger if set, then the message if set; a response built from a
     * bare code writes only the code.
     */
    void put(Encoder out) {
	out.print(exception_code);
	if (trigger != null) {
	    put(out, trigger);
	}
	if (exception_message != null) {
	    out.print(exception_message);
	}
    }
}
