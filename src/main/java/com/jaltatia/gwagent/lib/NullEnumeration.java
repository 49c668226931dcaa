package com.jaltatia.gwagent.lib;

/**
 * An enumeration that yields no triggers: hasMoreElements is always false.
 */
class NullEnumeration implements TriggerDB.TriggerEnumeration
{

   public boolean hasMoreElements()
   {
      return false;  
   }

   public Trigger nextElement()
   {
      return null;
   }
}
