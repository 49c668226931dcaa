package com.jaltatia.gwagent.lib;

// This class is the callback for after triggers. Typically this
// callback is passed to the thread executing the trigger and then
// called by the trigger execution code to notify the processor
// that it has completed execution.

class AfterTriggerDone
    implements TriggerDone
{
    CommandProcessor processor;
    String dn;

    public void notify (ExecuteState result) {
	processor.releaseLock (dn);
	processor.decrement_after();
    }
}
