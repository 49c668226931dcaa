package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LTAPCallback;
import com.jaltatia.gwagent.LTAPTriggerInfo;

/**
 * This class is used to execute the appropriate callbacks from the FTAPAgent
 * on various trigger processing scenarios.
 */
public class LCDSExecute extends Execute
{

   /**
    * This method returns the callbacks used to execute FTAPAgent callbacks
    * @return LTAPCallback The FTAPAgent default or user defined callbacks
    */
   private LTAPCallback getCallBack()
   {
      LCDSResource r = (LCDSResource )resource.get("callback");
      return r.callback;
   }

   /**
    * This method creates LTAPTriggerInfo objects which stores information
    * about a particular trigger.
    * @return LTAPTriggerInfo entries Trigger information stored here
    */
   private LTAPTriggerInfo makeTriggerInfo()
   {
      LTAPTriggerInfo fields = new LTAPTriggerInfo();
      fields.action_dn = dn;
      fields.triggerName = trigger.triggerName;
      fields.triggerWhen =  trigger.GetTriggerWhen();
      fields.triggerOp =  trigger.GetTriggerOp();
      fields.triggerTypeOrDN =  trigger.triggerClassOrDn;
      fields.triggerScope =  trigger.GetTriggerScope();
      fields.image = new LTAPTriggerInfo.Image();
      fields.image.change_type = image.get_attributes();
      return fields;
   }

   /**
    * Executes single instance of trigger based on trigger information
    * extracted using the makeTriggerInfo function.
    */
   public void run()
   {
      try
      {
	 LTAPCallback callback = getCallBack();
	 LTAPTriggerInfo info = makeTriggerInfo();
	 int code = 1;
	 if (trigger.triggerWhen.equals("before"))
	 {
	    code = callback.notifyBeforeAction(info);
	 }
	 else if (trigger.triggerWhen.equals("after"))
	 {
	    callback.notifyAfterAction(info);
	 }
	 else
	 {
	    callback.notifyFailAction(info, ldap_status);
	 }
	 notify(code);
      }
      catch (Exception e) 
      {
	 notify(e);
      }
   }

}
