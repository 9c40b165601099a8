/*
 * Enum-like set of nine serializable room singletons. Each has an enum-style name and zero-based
 * ordinal, plus a one-based room index and a display label. Constants are found by name through a
 * map, by index through a linear scan, or in order through values(). readResolve turns
 * deserialized copies back into the shared constants, which the identity-based equals depends on.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.Room;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

final class RoomImpl extends Room implements Comparable, Serializable
{

    /**
     * Ordinal and index differ by one: ROOM_1 has ordinal 0 and index 1, and ROOM_9 has ordinal 8
     * and index 9.
     */
    public static final RoomImpl ROOM_1 = new RoomImpl("ROOM_1", 0, 1, "Room 1");

    public static final RoomImpl ROOM_2 = new RoomImpl("ROOM_2", 1, 2, "Room 2");

    public static final RoomImpl ROOM_3 = new RoomImpl("ROOM_3", 2, 3, "Room 3");

    public static final RoomImpl ROOM_4 = new RoomImpl("ROOM_4", 3, 4, "Room 4");

    public static final RoomImpl ROOM_5 = new RoomImpl("ROOM_5", 4, 5, "Room 5");

    public static final RoomImpl ROOM_6 = new RoomImpl("ROOM_6", 5, 6, "Room 6");

    public static final RoomImpl ROOM_7 = new RoomImpl("ROOM_7", 6, 7, "Room 7");

    public static final RoomImpl ROOM_8 = new RoomImpl("ROOM_8", 7, 8, "Room 8");

    public static final RoomImpl ROOM_9 = new RoomImpl("ROOM_9", 8, 9, "Room 9");

    /**
     * Every constant must be added in the static block below, or valueOf(String) rejects its name.
     */
    private static final Map<String, RoomImpl> constants = new HashMap<>(4);

    static {
        constants.put(ROOM_1.name(), ROOM_1);
        constants.put(ROOM_2.name(), ROOM_2);
        constants.put(ROOM_3.name(), ROOM_3);
        constants.put(ROOM_4.name(), ROOM_4);
        constants.put(ROOM_5.name(), ROOM_5);
        constants.put(ROOM_6.name(), ROOM_6);
        constants.put(ROOM_7.name(), ROOM_7);
        constants.put(ROOM_8.name(), ROOM_8);
        constants.put(ROOM_9.name(), ROOM_9);
    }

    private final String name;

    public final String name()
    {
        return name;
    }

    private final int ordinal;

    public final int ordinal()
    {
        return ordinal;
    }

    @Override public String toString()
    {
        return name;
    }

    /**
     * Identity holds only while each room exists once, which is why clone is refused and
     * readResolve collapses deserialized copies.
     */
    @Override public boolean equals(Object o)
    {
        return this == o;
    }

    @Override public int hashCode()
    {
        return name.hashCode();
    }

    @Override protected final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Orders by ordinal, so ROOM_2 compared with ROOM_7 gives 1 - 6 = -5.
     */
    public final int compareTo(Object o)
    {
        RoomImpl other = (RoomImpl)o;
        RoomImpl self = this;
        if (self.getClass() != other.getClass()) {
            throw new ClassCastException();
        }
        return self.ordinal - other.ordinal;
    }

    public final Class getDeclaringClass()
    {
        return getClass();
    }

    /**
     * A null name misses the map and then raises NullPointerException; any other unknown name,
     * e.g. "ROOM_10", raises IllegalArgumentException.
     */
    public static RoomImpl valueOf(String name)
    {
        RoomImpl result = constants.get(name);
        if (result != null) {
            return result;
        }
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        throw new IllegalArgumentException("No enum const " + RoomImpl.class.getName() + "." + name);
    }

    public static RoomImpl[] values()
    {
        return new RoomImpl[] {
                ROOM_1, ROOM_2, ROOM_3, ROOM_4,
                ROOM_5, ROOM_6, ROOM_7, ROOM_8,
                ROOM_9
        };
    }

    @Override protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Chooses the constant by the deserialized ordinal alone; any ordinal outside 0–8 raises
     * StreamCorruptedException.
     */
    private Object readResolve() throws ObjectStreamException
    {
        if (ordinal == ROOM_1.ordinal) {
            return ROOM_1;
        }
        if (ordinal == ROOM_2.ordinal) {
            return ROOM_2;
        }
        if (ordinal == ROOM_3.ordinal) {
            return ROOM_3;
        }
        if (ordinal == ROOM_4.ordinal) {
            return ROOM_4;
        }
        if (ordinal == ROOM_5.ordinal) {
            return ROOM_5;
        }
        if (ordinal == ROOM_6.ordinal) {
            return ROOM_6;
        }
        if (ordinal == ROOM_7.ordinal) {
            return ROOM_7;
        }
        if (ordinal == ROOM_8.ordinal) {
            return ROOM_8;
        }
        if (ordinal == ROOM_9.ordinal) {
            return ROOM_9;
        }
        throw new StreamCorruptedException();
    }

    private RoomImpl(String name, int ordinal, int index, String label)
    {
        this.name = name;
        this.ordinal = ordinal;
        this.index = index;
        this.label = label;
    }

    private final String label;
    private final int index;

    /**
     * Returns the label such as "Room 4", not the constant name "ROOM_4".
     */
    public String getName()
    {
        return label;
    }

    int getIndex()
    {
        return index;
    }

    /**
     * Looks up by one-based index, not ordinal: valueOf(1) gives ROOM_1, while 0 or 10 throws
     * IllegalArgumentException instead of returning null.
     */
    public static RoomImpl valueOf(int index)
    {
        for (RoomImpl v : values()) {
            if (v.index == index) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unknown type");
    }

    /**
     * All rooms report the API type Room as their resource class.
     */
    public Class<? extends ConnectionSpecificResource> getResourceClass()
    {
        return Room.class;
    }

}
