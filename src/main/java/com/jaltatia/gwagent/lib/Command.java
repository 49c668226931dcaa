/*
 * Holds an operation name, a target dn, and the after and fail trigger lists that AfterTrigger
 * picks between.
 */
package com.jaltatia.gwagent.lib;

class Command {
	String op;
	String dn;
	TriggerList after;
        TriggerList fail;

	public Command(
		String op,
		String dn,
		TriggerList after, 
                TriggerList fail ) 
	{
		this.op = op;
		this.dn = dn;
		this.after = after;
		this.fail = fail;
	}
}
