/*
 * Empty session token handed to DirectoryObjectManager calls by the command and stream classes.
 */
package com.jaltatia.lcds;

public class DirectorySession {

}
