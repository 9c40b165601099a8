/*
 * Hand-written enum-like set of four serializable singletons describing how participant names are
 * recorded and played back. Each constant carries an enum-style name and ordinal, plus a protocol
 * type code, a readable description, a recording flag and the object classes that receive playback
 * by default. Constants are found by name through a map (valueOf), in fixed order (values) or by
 * type code through a linear scan (parseModapiType). readResolve maps deserialized copies back
 * onto the shared constants, so identity-based equality keeps working.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class RecordParticipantNameModeImpl extends RecordParticipantNameMode implements Comparable, Serializable
{

    /**
     * OFF passes no target classes, so its varargs array is empty and getDefaultPlaybackTargets
     * returns an empty set.
     */
    public static final RecordParticipantNameModeImpl OFF = new RecordParticipantNameModeImpl("OFF", 0, 0,
                                                                                              "Do not record participant names",
                                                                                              false);

    /**
     * For all four constants the ordinal and the protocol type code are equal, 0 to 3.
     */
    public static final RecordParticipantNameModeImpl PLAYBACK_TO_INDIVIDUAL =
            new RecordParticipantNameModeImpl("PLAYBACK_TO_INDIVIDUAL", 1, 1,
                                              "Record participant names, playback to individuals", true, EndPoint.class);

    public static final RecordParticipantNameModeImpl PLAYBACK_TO_CONFERENCE =
            new RecordParticipantNameModeImpl("PLAYBACK_TO_CONFERENCE", 2, 2,
                                              "Record participant names, playback to conference", true, Conference.class);

    public static final RecordParticipantNameModeImpl PLAYBACK_TO_OPERATOR =
            new RecordParticipantNameModeImpl("PLAYBACK_TO_OPERATOR", 3, 3,
                                              "Record participant names, playback to operator only", true, Operator.class);

    /**
     * The static block below fills this map once; it must list every constant, or valueOf rejects
     * the missing name.
     */
    private static final Map<String, RecordParticipantNameModeImpl> constants = new HashMap<>(4);

    static {
        constants.put(OFF.name(), OFF);
        constants.put(PLAYBACK_TO_INDIVIDUAL.name(), PLAYBACK_TO_INDIVIDUAL);
        constants.put(PLAYBACK_TO_CONFERENCE.name(), PLAYBACK_TO_CONFERENCE);
        constants.put(PLAYBACK_TO_OPERATOR.name(), PLAYBACK_TO_OPERATOR);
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

    private RecordParticipantNameModeImpl(String name, int ordinal, int modapiType, String description, boolean recording,
                                          Class<? extends ConferencingObject>... targets)
    {
        this.name = name;
        this.ordinal = ordinal;
        this.modapiType = modapiType;
        this.description = description;
        this.recording = recording;
        this.targets = targets;
    }

    @Override public String toString()
    {
        return name;
    }

    /**
     * Identity comparison works because each constant exists once: clone is refused and
     * readResolve collapses deserialized copies. hashCode hashes the name, which is consistent
     * with this.
     */
    @Override public boolean equals(Object o)
    {
        return this == o;
    }

    @Override public int hashCode()
    {
        return name.hashCode();
    }

    /**
     * Refusing to clone keeps a second instance of a constant from appearing and breaking
     * identity-based equals.
     */
    @Override protected final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * The cast runs before the class check, so an object of another type fails with
     * ClassCastException either way. Ordinals 0–3 cannot overflow when subtracted, e.g.
     * PLAYBACK_TO_OPERATOR against OFF gives 3.
     */
    public final int compareTo(Object o)
    {
        RecordParticipantNameModeImpl other = (RecordParticipantNameModeImpl)o;
        RecordParticipantNameModeImpl self = this;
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
     * HashMap accepts a null key and returns null for it, so the null test runs only after the
     * lookup misses. A null name gives NullPointerException; an unknown name such as "ON" gives
     * IllegalArgumentException.
     */
    public static RecordParticipantNameModeImpl valueOf(String name)
    {
        RecordParticipantNameModeImpl result = constants.get(name);
        if (result != null) {
            return result;
        }
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        throw new IllegalArgumentException(
                "No enum const " + RecordParticipantNameModeImpl.class.getName() + "." + name);
    }

    /**
     * Builds a new array in ordinal order on each call, so a caller can modify it without
     * affecting other callers.
     */
    public static RecordParticipantNameModeImpl[] values()
    {
        return new RecordParticipantNameModeImpl[] {
                OFF, PLAYBACK_TO_INDIVIDUAL,
                PLAYBACK_TO_CONFERENCE,
                PLAYBACK_TO_OPERATOR
        };
    }

    @Override protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Picks the canonical constant by the deserialized ordinal alone and ignores the name; an
     * ordinal outside 0–3 raises StreamCorruptedException.
     */
    private Object readResolve() throws ObjectStreamException
    {
        if (ordinal == OFF.ordinal) {
            return OFF;
        }
        if (ordinal == PLAYBACK_TO_INDIVIDUAL.ordinal) {
            return PLAYBACK_TO_INDIVIDUAL;
        }
        if (ordinal == PLAYBACK_TO_CONFERENCE.ordinal) {
            return PLAYBACK_TO_CONFERENCE;
        }
        if (ordinal == PLAYBACK_TO_OPERATOR.ordinal) {
            return PLAYBACK_TO_OPERATOR;
        }
        throw new StreamCorruptedException();
    }

    private final String description;
    private final int modapiType;
    private final boolean recording;
    private final Class<? extends ConferencingObject>[] targets;

    /**
     * Returns the description text, e.g. "Do not record participant names" for OFF, while name()
     * returns "OFF".
     */
    public String getName()
    {
        return description;
    }

    @Override public boolean isRecordingName()
    {
        return recording;
    }

    /**
     * Copies the targets into a fresh set on each call and wraps it read-only, so the private
     * array cannot be changed through the result. PLAYBACK_TO_CONFERENCE yields a set holding only
     * Conference.class.
     */
    public Set<Class<? extends ConferencingObject>> getDefaultPlaybackTargets()
    {
        Set<Class<? extends ConferencingObject>> result = new HashSet<>();
        result.addAll(Arrays.asList(targets));
        return Collections.unmodifiableSet(result);
    }

    /**
     * Every constant reports the API type RecordParticipantNameMode rather than this
     * implementation class.
     */
    public Class<? extends ConnectionSpecificResource> getResourceClass()
    {
        return RecordParticipantNameMode.class;
    }

    public int getModapiType()
    {
        return modapiType;
    }

    /**
     * Scans values() in ordinal order and returns null rather than throwing for an unknown code,
     * e.g. 4, so callers must check for null.
     */
    static RecordParticipantNameModeImpl parseModapiType(int modapiType)
    {
        for (RecordParticipantNameModeImpl instance : values()) {
            if (modapiType == instance.getModapiType()) {
                return instance;
            }
        }
        return null;
    }
}
