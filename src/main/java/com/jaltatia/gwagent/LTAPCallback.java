/*
 * Callbacks a trigger receives before, after, and on failure of a directory action.
 */
package com.jaltatia.gwagent;

/**
 *Title:        LTAP
 */

public interface LTAPCallback {
  public int notifyBeforeAction(LTAPTriggerInfo my_event);
  public void notifyAfterAction(LTAPTriggerInfo my_event);
  public void notifyFailAction(LTAPTriggerInfo my_event, int error_num);
}
