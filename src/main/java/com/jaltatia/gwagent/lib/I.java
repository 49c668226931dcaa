/*
 * A counter whose bump returns 1, 2, 3 and so on, each value given to a single caller.
 */
package com.jaltatia.gwagent.lib;

// Synchronized counter
class I
{
   Integer i;
   
   synchronized Integer bump() 
   {
      i = new Integer(i.intValue() + 1);
      return i;
   }
   
   I() 
   {
      i =  new Integer(0);
   }
}
