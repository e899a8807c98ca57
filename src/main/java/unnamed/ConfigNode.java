/*
 * Tree node holding a tag, a type and an ordered entries list whose elements are ValueEntry pairs
 * or nested ConfigNode children, next to the records inherited from AbstractNode. addEntry appends
 * pairs, getValue and readEntry read any element by position, copy builds a separate tree, and
 * equals compares tag, type, entries and then records.
 */
package unnamed;

import java.util.Objects;
import java.util.Vector;

public final class ConfigNode extends AbstractNode {
    public final String tag;
    public final String type;
    public final Vector entries = new Vector();

    public ConfigNode(String tag, String type) {
        this.tag = tag;
        this.type = type;
    }

    public final void addEntry(Object value, String key) {
        ValueEntry e = new ValueEntry();
        e.key = key;
        // A null value is stored with ValueEntry.NULL_TYPE, so type reflects the value actually
        // passed in; extra is left unset.
        e.type = value == null ? ValueEntry.NULL_TYPE : value.getClass();
        e.value = value;
        this.entries.addElement(e);
    }

    public final Object getValue(int index) {
        Object e = this.entries.elementAt(index);
        // A nested child comes back as the node itself, so callers get a plain value or a
        // ConfigNode from the same index.
        return e instanceof ValueEntry ? ((ValueEntry) e).value : (ConfigNode) e;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ConfigNode)) return false;
        ConfigNode other = (ConfigNode)obj;
        Vector otherEntries = other.entries;

        if (!this.type.equals(other.type) || !this.tag.equals(other.tag)) return false;

        Vector thisEntries = this.entries;
        int count = thisEntries.size();
        // Entries are matched by position, so the same pairs in a different order make two nodes
        // unequal.
        if (count != otherEntries.size()) return false;

        for (int i = 0; i < count; i++) {
            Object a = thisEntries.elementAt(i);
            boolean match = false;
            if (i < otherEntries.size()) {
                Object b = otherEntries.elementAt(i);
                // A pair never matches a nested node at the same index. Pairs compare key and
                // value, with null values handled by Objects.equals, and nested nodes recurse.
                if (a instanceof ValueEntry && b instanceof ValueEntry) {
                    ValueEntry ae = (ValueEntry)a, be = (ValueEntry)b;
                    if (ae.key.equals(be.key) && Objects.equals(ae.value, be.value)) match = true;
                } else if (a instanceof ConfigNode && b instanceof ConfigNode) {
                    match = ((ConfigNode)a).equals((ConfigNode)b);
                }
            }
            if (!match) return false;
        }
        // Records are compared only after every entry has matched.
        return super.sameRecords(other);
    }

    /**
     * Fills a caller-owned buffer instead of allocating one. All four fields are overwritten every
     * time, and for a nested child key, extra and type become null while value holds the child.
     */
    public final void readEntry(int index, ValueEntry buf) {
        Object e = this.entries.elementAt(index);
        if (e instanceof ValueEntry) {
            ValueEntry v = (ValueEntry)e;
            buf.key = v.key;
            buf.extra = v.extra;
            buf.type = v.type;
            buf.value = v.value;
        } else {
            buf.key = null;
            buf.extra = null;
            buf.type = null;
            buf.value = e;
        }
    }

    public final ConfigNode copy() {
        ConfigNode result = new ConfigNode(this.tag, this.type);
        for (int i = 0; i < this.entries.size(); i++) {
            Object e = this.entries.elementAt(i);
            if (e instanceof ValueEntry) {
                // Pairs are cloned and nested nodes copied recursively, so the copy gets its own
                // entry objects. Elements of any other kind are left out.
                ValueEntry v = (ValueEntry)((ValueEntry)this.entries.elementAt(i)).clone();
                result.entries.addElement(v);
            } else if (e instanceof ConfigNode) {
                ConfigNode clone = ((ConfigNode)e).copy();
                result.entries.addElement(clone);
            }
        }
        for (int j = 0; j < this.records.size(); j++) {
            // Each record is rebuilt into a fresh ValueRecord through fillRecord rather than
            // shared.
            ValueRecord r = new ValueRecord();
            super.fillRecord(j, r);
            result.records.addElement(r);
        }
        return result;
    }

    @Override
    public final String toString() {
        // For type T with one pair a=1 this gives "T{a=1; }"; nested nodes are appended with no
        // separator.
        StringBuffer sb = new StringBuffer("").append(this.type).append("{");
        for (int i = 0; i < this.entries.size(); i++) {
            Object e = this.entries.elementAt(i);
            if (e instanceof ValueEntry) {
                sb.append("").append(((ValueEntry)e).key).append("=")
                    .append(this.getValue(i)).append("; ");
            } else {
                sb.append(((ConfigNode)e).toString());
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
