package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;
import com.jaltatia.gwagent.my_ldap.StandLdapEntry;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Object representation of a Trigger.
 * 
 */
public class Trigger implements Serializable {

	/**
	 * Time out for trigger execution.
	 * 
	 */
	public static class TimeOut {
		public int time_out_milliseconds;
	}

	/**
	 * Time out that also modifies success/failure disposition in the event of
	 * the timer ringing.
	 * 
	 */
	public static class TimeOutDisp extends TimeOut {
		public TimeOutDisp(int time_out_milliseconds, int disposition) {
			this.time_out_milliseconds = time_out_milliseconds;
			this.disposition = disposition;
		}

		public int disposition;
	}

	public static void set_top_level(String t) {
		top_level = t;
	}

	static String top_level;

	public int triggerNeeds;

	Object image;

	public Authorization triggerAuth;

	public String triggerDescription;

	public String triggerIP;

	public String triggerPort;

	public String triggerActionClass;

	public String triggerName;

	public String triggerArg;

	public String triggerScope;

	public String triggerOp;

	public String triggerWhen;

	public String triggerClassOrDn;

	public String triggerFilter;

	public String[] triggerModifiedFields;

	public String[] triggerFieldsOfInterest;

	private static String comma = ", ";

	public Trigger() {
		triggerWhen = null;
		triggerClassOrDn = null;
		triggerOp = null;
		triggerIP = null;
		triggerActionClass = null;
		triggerPort = null;
		triggerName = null;
		triggerArg = "";
		triggerScope = null;
		triggerNeeds = Needs.needs_none;
		triggerModifiedFields = null;
		triggerFieldsOfInterest = null;
	}

	/**
	 * Attribute names used when storing a trigger in the directory.
	 * 
	 */
	public interface FieldNames {
		String triggerOp = "triggerOp";

		String triggerName = "triggerName";

		String triggerScope = "triggerScope";

		String triggerFilter = "triggerFilter";

		String triggerNeeds = "triggerNeeds";

		String triggerFieldsOfInterest = "triggerFieldsOfInterest";

		String triggerModifiedFields = "triggerModifiedFields";

		String triggerIP = "triggerIP";

		String triggerPort = "triggerPort";

		String triggerActionClass = "triggerActionType";

		String triggerArg = "triggerArg";

		String triggerDescription = "triggerDescription";

		String triggerWhen = "triggerWhen";

		String triggerTypeOrDN = "triggerTypeOrDN";

		String triggerDN = "triggerDN";
	}

	/**
	 * Operations that triggers can be set for.
	 * 
	 */
	public interface Operator {
		String delete = "delete";

		String delete_response = "delete response";

		String add = "add";

		String add_response = "add response";

		String search = "search";

		String search_response = "search response";

		String bind = "bind";

		String bind_response = "bind response";

		String modify = "modify";

		String modify_response = "modify response";

		String modrdn = "modrdn";

		String modrdn_response = "modrdn response";

		String abandon = "abandon";
	}

	/**
	 * Trigger types are specified according to when the operation occurs before
	 * the response is returned to the client, or after.
	 * 
	 */
	public interface TrigWhen {
		String before = "before";

		String after = "after";

		/**
		 * Triggers of this type are executed whenever the operation fails.
		 */
		String failed = "failed";
	}

	/**
	 * Triggers can be scoped to the entry where they reside, entries below the
	 * current entry, entries to a level, or all entries.
	 * 
	 */
	public interface Scope {
		String base = "base";

		String one_level = "one_level";

		String subtree = "subtree";

		String type = "type";
	}

	public interface Needs {
		int needs_none = 0;

		int needs_before = 1;

		int needs_after = 2;

		int needs_before_after = 3;
	}

	/**
	 * Return numeric code for when the trigger should fire.
	 */
	public int GetTriggerWhen() {
		if (triggerWhen.equals(TrigWhen.before)) {
			return trigger_when.before;
		} else {
			if (triggerWhen.equals(TrigWhen.after)) {
				return trigger_when.after;
			} else {
				return trigger_when.failed;
			}
		}
	}

