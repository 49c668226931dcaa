package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.my_ldap.LdapCommand;

// This class is the callback for before triggers. Typically this
// callback is passed to the thread executing the trigger and then
// called by the trigger execution code to notify the processor
// that it has completed execution.

class BeforeTriggerDone
    implements  TriggerDone
{
    CommandProcessor processor;
    Command entry;
    LdapCommand command;

    public void notify (ExecuteState result) {
	if (result.result == 3)
	    processor.releaseLock (entry.dn);
	processor.client.notifyBefore (
				       entry,
				       command,
				       result.result,
				       result.getMessage()
				       );
    }
}
