/*
 * Checks that triggers created through a direct command stream become entries in an LDAP server
 * whose schema adds ltap.schema. It also checks that the trigger database, fetch, name lookup and
 * delete all read that same store. Initialization is configured for the in-memory server, but
 * GWAgent is not started.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.schema.Schema;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import static com.jaltatia.gwagent.lib.Gateway.*;
import static org.junit.jupiter.api.Assertions.*;

class DirectoryTriggerTest {

    /** The standard schema and the one that ships for slapd. */
    static Schema schema() throws Exception {
        List<String> types = new ArrayList<>(), classes = new ArrayList<>();
        // basedir must be set, as the build does. Lines starting "attributetype " (14 chars) or
        // "objectclass " (12 chars) keep only the definition after the keyword.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("basedir"), "src/main/resources/ltap.schema"))) {
            if (line.startsWith("attributetype ")) types.add(line.substring(14));
            if (line.startsWith("objectclass ")) classes.add(line.substring(12));
        }
        // Merged with the standard schema, so trigger entries and the person and organization
        // entries both fit.
        return Schema.mergeSchemas(Schema.getDefaultStandardSchema(),
            new Schema(new Entry("cn=schema", new Attribute("attributeTypes", types), new Attribute("objectClasses", classes))));
    }

    @Test
    void triggersAreKeptAsDirectoryEntries() throws Exception {
        startLdap(schema());
        ldap.add("dn: cn=L. Tap,o=bob", "objectClass: person", "cn: L. Tap", "sn: Tap");
        // configure writes ltap.config and loads Initialization. The stream then talks to the
        // server directly as the super user.
        configure();
        StandLdapCommandStream s = new StandLdapCommandStream(Initialization.super_user_auth, Initialization.host, Initialization.remoteport);
        Trigger type = trigger("typeT", "before", "modify", "type", "person", null);
        type.triggerModifiedFields = new String[] {"sn"};
        type.create_trigger(s, Initialization.root);
        // The DN keeps two spaces after its comma, and dnGet below looks it up by the same text.
        trigger("dnT", "before", "modify", "base", "cn=L. Tap,  o=bob", null).create_trigger(s, Initialization.root);

        TriggerDB.Connection db = new FakeTriggerDB().connect(new Authorization(), true);
        assertEquals("typeT", db.typeGet("person", "modify", "before").nextElement().triggerName);
        assertEquals("dnT", db.dnGet("cn=L. Tap,  o=bob", "modify", "before").nextElement().triggerName);
        Trigger fetched = Trigger.fetch("typeT", s, Initialization.root);
        assertEquals("person", fetched.triggerClassOrDn);
        assertArrayEquals(new String[] {"sn"}, fetched.triggerModifiedFields);
        Hashtable before = new Hashtable(), after = new Hashtable(), failed = new Hashtable();
        // For type person and op modify, the before table ends up holding only typeT.
        Trigger.getTriggerNames(before, after, failed, Initialization.root, "person", "modify", s, 0);
        assertEquals(Set.of("typeT"), before.keySet());

        Trigger.deleteTrigger("typeT", s, Initialization.root);
        Trigger.deleteTrigger("dnT", s, Initialization.root);
        // Deleting removes the trigger's entry under Root o=test, and both database lookups come
        // up empty.
        assertNull(ldap.getEntry("triggerName=typeT,o=test"));
        assertFalse(db.typeGet("person", "modify", "before").hasMoreElements());
        assertFalse(db.dnGet("cn=L. Tap,  o=bob", "modify", "before").hasMoreElements());
    }
}
