/*
 * Holds one trigger definition in the int-coded form used by Ltap's trigger methods. Nested
 * constant sets cover its scope, needs, operation and event fields. An Action holds the IP, port,
 * type and argument of the trigger's action.
 */
package com.jaltatia.gwagent;

public class LtapTrigger
{
  /**
   * These values are what Ltap's scope table maps the library's scope names to and from.
   */
  public interface Scope
  {
    int ScopeSubtree            = 0;
    int ScopeOneLevel           = 1;
    int ScopeBase               = 2;
    int ScopeType               = 3;
  }

  public interface Needs
  {
    int NeedsBefore      = 0;
    int NeedsAfter       = 1;
    int NeedsBoth        = 2;
    int NeedsNeither     = 3;   //  default;
  }

  public interface OperationType
  {
    int OpAdd   = 0;
    int OpDelete= 1;
    int OpModify= 2;
    int OpModifyRdn=3;
    int OpSearch= 4;
  }

  public interface EventType
  {
    int Before = 0;
    int After  = 1;
    int Failed = 2;
  }

  /**
   * Both constructors default the IP to empty, the port to 0 and the type to LCDSExecute; only the
   * argument can be set at construction.
   */
  public static class Action
  {
	  String triggerIP;
	  String triggerType;
	  int triggerPort;
	  String triggerArg;
    public Action() {
       triggerIP = "";
       triggerPort = 0;
       triggerArg = "";
       triggerType = "LCDSExecute";
    }
    public Action(String triggerArg) {
       triggerIP = "";
       triggerPort = 0;
       this.triggerArg = triggerArg;
       triggerType = "LCDSExecute";
    }
  }
  public String                 triggerName;
  /**
   * One of the EventType constants.
   */
  public int                    triggerWhen;
  /**
   * One of the OperationType constants.
   */
  public int                    triggerOp;
  public String                 triggerTypeOrDN;
  public Action triggerAction;
  public String                 triggerFilter;
  public int                    triggerScope;
  /**
   * One of the Needs constants.
   */
  public int                    triggerNeeds;
  public String                 triggerDescription;
  public String[]               triggerFieldsOfInterest;
  public String[]               triggerMonitoredFields;
  /**
   * Fields not passed in start empty, with needs set to NeedsNeither; Ltap's conversion from the
   * library form assigns them afterwards.
   */
  public LtapTrigger(String triggerName, int triggerOp, int TriggerWhen,
                     Action triggerAction, int triggerScope, String triggerTypeOrDN) {
    this.triggerName = triggerName;
    this.triggerOp = triggerOp;
    this.triggerWhen = TriggerWhen;
    this.triggerScope = triggerScope;
    this.triggerTypeOrDN = triggerTypeOrDN;
    this.triggerAction = triggerAction;
    triggerFieldsOfInterest = new String[0];
    triggerFilter = "";
    triggerMonitoredFields = new String[0];
    triggerDescription = "";
    triggerNeeds = Needs.NeedsNeither;
    triggerAction = new Action();
  }
}
