/*
 * Groups several SearchResponse objects so they can be sent back to back through one send call,
 * and counted or returned as an array.
 */
package com.jaltatia.ldap.messages;

import com.jaltatia.edg.logging.Message;

import java.io.IOException;
import java.io.OutputStream;

public class PartialSearchResult extends LDAPResponse {
	public SearchResponse[] entries = null;	
	
	public PartialSearchResult() {
	}
	
	public PartialSearchResult(SearchResponse[] responses) {
		if(responses == null) {
			// A null array is accepted and only logged as a warning; getNumOfEntries then reports
			// -1.
			Message.Warning("PartialSearchResult\t:\tSpecified\tan empty SearchResponse\tarray!");
		}
		entries = responses;
	}
	
	public int getType() throws IOException {
		return 69;
	}

	public void send(OutputStream os) throws IOException {
		try {
			// An IOException from any entry stops the remaining entries and is printed instead of
			// rethrown.
			for(int i = 0; i < entries.length; i++)
				entries[i].send(os);
		} catch(IOException io) {
			System.err.println("PartialSearchResult.send exception : " + io.getMessage());
		}
	}
	
	public int getNumOfEntries() {
		if(entries == null) {
			// -1 separates a missing array from an empty one, which returns 0.
			return -1;
		} else
			return entries.length;
	}
	
	public SearchResponse[] getEntries() {
		return entries;
	}

}
