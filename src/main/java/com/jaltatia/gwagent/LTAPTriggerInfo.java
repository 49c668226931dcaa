/*
 * Holds one trigger event: the DN acted on, the trigger's name, timing, operation, target and
 * scope, plus an Image that keeps the entry's fields before and after the change, with per-field
 * change types from the Change constants.
 */
package com.jaltatia.gwagent;

import com.jaltatia.lcds.DirectoryField;

import java.util.Hashtable;

/**
 *Title:        LTAP
 */

public class LTAPTriggerInfo {
  public interface ActionStatus {
    final static int Proceed = 1,
                     StopSuccess = 2,
                     StopFailure = 3;
  }

  public String action_dn;
  public String triggerName;
  public int triggerWhen;
  public int triggerOp;
  public String triggerTypeOrDN;
  public int triggerScope;
  public Image image;

  public static class Image {
    final static int  ChangeAdd = 0, 
                      ChangeDelete = 1,
                      ChangeModify = 2, 
                      ChangeNoChange = 3;
    public DirectoryField[] before, after;
    public Hashtable change_type;
  }
}
