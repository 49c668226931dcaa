/*
 * Adapts a DirectoryObjectManager to the LDAP command-stream interface for one DirectorySession.
 * newStream opens a fresh session from an Authorization and returns a new stream bound to it with
 * the same manager and flags. The getEntry methods look objects up through the manager and wrap
 * them in LcdsLdapEntry, returning an empty entry when nothing is found. Checked directory
 * exceptions are rethrown as IOException carrying their toString text.
 */
package com.jaltatia.lcds;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;
import com.jaltatia.gwagent.my_ldap.LdapEntry;
import com.jaltatia.mode.card;

import java.io.IOException;

public class LcdsLdapCommandStream implements LdapCommandStream {

	private DirectorySession session;
	private DirectoryObjectManager dom;
	private int flags;

	public void close() { }

	public LdapCommandStream newStream(Authorization auth)
		throws IOException, LdapException {

			// open a new stream with a new authorization
			try {
				// The local session shadows the field, so this stream keeps its own session and
				// only the returned stream uses the new one.
				DirectorySession session = dom.StartDirectorySession(auth.get_user(), auth.get_password(), flags);
				return new LcdsLdapCommandStream(session, dom, flags);
			}
			catch (SessionsNotSupported s) {
				throw new IOException(s.toString());
			}
			catch (DirectoryAccessError d) {
				throw new IOException(d.toString());
			}
		}

	public boolean filter(String basedn, String filter)
		throws IOException, LdapException {
			// Always reports no match, whatever base DN or filter is given.
			return false;
		}

	public LdapEntry getEntry(String dn)
		throws IOException, LdapException {

			try {
				// An empty string is passed as the object type; the returned card is expected to
				// hold a DirectoryObject.
				card entry = dom.getObject(session, dn, "");
				// A null lookup yields an entry named "nonexistent" with no attributes instead of
				// an exception.
				if (entry==null) return new LcdsLdapEntry();
				else {
					DirectoryObject object = (DirectoryObject)entry.getValue();
					return new LcdsLdapEntry(object);
				}
			}
			catch (DirectoryAccessError d) {
				throw new IOException(d.toString());
			}
		}

	public LdapEntry getEntry( String dn, String [] atts )
		throws IOException, LdapException {

			try {
				// Only the first object of the returned array becomes the entry; any further
				// matches are dropped.
				DirectoryObject[] objects = dom.getObjects(session, dn, null, atts, null, null, 0);
				if (objects==null) return new LcdsLdapEntry();
				else return new LcdsLdapEntry(objects[0]);
			}
			catch (DirectoryAccessError d) {
				throw new IOException(d.toString());
			}
		}

	public LcdsLdapCommandStream(DirectorySession s, DirectoryObjectManager dom, int flags) {
		session = s;
		this.dom = dom;
		this.flags = flags;
	}

}
