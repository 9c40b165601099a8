/*
 * Enum-like class with 21 prompt-set constants, PROMPT_SET_0 to PROMPT_SET_20, each a singleton
 * with a fixed name and ordinal. It follows the enum API: name and ordinal accessors, compareTo by
 * ordinal, valueOf by name through a lookup map, values as a fresh array, identity equality,
 * blocked cloning, and readResolve so that deserialisation returns the existing constant. The
 * package-level valueOf(int) and getType convert between a constant and its ordinal as a numeric
 * set type. getName and setName work on a separate, mutable display name that starts equal to the
 * constant's name.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public final class MessageSetImpl
        extends MessageSet implements Comparable, Serializable {
    public static final MessageSetImpl PROMPT_SET_0 = new MessageSetImpl("PROMPT_SET_0", 0);
    public static final MessageSetImpl PROMPT_SET_1 = new MessageSetImpl("PROMPT_SET_1", 1);
    public static final MessageSetImpl PROMPT_SET_2 = new MessageSetImpl("PROMPT_SET_2", 2);
    public static final MessageSetImpl PROMPT_SET_3 = new MessageSetImpl("PROMPT_SET_3", 3);
    public static final MessageSetImpl PROMPT_SET_4 = new MessageSetImpl("PROMPT_SET_4", 4);
    public static final MessageSetImpl PROMPT_SET_5 = new MessageSetImpl("PROMPT_SET_5", 5);
    public static final MessageSetImpl PROMPT_SET_6 = new MessageSetImpl("PROMPT_SET_6", 6);
    public static final MessageSetImpl PROMPT_SET_7 = new MessageSetImpl("PROMPT_SET_7", 7);
    public static final MessageSetImpl PROMPT_SET_8 = new MessageSetImpl("PROMPT_SET_8", 8);
    public static final MessageSetImpl PROMPT_SET_9 = new MessageSetImpl("PROMPT_SET_9", 9);
    public static final MessageSetImpl PROMPT_SET_10 = new MessageSetImpl("PROMPT_SET_10", 10);
    public static final MessageSetImpl PROMPT_SET_11 = new MessageSetImpl("PROMPT_SET_11", 11);
    public static final MessageSetImpl PROMPT_SET_12 = new MessageSetImpl("PROMPT_SET_12", 12);
    public static final MessageSetImpl PROMPT_SET_13 = new MessageSetImpl("PROMPT_SET_13", 13);
    public static final MessageSetImpl PROMPT_SET_14 = new MessageSetImpl("PROMPT_SET_14", 14);
    public static final MessageSetImpl PROMPT_SET_15 = new MessageSetImpl("PROMPT_SET_15", 15);
    public static final MessageSetImpl PROMPT_SET_16 = new MessageSetImpl("PROMPT_SET_16", 16);
    public static final MessageSetImpl PROMPT_SET_17 = new MessageSetImpl("PROMPT_SET_17", 17);
    public static final MessageSetImpl PROMPT_SET_18 = new MessageSetImpl("PROMPT_SET_18", 18);
    public static final MessageSetImpl PROMPT_SET_19 = new MessageSetImpl("PROMPT_SET_19", 19);
    public static final MessageSetImpl PROMPT_SET_20 = new MessageSetImpl("PROMPT_SET_20", 20);

    /**
     * Name-to-constant lookup for valueOf(String), filled once in the static block; static
     * initialisers run in textual order, so every constant already exists when it is filled.
     */
    private final static Map<String, MessageSetImpl> constants;
    
    static {
        final Map<String, MessageSetImpl> map = new HashMap<String, MessageSetImpl>(20);
        
        map.put(PROMPT_SET_0.name(), PROMPT_SET_0);
        map.put(PROMPT_SET_1.name(), PROMPT_SET_1);
        map.put(PROMPT_SET_2.name(), PROMPT_SET_2);
        map.put(PROMPT_SET_3.name(), PROMPT_SET_3);
        map.put(PROMPT_SET_4.name(), PROMPT_SET_4);
        map.put(PROMPT_SET_5.name(), PROMPT_SET_5);
        map.put(PROMPT_SET_6.name(), PROMPT_SET_6);
        map.put(PROMPT_SET_7.name(), PROMPT_SET_7);
        map.put(PROMPT_SET_8.name(), PROMPT_SET_8);
        map.put(PROMPT_SET_9.name(), PROMPT_SET_9);
        map.put(PROMPT_SET_10.name(), PROMPT_SET_10);
        map.put(PROMPT_SET_11.name(), PROMPT_SET_11);
        map.put(PROMPT_SET_12.name(), PROMPT_SET_12);
        map.put(PROMPT_SET_13.name(), PROMPT_SET_13);
        map.put(PROMPT_SET_14.name(), PROMPT_SET_14);
        map.put(PROMPT_SET_15.name(), PROMPT_SET_15);
        map.put(PROMPT_SET_16.name(), PROMPT_SET_16);
        map.put(PROMPT_SET_17.name(), PROMPT_SET_17);
        map.put(PROMPT_SET_18.name(), PROMPT_SET_18);
        map.put(PROMPT_SET_19.name(), PROMPT_SET_19);
        map.put(PROMPT_SET_20.name(), PROMPT_SET_20);

        constants = map;
    }

    /**
     * Fixed name of the constant, used by name, toString, hashCode and the lookup map.
     */
    private final String name;
    /**
     * Fixed ordinal of the constant, used by compareTo, getType, getExternalId and readResolve.
     */
    private final int ordinal;

    final public String name() {
        return name;
    }

    final public int ordinal() {
        return ordinal;
    }
    
    private MessageSetImpl(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
        // The display name starts as the constant name and may later differ through setName, while
        // name and toString stay fixed.
        this.promptSetName = name;
    }

    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Identity comparison suffices because the private constructor and readResolve keep one
        // instance per constant.
        return this == other;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    final protected Object clone()
            throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Orders by ordinal: PROMPT_SET_3 compared with PROMPT_SET_10 gives 3 - 10 = -7; an argument
     * of another type fails the cast with ClassCastException.
     */
    final public int compareTo(Object o) {
        MessageSetImpl other = (MessageSetImpl) o;
        MessageSetImpl self = this;
        if (self.getClass() != other.getClass()) {
            throw new ClassCastException();
        }
        return self.ordinal - other.ordinal;
    }

    final public Class getDeclaringClass() {
        return this.getClass();
    }
    
    /**
     * A known name returns its constant; null finds nothing in the map and then throws
     * NullPointerException, and any other unknown name throws IllegalArgumentException.
     */
    public static MessageSetImpl valueOf(String name) {
        MessageSetImpl result = constants.get(name);
        if (result != null) {
            return result;
        }
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        throw new IllegalArgumentException(
                "No enum const " + MessageSetImpl.class.getName() + "." + name);
    }

    /**
     * Builds a new array on each call, in ordinal order, so a caller that changes it leaves the
     * constants and later calls unaffected.
     */
    public static MessageSetImpl[] values() {
        return new MessageSetImpl[] {
                PROMPT_SET_0, PROMPT_SET_1,  PROMPT_SET_2,  PROMPT_SET_3,  PROMPT_SET_4, PROMPT_SET_5,
                PROMPT_SET_6, PROMPT_SET_7, PROMPT_SET_8,  PROMPT_SET_9  , PROMPT_SET_10, PROMPT_SET_11,
                PROMPT_SET_12, PROMPT_SET_13, PROMPT_SET_14, PROMPT_SET_15, PROMPT_SET_16, PROMPT_SET_17,
                PROMPT_SET_18, PROMPT_SET_19, PROMPT_SET_20 };
    }

    @SuppressWarnings("deprecation")
    final protected void finalize()
            throws Throwable {
        super.finalize();
    }

    /**
     * Replaces a deserialised copy with the constant of the same ordinal, keeping identity
     * equality true; an ordinal outside 0 to 20 throws StreamCorruptedException.
     */
    private Object readResolve()
            throws ObjectStreamException {
        for (MessageSetImpl singleton : values()) {
            if (this.ordinal == singleton.ordinal) {
                return singleton;
            }
        }
        throw new StreamCorruptedException();
    }
    
    /**
     * Mutable display name, kept apart from the fixed name used for lookup and hashing.
     */
    private String promptSetName;
    
    /**
     * Linear search for the constant whose ordinal equals type, so 4 gives PROMPT_SET_4; any value
     * outside 0 to 20 returns null rather than throwing.
     */
    static MessageSet valueOf(int type) {
        for (MessageSetImpl instance : values()) {
            if (type == instance.getType()) {
                return instance;
            }
        }
        return null;
    }
    
    int getType() {
        return this.ordinal();
    }

    public String getName() {
        return promptSetName;
    }

    /**
     * The external id is the ordinal in decimal, so PROMPT_SET_12 gives "12".
     */
    public String getExternalId() {
        return Integer.toString(this.ordinal());
    }

    /**
     * Changes only the display name; since each constant is a shared singleton, every holder of
     * that constant sees the new name.
     */
    public void setName(String promptSetName) {
        this.promptSetName = promptSetName;
    }

    /**
     * Reports the API type MessageSet rather than this implementation class.
     */
    public Class<? extends ConnectionSpecificResource> getResourceClass() {
        return MessageSet.class;
    }

}