	/**
	 * Return numeric code for trigger scope.
	 */
	public int GetTriggerScope() {
		if (triggerScope.equals(Scope.subtree)) {
			return trigger_scope.subtree;
		} else {
			if (triggerScope.equals(Scope.one_level)) {
				return trigger_scope.one_level;
			} else {
				if (triggerScope.equals(Scope.base)) {
					return trigger_scope.base;
				} else {
					return trigger_scope.type;
				}
			}
		}
	}

	/**
	 * Return numeric code for the trigger operation.
	 */
	public int GetTriggerOp() {
		if (triggerOp.equals(Operator.delete)) {
			return trigger_op.delete;
		} else {
			if (triggerOp.equals(Operator.add)) {
				return trigger_op.add;
			} else {
				if (triggerOp.equals(Operator.modify)) {
					return trigger_op.modify;
				} else {
					return trigger_op.other;
				}
			}
		}
	}

	/**
	 * Print trigger contents.
	 */
	void print() {
		System.out.println("\tname=" + triggerName + " scope=" + triggerScope
				+ " op=" + triggerOp + " when=" + triggerWhen + " class="
				+ triggerClassOrDn);
		System.out.println("\tIP=" + triggerIP + " port=" + triggerPort + "\n");
	}

	/**
	 * Build an LDAP entry from the trigger fields.
	 */
	StandLdapEntry populate_entry() {
		StandLdapEntry content = new StandLdapEntry();

		content.addAttribute("objectclass", "triggerSpec");
		content.addAttribute(FieldNames.triggerWhen, triggerWhen);
		content.addAttribute(FieldNames.triggerName, triggerName);
		content.addAttribute(FieldNames.triggerScope, triggerScope);
		content.addAttribute(FieldNames.triggerOp, triggerOp);
		content.addAttribute(FieldNames.triggerIP, triggerIP);
		content.addAttribute(FieldNames.triggerActionClass, triggerActionClass);
		content.addAttribute(FieldNames.triggerPort, triggerPort);
		content.addAttribute(FieldNames.triggerNeeds, (new Integer(
				triggerNeeds)).toString());
		content.addAttribute(FieldNames.triggerTypeOrDN, triggerClassOrDn);
		content.addAttribute(FieldNames.triggerArg, triggerArg);
		if (triggerModifiedFields != null)
			content.addAttribute(FieldNames.triggerModifiedFields,
					triggerModifiedFields);
		if (triggerFieldsOfInterest != null)
			content.addAttribute(FieldNames.triggerFieldsOfInterest,
					triggerFieldsOfInterest);

		return content;
	}

	
	/*
	 * Retrieve the DN base for a trigger, and create it if it doesn't exist.
	 */
	String getBase(StandLdapCommandStream s, String root, String type_name)
			throws IOException, LdapException {
		String dn = "triggerClass=" + escapeDNValue(type_name) + comma + root;
		StandLdapEntry content;

		content = new StandLdapEntry();
		content.addAttribute("objectclass", "triggerType");

		try {
			s.add(dn, content);
		} catch (LdapException.LdapNameNotUniqueException duplicate) {
		}

		return dn;
	}

	/**
	 * Add a trigger to the configuration database.
	 */
	public void create_trigger(StandLdapCommandStream s, String root)
			throws IOException, LdapException {
		String dn;

		if (Scope.type.equals(triggerScope)) {
			dn = getBase(s, root, triggerClassOrDn);
		} else {
			dn = getBase(s, triggerClassOrDn, "top");
		}

		s.add_value(dn, type_attribute(), triggerName);
		s.add("triggerName=" + escapeDNValue(triggerName) + comma + root,
				populate_entry());
	}

