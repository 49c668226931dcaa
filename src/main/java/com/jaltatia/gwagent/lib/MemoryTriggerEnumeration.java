package com.jaltatia.gwagent.lib;

import java.util.Enumeration;

/** 
 * This class defines the elements of the enumeration that can be used
 * to query the list of triggers that are present in the trigger database.
 *
 */

class MemoryTriggerEnumeration implements TriggerDB.TriggerEnumeration
{
   private Enumeration e;

   /**
    * This is the constructor for the enumeration object, which is initialized
    * to the appropriate parameters that are passed as a parameter.
    * @param e The Enumeration interface object that points to the enumeration.
    */
   MemoryTriggerEnumeration(Enumeration e)
   {
      this.e = e;
   }

   public boolean hasMoreElements()
   {
      return e.hasMoreElements();
   }

   public Trigger nextElement()
   {
      return (Trigger)(e.nextElement());
   }

}
