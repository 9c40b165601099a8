/*
 * Builds a fixed, enum-like set of inbound call flows, each with a name, an ordinal, a MODAPI type
 * code and an optional fail-type code, and maps server codes back to these constants. Identity
 * serves as equality, so readResolve swaps each deserialized copy for the matching constant and
 * clone is refused. The static block fills a name lookup table for valueOf, while parseModapiType
 * and parseModapiFailType scan the values() array in declaration order.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.InboundCallFlow;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

/**
 * MODAPI
 */
final class InboundCallFlowImpl extends InboundCallFlow implements Comparable, Serializable {
    /**
     * Only ENTER_QUEUE and HANGUP get a fail-type code; the other constants use the three-argument
     * constructor, which stores -1.
     */
    public static final InboundCallFlowImpl ENTER_QUEUE = new InboundCallFlowImpl("ENTER_QUEUE", 0, 0x0001, 0x0002);
    public static final InboundCallFlowImpl DIRECT_SCAN_CONFERENCE = new InboundCallFlowImpl("DIRECT_SCAN_CONFERENCE", 1, 0x0002);
    public static final InboundCallFlowImpl ENTER_SCAN_CONFERENCE = new InboundCallFlowImpl("ENTER_SCAN_CONFERENCE", 2, 0x0003);
    public static final InboundCallFlowImpl HANGUP = new InboundCallFlowImpl("HANGUP", 3, 0x0004, 0x0001);
    public static final InboundCallFlowImpl CONFERENCING_PROVIDER_LINK = new InboundCallFlowImpl("CONFERENCING_PROVIDER_LINK", 4, 0x0005);
    public static final InboundCallFlowImpl ENTER_FLEX_CONFERENCE = new InboundCallFlowImpl("ENTER_FLEX_CONFERENCE", 5, 0x0006);
    public static final InboundCallFlowImpl PLAYBACK = new InboundCallFlowImpl("PLAYBACK", 6, 0x0007);

    private final String name;
    private final int ordinal;

    public final String name() {
        return name;
    }
    public final int ordinal() {
        return ordinal;
    }
    public String toString() {
        return name;
    }

    /**
     * Identity comparison is enough because readResolve and the refused clone keep each constant a
     * single instance.
     */
    public boolean equals(Object object) {
        return this == object;
    }

    public int hashCode() {
        return name.hashCode();
    }

    protected final Object clone() throws CloneNotSupportedException {
         throw new CloneNotSupportedException();
    }

    /**
     * Orders by declaration ordinal, so HANGUP (3) compared with ENTER_QUEUE (0) returns 3; a
     * non-InboundCallFlowImpl argument fails with ClassCastException.
     */
    public final int compareTo(Object object) {
        final InboundCallFlowImpl obj = (InboundCallFlowImpl) object;
        final InboundCallFlowImpl self = this;
        if(self.getClass() != obj.getClass())
            throw new ClassCastException();
        return self.ordinal - obj.ordinal;
    }

    public final Class getDeclaringClass() {
        return getClass();
    }

    private static final java.util.Map constants;

    /**
     * The map lookup runs first because a null key simply misses; only after a miss is null
     * reported as NullPointerException and any other name as IllegalArgumentException.
     */
    public static InboundCallFlowImpl valueOf(String name) {
        Object obj = constants.get(name);
        if(obj != null)
            return (InboundCallFlowImpl)obj;
        if(name == null)
            throw new NullPointerException("Name is null");
        else
            throw new IllegalArgumentException((new StringBuilder()).append("No enum const ").append(InboundCallFlowImpl.class.getName()).append(".").append(name).toString());
    }

