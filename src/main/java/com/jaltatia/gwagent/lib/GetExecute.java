/*
 * Chooses the Execute subclass from the trigger's action class name, PersistentExecute or
 * LCDSExecute on an exact match and StandardExecute otherwise, then attaches the trigger and the
 * shared resource list.
 */
package com.jaltatia.gwagent.lib;

public class GetExecute
{
    public static Execute get( Trigger trigger, Execute.ActionResourceList resource )
    {
        Execute e;
        if ( trigger.triggerActionClass.equals("PersistentExecute") )
            e = new PersistentExecute();
        else
	    if ( trigger.triggerActionClass.equals("LCDSExecute") )
		e = new LCDSExecute();
	    else
		e = new StandardExecute();
   
        e.trigger = trigger; e.resource = resource;
        return e;
    }
}
