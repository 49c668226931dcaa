/*
 * Wraps one decoded LDAP message, read from a stream or supplied ready-made, and classifies it on
 * construction: analyze looks up its type code in class_table to set op and flags delete, modify,
 * add and modrdn requests as modifying. The op string then drives the type-specific accessors,
 * such as response, getChangeType and get_auth, which cast message to the matching request class.
 * For add and modify requests it can also build the entry as it would look after the change, using
 * merge to apply each add, delete or replace to a copy of the prior entry.
 */
package com.jaltatia.gwagent.my_ldap;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.DN;
import com.jaltatia.ldap.messages.AbandonRequest;
import com.jaltatia.ldap.messages.AddRequest;
import com.jaltatia.ldap.messages.AddResponse;
import com.jaltatia.ldap.messages.AttributeList;
import com.jaltatia.ldap.messages.BindRequest;
import com.jaltatia.ldap.messages.DelResponse;
import com.jaltatia.ldap.messages.LDAPMessage;
import com.jaltatia.ldap.messages.LDAPResponse;
import com.jaltatia.ldap.messages.LDAPResult;
import com.jaltatia.ldap.messages.ModifyRDNResponse;
import com.jaltatia.ldap.messages.ModifyRequest;
import com.jaltatia.ldap.messages.ModifyResponse;
import com.jaltatia.ldap.messages.ValueList;
import com.jaltatia.ldap.util.berval;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StandLdapCommand implements LdapCommand
{
    public static final int LdapSuccess = 0;
    public static final int LdapFailure = 81;

    //-------------------------------------------------------------
    public StandLdapCommand response(int msg) throws IOException {
        // Shortcut for a response with an empty diagnostic text.
        return response(msg, "");
    }

    /**
     * Make a response that echoes the associated msg
     */
    //-------------------------------------------------------------
    public StandLdapCommand response(int msg, String strMsg) throws IOException {
        // Builds the reply matching the request kind and reuses the request's message ID, as LDAP
        // replies carry the ID of the request they answer. op is compared with == and this matches
        // because analyze stores the very literal held in class_table and string literals are
        // interned; an unknown type, whose op is a built string, never matches.
        LDAPMessage response = null;
        if (op == "delete") {
            response = new DelResponse(message.getID(),msg,"",strMsg);
        }
        else if (op == "add") {
            response  = new AddResponse(message.getID(),msg,"",strMsg);
        }
        else if (op == "modify") {
            response = new ModifyResponse(message.getID(),msg,"",strMsg);
        }
        else if (op == "modrdn") {
            response = new ModifyRDNResponse(message.getID(),msg,"",strMsg);
        }

        // Any op other than the four modifying requests gives null, so callers must check before
        // sending.
        if (response == null) return null;

        return new StandLdapCommand(response);
    }

    //-------------------------------------------------------------
    public Hashtable getChangeType() throws IOException {
        // Only modify and add requests have per-attribute change codes; any other op, including
        // null for a null message, yields null.
        if (op == "modify")
            return modChangeType();
        else if (op == "add")
            return addChangeType();

        return null;
    }

    // implementation specific details
    // for now we treat all the attributes as "ADD"
    //-------------------------------------------------------------
    private Hashtable addChangeType() throws IOException {
        // Maps each lowercased attribute name to 0, the code merge uses for adding values; names
        // differing only in case collapse to one key.
        Hashtable attributes = new Hashtable();
        AddRequest add = (AddRequest) message;
        AttributeList list = add.getAttributes();
        Enumeration e = list.getAttributeNames();
        Integer add_code = new Integer(0);
        while (e.hasMoreElements()) {
            attributes.put(((String)e.nextElement()).toLowerCase(),add_code);
        }
        return attributes;
    }

    //-------------------------------------------------------------
    private Hashtable modChangeType() throws IOException {
        // Maps each modified attribute, lowercased, to its code after map_op; if one attribute is
        // modified more than once, the last modification's code wins because Hashtable.put
        // replaces the earlier value, and an unmapped code is stored as -1.
        Hashtable attributes = new Hashtable();
        ModifyRequest modify = (ModifyRequest) message;
        int count=0;
        count = modify.getNumOfMRequest();
        for (int i=0;i<count;i++) {
            int op=0;
            op = map_op( modify.getkthOp(i) );
            String attribute = modify.getkthAttributeType(i);
            attributes.put(attribute.toLowerCase(),new Integer(op));
        }
        return attributes;
    }

    /**
     * Maps LDAP protocol-op tag values to the names analyze stores in op; response, getChangeType
     * and get_auth compare op against these same literals.
     */
    private static Hashtable class_table = new Hashtable();
    static {
        class_table.put(new Integer(0x63),"search");
        class_table.put(new Integer(0x65),"search response");

        class_table.put(new Integer(0x4a),"delete");
        class_table.put(new Integer(0x6b),"delete response");
        class_table.put(new Integer(0x68),"add");
        class_table.put(new Integer(0x69),"add response");
        class_table.put(new Integer(0x66),"modify");
        class_table.put(new Integer(0x67),"modify response");
        class_table.put(new Integer(0x60),"bind");
        class_table.put(new Integer(0x61),"bind response");
        class_table.put(new Integer(0x6c),"modrdn");
        class_table.put(new Integer(0x6d),"modrdn response");
        class_table.put(new Integer(0x50),"abandon");
    }

    private Class c;
    private LDAPMessage message;

    /**
     * Name of the message kind from class_table, or "type:" plus a tab and the decimal code for a
     * type not in the table; left null when the message was null.
     */
    private String op;
    private boolean is_mod;

    //-------------------------------------------------------------
    private void analyze() throws IOException {
        // A null message leaves op null and is_mod false, so response, getChangeType and get_auth
        // return null for it.
        if (message == null) {
            Message.Warning("analying null message - ignoring ");
            return;
        }
        int type = message.getType();
        // Only the four request types that change the directory set is_mod; responses and reads,
        // including the explicit modify response case, clear it.
        switch (type) {
            //------------------
            // modifying OPs
            //------------------
            case 0x4a: //! delete
            case 0x66: //! modify
            case 0x68: //! add
            case 0x6c: //! modrdn
                is_mod = true;
                break;

            case 0x67: //! modify response
                is_mod = false;
                break;
            default:
                is_mod = false;
        }

        // Example: type 0x68 gives op "add"; an unlisted 0x70 gives "type:", a tab and "112".
        Object o = class_table.get(new Integer(type));
        if (o == null) op = "type:\t"+type;
        else op = (String)o;
    }

    public boolean isMod() { return is_mod; }

    public LDAPMessage getMsg() { return message; }

    //-------------------------------------------------------------
    public Authorization get_auth() {
        // Only a bind request carries credentials; any other op returns null before the cast.
        if (op != "bind") return null;
        BindRequest bind = (BindRequest) message;
        return new Authorization(bind.dn,bind.passwd);
    }

    //-------------------------------------------------------------
    public StandLdapCommand( InputStream in )
        throws IOException
    {
        // Reads one message from the stream and classifies it at once, so op and is_mod are set
        // before any accessor runs.
        message = LDAPMessage.receive(in);
        analyze();
    }

    //-------------------------------------------------------------
    public void put( OutputStream out ) throws IOException {
        message.send(out);
    }

    /**
     * Wrap an existing message
     */
    //-------------------------------------------------------------
    public StandLdapCommand( LDAPMessage msg ) throws IOException {
        // Same classification as the stream constructor, so a wrapped reply such as one built by
        // response gets its own op, for example "delete response".
        message = msg;
        analyze();
    }

    //-------------------------------------------------------------
    public String get_dn() {
        String s;
        try {
            // A read error and a message without a DN both give an empty string, so callers never
            // receive null.
            s = message.getDN();
        } catch (IOException e) { return ""; }
        if (s ==null) s = "";
        return s;
    }

    //-------------------------------------------------------------
    public int get_msgid() {
        if (message == null) {
            return -1;
        }
        return message.getID();
    }

    //-------------------------------------------------------------
    public int get_abandon_msgid() {
        try {
            // Assumes the message is an abandon request; a read error is reported as message ID 0.
            return ((AbandonRequest)message).getMessageID();
        } catch (IOException e) {
            return 0;

        }
    }

    //-------------------------------------------------------------
    public String get_op() {
        return op;
    }

    //-------------------------------------------------------------
    public int get_ldap_code() {
        // Assumes the message is a response; with no result attached it reports 0, the same value
        // as LdapSuccess.
        LDAPResult result = ((LDAPResponse)message).getLDAPResult();
        if (result == null) return 0;
        return result.getResultCode();
    }

    //-------------------------------------------------------------
    public LdapEntry makeAddAfterImage(String dn,Object syntax) {
	// Builds the entry an add request would create: the request's own attributes first, then each
	// RDN component of dn merged in so the naming values appear in the entry.
	AddRequest r = (AddRequest)message;
	StandLdapEntry add;
	try {
	    // A failure reading the request's attributes yields null rather than a partial entry.
	    add = new StandLdapEntry(r.getAttributes());
	} catch (IOException e) {
	    return null;
	}
	// Without a DN only the request attributes are returned.
	if (dn == null) return add;

        try {
            DN name = new DN(dn,syntax);
            DN.RDN rdn = name.getLeaf();
            Vector rdn_components = rdn.getComponents();
            int last_rdn_component = rdn_components.size();
            for (int i=0;i<last_rdn_component;i++) {
                DN.AttributeValue rdn_comp = (DN.AttributeValue)rdn_components.elementAt(i);
                String rdn_comp_name  = rdn_comp.getAttribute();
                String rdn_comp_value = rdn_comp.getValue();
                // getValue returns an empty array, not null, for an absent attribute, so a missing
                // attribute also takes this branch and ends with the RDN value as its only value.
                String[] add_values = add.getValue(rdn_comp_name);
                if (add_values != null) {
                    // if the RDN value is missing,
                    // copy the values and add the new one
                    boolean found=false;
                    int j;
                    // Comparison goes through DN.AttributeValue built with the same syntax, so
                    // equality follows that class's rules rather than a plain string match.
                    for (j=0;j<add_values.length;j++) {
                        DN.AttributeValue add_comp = new DN.AttributeValue(rdn_comp_name,add_values[j],syntax);
                        if ( add_comp.equals(rdn_comp) ) {
                            found=true;
                            break;
                        }
                    }
                    if (!found) {
                        // Example: dn "cn=Bob,o=Org" with the request holding cn "Robert" gives cn
                        // of "Robert" and "Bob"; if cn already held "Bob" it is left as is.
                        String[] new_add_values = new String[add_values.length+1];
                        for (j=0;j<add_values.length;j++)
                            new_add_values[j] = add_values[j];
                        new_add_values[j] = rdn_comp_value;
                        add.addAttribute(rdn_comp_name,new_add_values);
                    }
                }
                else
                    add.addAttribute(rdn_comp_name, rdn_comp_value);
            }
        } catch (DN.InvalidDN i) {}
        // An unparseable DN is ignored and the entry keeps whatever RDN values were merged before
        // the failure.
        return add;
    }

    //-------------------------------------------------------------
    static int map_op(int op) {
        // Passes through the three codes merge understands, 0 add, 1 delete and 2 replace; any
        // other code is printed and becomes -1.
        if (op == 0)      return 0;
        else if (op == 1) return 1;
        else if (op == 2) return 2;
        System.out.println("2\t128");
        System.out.println("op is\t"+op);

        return -1;
    }

    //-------------------------------------------------------------
    static ValueList merge(
            int op,
            String attribute,
            ValueList current,
            berval[] modify,Object syntax) throws IOException {
        // Returns the attribute's new value list for one modification; for add, current itself is
        // extended and returned, so the caller must pass a list it owns.
        switch (op) {
            //------------------
            // ADD
            //------------------
            case 0:
                for (int i=0;i<modify.length;i++) {
                    current.addValue(modify[i]);
                }
                return current;

            //------------------
            // DELETE
            //------------------
            case 1:
                ValueList v = null;
                v = new ValueList();
                // A delete that names no values removes all of the attribute's values.
                if (modify.length == 0) {
                    // remove all
                    return v;
                }

                // build a store of the ADs we want to remove
                Hashtable h = new Hashtable();
                // Indexes the values to delete as DN.AttributeValue keys so removal matches under
                // the attribute's syntax; example: current a, b, c with modify b keeps a and c.
                int i;
                for (i=0;i<modify.length;i++) {
                    String s = new String(modify[i].getValue());
                    DN.AttributeValue w;
                    w = new DN.AttributeValue(attribute,s,syntax);
                    h.put(w,s);
                }

                // go through the current values
                for (i=0;i <= current.getLastIndex();i++) {
                    berval b = current.getValue(i);
                    String s = new String(b.getValue());
                    DN.AttributeValue w;
                    w = new DN.AttributeValue(attribute,s,syntax);
                    // Values not in the table are kept in their order; values named for deletion
                    // but absent are ignored.
                    if (h.get(w) == null)
                        v.addValue(b);
                }

                return v;

            //------------------
            // REPLACE
            //------------------
            case 2:
                // Replace discards current and takes the request's values as given.
                return new ValueList(modify);
        }
        // Any other code, including -1 from map_op, yields an empty list, leaving the attribute
        // with no values.
        return new ValueList();
    }

    //-------------------------------------------------------------
    public LdapEntry makeModifyAfterImage( LdapEntry before,Object syntax ) {
        // A read error in any modification discards the whole result and returns null.
        try {
            // Modifications are applied in request order, so later ones see the result of earlier
            // ones; before must be a StandLdapEntry.
            ModifyRequest modify = (ModifyRequest) message;
            int count=0;
            count = modify.getNumOfMRequest();

            // The copy has its own value lists, so the in-place add in merge does not alter
            // before.
            StandLdapEntry after = ((StandLdapEntry)before).copy();

            for (int i=0;i<count;i++) {
                int op=0;
                op = map_op( modify.getkthOp(i) );

                //----------------------------------------
                // get the attribute for the modification
                //----------------------------------------
                String attribute = modify.getkthAttributeType(i);
		berval after_value[] = modify.getkthAttributeValue(i);

                //----------------------------------------
                // get the current values of the attribute
                //----------------------------------------
                ValueList current = after.rawGetValue(attribute);
                // An attribute absent from the entry starts from an empty list, so adding creates
                // it and deleting leaves it empty.
                if (current == null) current = new ValueList();

		after.addAttribute(attribute,merge(op,attribute,current,after_value,syntax));
            }
            return after;
        } catch (IOException e) { return null; }
    }
}
