package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;

import java.io.IOException;

/**
 * Parent class for different trigger database agents.
 * 
 */
public abstract class TriggerDB {

	/**
	 * Open a connection to the trigger database.
	 */
	public abstract Connection connect(Authorization auth, boolean writable);

	/**
	 * Enumeration of triggers; fetching the next element can throw an
	 * IOException.
	 */
	public interface TriggerEnumeration {
		public Trigger nextElement() throws IOException;

		public boolean hasMoreElements();
	}

	/**
	 * A database connection provides the following functionality.
	 * 
	 */
	public abstract class Connection {

		/**
		 * Close the connection.
		 */
		public abstract void close() throws IOException;

		/**
		 * Register a trigger in the database.
		 */
		public abstract void createTrigger(Trigger t) throws IOException,
				LdapException.LdapNameNotUniqueException, DN.InvalidDN,
				LdapException.LdapTransactionException;

		/**
		 * Remove a trigger from the database.
		 */
		public abstract void deleteTrigger(String name) throws IOException,
				LdapException.LdapNameNotFoundException, LdapException.LdapAuthException,
				LdapException.LdapTransactionException;

		public abstract void deleteAllTriggers() throws IOException,
				LdapException.LdapAuthException, LdapException.LdapTransactionException;

		/**
		 * Fetch a trigger from the database, using the trigger name as a key.
		 */
		public abstract Trigger fetch(String name) throws IOException,
				LdapException.LdapNameNotFoundException, LdapException.LdapTransactionException;

		/**
		 * Enumerate all of the trigger objects from the database.
		 */
		public abstract TriggerEnumeration allTriggers() throws IOException,
				LdapException.LdapTransactionException;

		/**
		 * Retrieve triggers from a specific place in the DN tree that match the
		 * given operator and 'when' type.
		 */
		public abstract TriggerEnumeration dnGet(String dn, String Operator,
				String when) throws IOException, DN.InvalidDN,
				LdapException.LdapTransactionException;

		/**
		 * Enumerate type triggers that match the given operator 'when' type.
		 */
		public abstract TriggerEnumeration typeGet(String type,
				String Operator, String when) throws IOException,
				LdapException.LdapTransactionException;

		/**
		 * Start a transaction.
		 */
		public abstract void start() throws LdapException.LdapTransactionException;

		/**
		 * Commit the current transaction.
		 */
		public abstract void commit() throws IOException,
				LdapException.LdapTransactionException;

		/**
		 * Roll back the current transaction.
		 */
		public abstract void rollback() throws IOException,
				LdapException.LdapTransactionException;
	}
}
