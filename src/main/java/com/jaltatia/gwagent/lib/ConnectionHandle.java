/*
 * Identifies a trigger's target endpoint by IP address and port, parsed from the trigger's
 * triggerIP and triggerPort strings, so handles can serve as hash keys. Equality needs the same
 * port and equal addresses, and hashCode uses only the address, so equal handles always hash
 * alike.
 */
package com.jaltatia.gwagent.lib;

import java.net.InetAddress;
import java.net.UnknownHostException;

class ConnectionHandle
{
    public boolean equals (Object obj) 
    {
        try {
            ConnectionHandle c = (ConnectionHandle)obj ;
            return c.port == port && ip.equals (c.ip) ;
        }
        catch (ClassCastException e) {
            return false ;
        }
    }

    public int hashCode () {
        return ip.hashCode () ;
    }

    int	port ;
    InetAddress	ip ;
    public ConnectionHandle (Trigger trigger) 
        throws NumberFormatException, UnknownHostException
    {
        port = new Integer (trigger.triggerPort ).intValue () ;
        ip = InetAddress.getByName (trigger.triggerIP) ;
    }
}
