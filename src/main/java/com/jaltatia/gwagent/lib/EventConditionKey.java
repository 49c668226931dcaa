package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

import java.io.Serializable;

/**
 * Key for looking up event conditions: a target that is either a DN or a lower-cased object type,
 * plus an operation and a timing string. The hash code is computed once on first use and cached,
 * and two keys are equal only when the target kind and all three values match. Both hashCode and
 * equals emit trace output when Initialization.debug is above zero.
 */
class EventConditionKey implements Serializable
{
    private boolean isDn;
    private Object o;
    private String op;
    private String when;
    private boolean haveCode = false;
    private int code;

    EventConditionKey(DN dn, String op, String when)
    {
        this.o = dn;
        this.op = op;
        this.when = when;
        this.isDn = true;
    }

    EventConditionKey(String type, String op, String when)
    {
        // Lower-casing makes type keys match regardless of case; DN keys rely on DN's own equals
        // and hashCode.
        this.o = type.toLowerCase();
        this.op = op;
        this.when = when;
        this.isDn = false;
    }

    public int hashCode()
    {
        if (!haveCode)
        {
            if (Initialization.debug > 0)
            {
                Message.Trace(
                    new StringBuffer()
                        .append(
                            "Evaluating hashCode for EventConditionKey( Object = ")
                        .append(o)
                        .append("; Op = ")
                        .append(op)
                        .append("; When = ")
                        .append(when)
                        .toString());
            }

            // Caching is consistent because no method changes o, op or when after construction.
            haveCode = true;
            // Folds the target, operation and timing hashes pairwise through DN.combine in that
            // order.
            code =
                DN.combine(
                    DN.combine(o.hashCode(), op.hashCode()),
                    when.hashCode());

            if (Initialization.debug > 0)
            {
                Message.Trace(
                    new StringBuffer().append("hashCode = ").append(code).toString());
            }
        }
        return code;
    }

    public boolean equals(Object x)
    {
        // x must be an EventConditionKey: another type throws ClassCastException, and null throws
        // NullPointerException at the field reads below.
        EventConditionKey c = (EventConditionKey) x;
        // Comparing isDn first keeps a DN key from matching a type key even if their text
        // coincides.
        boolean bEqual =
            isDn == c.isDn && o.equals(c.o) && op.equals(c.op) && when.equals(c.when);

        if (Initialization.debug > 0)
        {
            Message.Trace(
                new StringBuffer()
                    .append("Matching condition key: (")
                    .append(o)
                    .append(",")
                    .append(c.o)
                    .append("); (")
                    .append(op)
                    .append(",")
                    .append(c.op)
                    .append("); (")
                    .append(when)
                    .append(",")
                    .append(c.when)
                    .append(")")
                    .toString());
            Message.Trace(bEqual ? "MATCH" : "NO MATCH");
        }

        return bEqual;
    }

    public String toString()
    {
        return new StringBuffer()
            .append("dn/type=")
            .append(o.toString())
            .append(" op=")
            .append(op)
            .append(" when=")
            .append(when)
            .toString();
    }
} // end class EventConditionKey
