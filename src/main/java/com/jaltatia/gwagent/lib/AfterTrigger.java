/*
 * Runs on its own thread once an LDAP operation has a result code. Code 0 picks the command's
 * after triggers and any other code picks its fail triggers, each used only if the list exists and
 * passes the processor's response_access filter.
 */
package com.jaltatia.gwagent.lib;

class AfterTrigger
    extends Thread
{
    CommandProcessor p;
    Command summary;
    int ldap_code;

    AfterTrigger (Command e,
		  int ldap_code,
		  CommandProcessor p) {
	this.summary = e;
	this.ldap_code = ldap_code;
	this.p = p;
	start();
    }

    public void run() {
	Exception ee= null;
	String dn = summary.dn;
	TriggerList after_list = summary.after;
	TriggerList fail_list = summary.fail;
	p.increment_after();
	try {
	    if (ldap_code == 0) {
		if (after_list.exist() && after_list.filter(p.response_access)) {
		    AfterTriggerDone done = new AfterTriggerDone();
		    done.processor = p;
		    done.dn = dn;
		    after_list.execute (dn,
					0 /*zero is the success LDAP error code*/,
					new Authorization(),
					done,
					p.resource);
		    // Returning here skips the lock release and counter decrement below; the list instead
		    // receives an AfterTriggerDone holding the processor and dn.
		    return;
		}
	    }
	    else {
		if (fail_list.exist() && fail_list.filter(p.response_access)) {
		    AfterTriggerDone done = new AfterTriggerDone();
		    done.processor = p;
		    done.dn = dn;
		    fail_list.execute (dn,
				       ldap_code,
				       new Authorization(),
				       done,
				       p.resource);
		    return;
		}
	    }
	}
	catch (Exception e) {
	    ee = e;
	}
	p.releaseLock(dn);
	p.decrement_after();

	if (ee != null)
	    p.client.close (ee);
    }
}
