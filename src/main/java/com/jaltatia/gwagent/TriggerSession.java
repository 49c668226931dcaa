/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.jaltatia.gwagent;

import java.io.Serializable;

public class TriggerSession 
    implements Serializable
{
}
