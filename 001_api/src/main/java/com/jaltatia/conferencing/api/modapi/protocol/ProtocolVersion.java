package com.jaltatia.conferencing.api.modapi.protocol;

/**
 * A MODAPI protocol version, major.minor. Versions compare by number, major first, so 5.3 comes
 * before 5.10 and 5.10 before 5.20. Any int is taken as given: Version passes its wire bytes
 * signed.
 */
public final class ProtocolVersion implements Comparable<ProtocolVersion> {

    /**
     * The version the message streams start with, before GetVersion agrees on one. Only
     * version-independent messages pass before that.
     */
    public static final ProtocolVersion DEFAULT = valueOf(5, 1);

    private final int major;
    private final int minor;

    private ProtocolVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static ProtocolVersion valueOf(int major, int minor) {
        return new ProtocolVersion(major, minor);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int compareTo(ProtocolVersion o) {
        return major != o.major ? Integer.compare(major, o.major) : Integer.compare(minor, o.minor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolVersion that = (ProtocolVersion) o;

        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        return 31 * major + minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
