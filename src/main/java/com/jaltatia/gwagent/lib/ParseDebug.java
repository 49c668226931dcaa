package com.jaltatia.gwagent.lib;

/**
 * A Parser whose parse step does nothing.
 */
class ParseDebug extends Parser
{

   void parse() 
   {
   }

}
