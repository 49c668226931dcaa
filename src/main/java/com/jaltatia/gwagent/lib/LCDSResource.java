package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LTAPCallback;

/**
 * This is the class that is used to combine all the Resources that is needed 
 * by the LCDSExecute class in its execution.
 */
public class LCDSResource extends Execute.ActionResource
{

   /**
    * No action needed
    */
   public void dealloc()
   {
   }

   /**
    * Callback which is to be called.
    */
   public LTAPCallback callback;

   /**
    * Procedure for creating LCDS resources
    * @param callback LTAP Callback
    */
   public LCDSResource(LTAPCallback callback) 
   {
      this.callback = callback;
   }

}
