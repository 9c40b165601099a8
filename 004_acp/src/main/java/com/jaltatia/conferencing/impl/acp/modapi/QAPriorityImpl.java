/*
 * Defines three QA priorities, each with an ID, a description, an exclusion flag and a
 * display-name prefix. Equality, hashing, ordering and deserialization all go by the ID.
 * applyPrefix marks a name with the priority's prefix.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.EndPoint;

public class QAPriorityImpl extends EndPoint.QAPriority {
    /** Top priority property value */
    public static final QAPriorityImpl TOP = new QAPriorityImpl("TOP", "Top priority", false, "+");
    /** Normal priority property value */
    public static final QAPriorityImpl NORMAL = new QAPriorityImpl("NORMAL", "Normal priority", false, "");
    /** Excluded priority property value */
    public static final QAPriorityImpl EXCLUDED = new QAPriorityImpl("EXCLUDED", "Excluded", true, "=");


    /**
     * Get the list of all priority values
     *
     * @return All priority values in ascending priority sequence
     */
    public static QAPriorityImpl[] values() {
        // The lexical order of the IDs matches this order, so compareTo agrees with it: EXCLUDED
        // comes before NORMAL, which comes before TOP, since E < N < T.
        return new QAPriorityImpl[] { EXCLUDED, NORMAL, TOP };
    }

    private final String id;
    private final String prefix;
    private final String description;
    private final boolean exclude;

    private QAPriorityImpl(final String id, final String name, final boolean exclude, final String prefix) {
        this.prefix = prefix;
        // Fails fast with NullPointerException on a null ID or name; the prefix is not checked.
        id.getClass();
        name.getClass();

        this.id = id;
        this.description = name;
        this.exclude = exclude;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final QAPriorityImpl that = (QAPriorityImpl) o;

        if (!id.equals(that.id)) return false;

        return true;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return description;
    }

    public int compareTo(final EndPoint.QAPriority o) {
        if (o instanceof QAPriorityImpl) {
            // Compares the IDs as strings, so NORMAL against TOP gives a negative result. Any
            // other QAPriority implementation compares as equal (0).
            return id.compareTo(QAPriorityImpl.class.cast(o).id);
        }
        return 0;
    }

    public Class<? extends ConnectionSpecificResource> getResourceClass() {
        return EndPoint.QAPriority.class;
    }

    public boolean isExcludeFromQueue() {
        return exclude;
    }

    String applyPrefix(final String name) {
        // TOP turns name into +name, EXCLUDED turns it into =name, and NORMAL leaves it unchanged.
        return prefix + name;
    }

    private Object readResolve() {
        // Maps a deserialized copy to the shared constant with the same ID. An unknown ID keeps
        // the deserialized instance, which still compares equal by ID.
        if(id.equals(EXCLUDED.id)) {
            return EXCLUDED;
        }
        if (id.equals(NORMAL.id)) {
            return NORMAL;
        }
        if (id.equals(TOP.id)) {
            return TOP;
        }
        return this;
    }

    static String applyModeratorPrefix(final String displayName) {
        return "@" + displayName;
    }
}