    /**
     * Builds a new array on each call, so callers may change it without touching the constants.
     */
    public static InboundCallFlowImpl[] values() {
        return (new InboundCallFlowImpl[] {
            ENTER_QUEUE, DIRECT_SCAN_CONFERENCE, ENTER_SCAN_CONFERENCE, HANGUP, CONFERENCING_PROVIDER_LINK, ENTER_FLEX_CONFERENCE, PLAYBACK
        });
    }

    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Matches on ordinal alone; a stream carrying an ordinal outside 0 to 6 is rejected with
     * StreamCorruptedException.
     */
    private Object readResolve() throws ObjectStreamException {
        if(ordinal == ENTER_QUEUE.ordinal)
            return ENTER_QUEUE;
        if(ordinal == DIRECT_SCAN_CONFERENCE.ordinal)
            return DIRECT_SCAN_CONFERENCE;
        if(ordinal == ENTER_SCAN_CONFERENCE.ordinal)
            return ENTER_SCAN_CONFERENCE;
        if(ordinal == HANGUP.ordinal)
            return HANGUP;
        if(ordinal == CONFERENCING_PROVIDER_LINK.ordinal)
            return CONFERENCING_PROVIDER_LINK;
        if(ordinal == ENTER_FLEX_CONFERENCE.ordinal)
            return ENTER_FLEX_CONFERENCE;
        if(ordinal == PLAYBACK.ordinal)
            return PLAYBACK;
        else
            throw new StreamCorruptedException();
    }

    static {
        Map<String, InboundCallFlowImpl> constantsMap = new HashMap<String, InboundCallFlowImpl>(4);
        constantsMap.put(ENTER_QUEUE.name(), ENTER_QUEUE);
        constantsMap.put(DIRECT_SCAN_CONFERENCE.name(), DIRECT_SCAN_CONFERENCE);
        constantsMap.put(ENTER_SCAN_CONFERENCE.name(), ENTER_SCAN_CONFERENCE);
        constantsMap.put(HANGUP.name(), HANGUP);
        constantsMap.put(CONFERENCING_PROVIDER_LINK.name(), CONFERENCING_PROVIDER_LINK);
        constantsMap.put(ENTER_FLEX_CONFERENCE.name(), ENTER_FLEX_CONFERENCE);
        constantsMap.put(PLAYBACK.name(), PLAYBACK);
        constants = constantsMap;
    }

    /**
     * Returns the first constant whose type code matches, or null when none does;
     * parseModapiType(0x0002) gives DIRECT_SCAN_CONFERENCE.
     */
    static InboundCallFlowImpl parseModapiType(int modapiType) {
        for (InboundCallFlowImpl instance : InboundCallFlowImpl.values()) {
            if (modapiType == instance.getModapiType()) {
                return instance;
            }
        }
        return null;
    }

    /**
     * Negative input returns null at once, so the -1 stored for constants without a fail type can
     * never match; parseModapiFailType(0x0002) gives ENTER_QUEUE even though that code is
     * DIRECT_SCAN_CONFERENCE's type code.
     */
    static InboundCallFlowImpl parseModapiFailType(int modapiFailType) {
        if (modapiFailType >= 0) {
            for (InboundCallFlowImpl instance : InboundCallFlowImpl.values()) {
                if (modapiFailType == instance.getModapiFailType()) {
                    return instance;
                }
            }
        }
        return null;
    }

    private final int modapiType;
    private final int modapiFailType;

    private InboundCallFlowImpl(String name, int ordinal, int modapiType) {
        this.name = name;
        this.ordinal = ordinal;
        this.modapiFailType = -1;
        this.modapiType = modapiType;
    }

    private InboundCallFlowImpl(String name, int ordinal, int modapiType, int modapiFailType) {
        this.name = name;
        this.ordinal = ordinal;
        this.modapiFailType = modapiFailType;
        this.modapiType = modapiType;
    }

    int getModapiType() {
        return modapiType;
    }

    int getModapiFailType() {
        return modapiFailType;
    }

    public String getName() {
        return name;
    }

    /**
     * Reports the public InboundCallFlow type rather than this class.
     */
    public Class<? extends ConnectionSpecificResource> getResourceClass() {
        return InboundCallFlow.class;
    }
}