	/*
	 * Escape the characters that have a special meaning in a DN attribute
	 * value, so that the value forms a single RDN.
	 */
	private static String escapeDNValue(String v) {
		if (v == null)
			return null;
		StringBuffer b = new StringBuffer();
		int n = v.length();
		for (int i = 0; i < n; i++) {
			char c = v.charAt(i);
			if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == ' ' || c == '#'))
					|| (i == n - 1 && c == ' ')) {
				b.append('\\');
			}
			b.append(c);
		}
		return b.toString();
	}

	/**
	 * Delete a trigger from the configuration database, removing it from the
	 * index as well.
	 */
	public static void deleteTrigger(String name, StandLdapCommandStream s,
			String root) throws IOException, LdapException {
		String index_name = "triggerName=" + escapeDNValue(name) + ", " + root;
		StandLdapEntry index = (StandLdapEntry) s.getEntry(index_name);

		Trigger trigger = new Trigger(index);

		String type_name;
		if (trigger.triggerScope.equals(Scope.type)) {
			type_name = "triggerClass="
					+ escapeDNValue(trigger.triggerClassOrDn) + ", " + root;
		} else {
			type_name = "triggerClass=top, " + trigger.triggerClassOrDn;
		}

		s.delete_value(type_name, trigger.type_attribute(), name);
		s.delete(index_name);
	}

	/*
	 * The 'type' component of the attribute is made up of the "when" (before,
	 * after or failed) and the operation.
	 */
	String type_attribute() {
		return triggerWhen + triggerOp;
	}

	/**
	 * Fetch a trigger from the configuration database.
	 */
	public static Trigger fetch(String name, StandLdapCommandStream s,
			String root) throws IOException, LdapException {
		String index_name = "triggerName=" + escapeDNValue(name) + ", " + root;
		StandLdapEntry index = (StandLdapEntry) s.getEntry(index_name);
		return new Trigger(index);
	}

	/*
	 * Put every value of the attribute into the table, mapped to the level.
	 */
	private static void load_hash(StandLdapEntry entry, String attr,
			java.util.Hashtable v, int l) {
		if (v == null)
			return;

		String[] b = entry.getValue(attr);
		Integer level = new Integer(l);

		for (int i = 0; i < b.length; i++) {
			v.put(b[i], level);
		}
	}

	/**
	 * Collect the before, after and failed trigger names registered for a type
	 * and operation.
	 */
	public static void getTriggerNames(Hashtable before, Hashtable after,
			Hashtable failed, String root, String type_name, String triggerOp,
			StandLdapCommandStream s, int level) throws IOException,
			LdapException {
		try {
			StandLdapEntry entry = ((StandLdapEntry) s.getEntry("triggerClass="
					+ escapeDNValue(type_name) + comma + root));
			load_hash(entry, TrigWhen.before + triggerOp, before, level);
			load_hash(entry, TrigWhen.after + triggerOp, after, level);
			load_hash(entry, TrigWhen.failed + triggerOp, failed, level);
		} catch (LdapException.LdapNameNotFoundException notfound) {
			/* Not an error in this context */
		}
	}

	/*
	 * Create a trigger object from an LDAP entry.
	 */
	Trigger(StandLdapEntry e) throws LdapException {
		if (e.is_null()) {
			throw new LdapException.LdapNameNotFoundException();
		}
		triggerWhen = e.get_attribute(FieldNames.triggerWhen);
		triggerClassOrDn = e.get_attribute(FieldNames.triggerTypeOrDN);
		triggerOp = e.get_attribute(FieldNames.triggerOp);
		triggerIP = e.get_attribute(FieldNames.triggerIP);
		triggerActionClass = e.get_attribute(FieldNames.triggerActionClass);
		triggerPort = e.get_attribute(FieldNames.triggerPort);
		triggerName = e.get_attribute(FieldNames.triggerName);
		triggerArg = e.get_attribute(FieldNames.triggerArg);
		triggerFilter = e.get_attribute(FieldNames.triggerFilter);
		triggerScope = e.get_attribute(FieldNames.triggerScope);
		triggerNeeds = e.get_int_attribute(FieldNames.triggerNeeds);
		triggerModifiedFields = e.getValue(FieldNames.triggerModifiedFields);
		triggerFieldsOfInterest = e
				.getValue(FieldNames.triggerFieldsOfInterest);
		triggerAuth = new Authorization();
	}

	/**
	 * Enumerate all of the potential 'when' types for a trigger.
	 */
	interface trigger_when {
		int before = 0;

		int after = 1;

		int failed = 2;
	}

	/**
	 * Scopes allow triggers to be set at particular places in the DN tree, and
	 * sub-trees.
	 */
	interface trigger_scope {
		int subtree = 0;

		int one_level = 1;

		int base = 2;

		int type = 3;
	}

	/**
	 * Enumeration of the operations that triggers can be set for.
	 */
	interface trigger_op {
		int add = 0;

		int delete = 1;

		int modify = 2;

		int other = 4;
	}
}
