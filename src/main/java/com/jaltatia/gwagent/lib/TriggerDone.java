package com.jaltatia.gwagent.lib;

/**
 * Call-back invoked when the triggers run for a command have completed.
 * 
 */
public interface TriggerDone {

	/**
	 * Call-Back to the class that invoked the trigger firing.
	 * 
	 * @param e
	 *            Completion argument.
	 */
	public void notify(ExecuteState e);
}
