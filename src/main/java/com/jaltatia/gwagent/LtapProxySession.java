/*
 * Empty serializable session handle given to callers and used as a map key.
 */
package com.jaltatia.gwagent;

import com.jaltatia.lcds.DirectorySession;

import java.io.Serializable;

public class LtapProxySession extends DirectorySession implements Serializable
{
}
