package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LTAPTriggerInfo;

/**
 * Trigger information together with the actions invoked before an operation,
 * after it, and when it fails.
 * 
 */
public abstract class TriggerFields extends LTAPTriggerInfo {

	/**
	 * Argument passed to the trigger application.
	 */
	String triggerArg;

	/**
	 * Invoked before the operation.
	 * 
	 */
	public abstract int triggerBeforeAction();

	/**
	 * Invoked when the operation fails.
	 * 
	 * @param status
	 *            The status code of the failed operation.
	 */
	public abstract void triggerFailAction(int status);

	/**
	 * Invoked after the operation.
	 * 
	 */
	public abstract void triggerAfterAction();

	Authorization bindAuthorization;
}
