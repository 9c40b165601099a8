/*
 * Defines a fixed set of five entry/exit announcer settings that act like a hand-built Java enum.
 * Each setting pairs a name, an ordinal, a protocol tone type and a display description. Equality
 * is by identity, so readResolve maps deserialized copies back to the shared constants and clone
 * is blocked. There are three ways to look a setting up: valueOf by name through the static map,
 * values in ordinal order, and decode from the protocol integer by matching each constant's
 * EntryExitTones value.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.modapi.protocol.types.EntryExitTones;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

final class ParticipantAnnouncerImpl extends Conference.ParticipantAnnouncer implements Comparable, Serializable {
    /**
     * Constants are declared in ordinal order 0 to 4. compareTo, decode and readResolve rely on
     * these ordinals staying distinct.
     */
    public static final ParticipantAnnouncerImpl NONE = new ParticipantAnnouncerImpl("NONE", 0, EntryExitTones.OFF,
            "None");
    public static final ParticipantAnnouncerImpl SYSTEM_DEFAULT = new ParticipantAnnouncerImpl("SYSTEM_DEFAULT", 1, EntryExitTones.SYSTEM,
            "System default");
    public static final ParticipantAnnouncerImpl TONE = new ParticipantAnnouncerImpl("TONE", 2, EntryExitTones.TONE,
            "Tone");
    public static final ParticipantAnnouncerImpl MESSAGE = new ParticipantAnnouncerImpl("MESSAGE", 3, EntryExitTones.MESSAGE,
            "Message");
    public static final ParticipantAnnouncerImpl TONE_AND_MESSAGE = new ParticipantAnnouncerImpl("TONE_AND_MESSAGE", 4, EntryExitTones.BOTH,
            "Tone and message");

    public final String name() {
        return name;
    }

    public final int ordinal() {
        return ordinal;
    }

    EntryExitTones getModapiType() {
        return modapiType;
    }

    private final String name;
    private final int ordinal;
    private final String description;
    private final EntryExitTones modapiType;

    private ParticipantAnnouncerImpl(String name, int ordinal,
                                     EntryExitTones modapiType, String description
    )
    {
        this.name = name;
        this.ordinal = ordinal;
        this.modapiType = modapiType;
        this.description = description;
    }

    public String toString()
    {
        return name;
    }

    public boolean equals(Object o)
    {
        // Identity comparison is enough because only the five constants can exist. hashCode uses
        // the name, which stays consistent with this.
        return ((Object) (this)) == o;
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    protected final Object clone()
            throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public final int compareTo(Object o1) {
        // The cast comes first, so a foreign argument fails with ClassCastException before the
        // class check is reached. The result is the ordinal difference: TONE compared with NONE
        // gives 2 - 0 = 2.
        ParticipantAnnouncerImpl e1 = (ParticipantAnnouncerImpl) o1;
        ParticipantAnnouncerImpl e2 = this;
        if (e2.getClass() != e1.getClass()) {
            throw new ClassCastException();
        } else {
            return e2.ordinal - e1.ordinal;
        }
    }

    public final Class getDeclaringClass() {
        return ((Object) (this)).getClass();
    }

    public static ParticipantAnnouncerImpl valueOf(String s) {
        // The lookup is case-sensitive. valueOf("TONE") returns TONE, while valueOf("tone") misses
        // the map and throws IllegalArgumentException. A null name also misses the map and throws
        // NullPointerException.
        ParticipantAnnouncerImpl result = constants.get(s);
        if (result != null) {
            return result;
        }
        if (s == null) {
            throw new NullPointerException("Name is null");
        } else {
            throw new IllegalArgumentException("No enum const " + ParticipantAnnouncerImpl.class.getName() + "." + s);
        }
    }

    public static ParticipantAnnouncerImpl[] values() {
        // A fresh array is built on each call, so callers may change it without affecting the
        // constants or other callers.
        return new ParticipantAnnouncerImpl[]{NONE, SYSTEM_DEFAULT, TONE, MESSAGE, TONE_AND_MESSAGE};
    }

    protected final void finalize()
            throws Throwable {
        super.finalize();
    }

    private Object readResolve()
            throws ObjectStreamException {
        // Deserialization creates a new object, and returning the matching constant keeps
        // identity-based equals working. An ordinal outside 0 to 4 throws
        // StreamCorruptedException.
        if (ordinal == NONE.ordinal)
            return NONE;
        if (ordinal == SYSTEM_DEFAULT.ordinal)
            return SYSTEM_DEFAULT;
        if (ordinal == TONE.ordinal)
            return TONE;
        if (ordinal == MESSAGE.ordinal)
            return MESSAGE;
        if (ordinal == TONE_AND_MESSAGE.ordinal)
            return TONE_AND_MESSAGE;

        throw new StreamCorruptedException();
    }

    private static final Map<String, ParticipantAnnouncerImpl> constants;

    /**
     * This runs after the constant fields above because static initializers execute in textual
     * order, so every name() used here is already set.
     */
    static
    {
        Map<String, ParticipantAnnouncerImpl> map = new HashMap<String, ParticipantAnnouncerImpl>(5);
        map.put(NONE.name(), NONE);
        map.put(SYSTEM_DEFAULT.name(), SYSTEM_DEFAULT);
        map.put(TONE.name(), TONE);
        map.put(MESSAGE.name(), MESSAGE);
        map.put(TONE_AND_MESSAGE.name(), TONE_AND_MESSAGE);
        constants = map;
    }

    public String getDescription() {
        return description;
    }

    public static ParticipantAnnouncerImpl decode(int modapiInt) {
        // Scans in ordinal order and returns the first constant whose protocol value equals the
        // integer. When none matches, 0 falls back to NONE and any other value falls back to
        // SYSTEM_DEFAULT, so an unmatched 9 yields SYSTEM_DEFAULT.
        for (ParticipantAnnouncerImpl v : values()) {
            if (v.modapiType.toInt() == modapiInt) return v;
        }
        return modapiInt == 0 ? NONE : SYSTEM_DEFAULT;
    }

    public Class<? extends ConnectionSpecificResource> getResourceClass() {
        return Conference.ParticipantAnnouncer.class;
    }
}
