/*
 * Holds named lists of channel-number ranges, kept separately for inbound and outbound media, plus
 * per-direction default flags and a special-resource flag. addRange keeps each list ordered by
 * LineRange's comparison. getRanges, contains and getFreeChannel read those lists. getFreeChannel
 * walks the chosen direction's ranges in that order and asks the given connection which channels
 * already have endpoints. isPermitted grants access by the kind of authentication and, for
 * moderators, by whether their endpoint belongs to the conference.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.impl.acp.modapi.types.LineRange;
import com.jaltatia.conferencing.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * <code>MediaReourcePool</code> represents a pool of media channels from which an <code>EndPoint</code> can use as
 * its inbound and/or outbound media channel.
 *
 * <p><b>Security:</b>
 * Access from inside the connection or operator network entity is always permitted.
 * Access to non-special MRP definitions is also open to moderators whose endpoint belongs to the conference.</p>
 */
public class MediaResourcePoolImpl extends MediaResourcePool {
    private static final Logger LOGGER = Logger.getLogger(MediaResourcePoolImpl.class);
    /**
     * Kept in LineRange order by addRange; a range equal to an existing one stays after it, in
     * insertion order.
     */
    private final List<LineRange> outboundRanges = new ArrayList<>();
    private final List<LineRange> inboundRanges = new ArrayList<>();
    private boolean outboundDefault = false;
    private boolean inboundDefault = false;
    /**
     * When set, isPermitted refuses moderators, while connections and operators keep access.
     */
    private boolean specialResource = false;
    private final String name;

    public MediaResourcePoolImpl(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Compares every field, while hashCode uses only the name; equal pools always share a name, so
     * the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MediaResourcePoolImpl) {
            MediaResourcePoolImpl obj = (MediaResourcePoolImpl) o;
            return name.equals(obj.name)
                    && outboundRanges.equals(obj.outboundRanges)
                    && inboundRanges.equals(obj.inboundRanges)
                    && outboundDefault == obj.outboundDefault
                    && inboundDefault == obj.inboundDefault
                    && specialResource == obj.specialResource;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Adds an ascending outbound range.
     */
    public void addRange(int loValue, int hiValue) {
        addRange(loValue, hiValue, false, false);
    }

    public void addRange(int loValue, int hiValue, boolean inbound) {
        addRange(loValue, hiValue, false, inbound);
    }

    /**
     * Inserts before the first range that compares greater, so the list stays sorted. An empty
     * list, or one with no greater range, gets the new range appended at the end.
     */
    public void addRange(int loValue, int hiValue, boolean descending, boolean inbound) {
        LineRange mediaRange = new LineRange(loValue, hiValue, descending);
        List<LineRange> ranges = inbound ? this.inboundRanges : this.outboundRanges;
        if (ranges.isEmpty()) {
            ranges.add(mediaRange);
        } else {
            boolean added = false;
            for (int i = 0; i < ranges.size() && !added; i++) {
                if (ranges.get(i).compareTo(mediaRange) > 0) {
                    ranges.add(i, mediaRange);
                    added = true;
                }
            }
            if (!added) {
                ranges.add(mediaRange);
            }
        }
    }

    /**
     * Here true selects the outbound list, the reverse of addRange's inbound flag. Returns a new
     * array, so callers cannot change the pool's lists through it.
     */
    public LineRange[] getRanges(boolean outgoing) {
        List<LineRange> ranges = outgoing ? this.outboundRanges : this.inboundRanges;
        return ranges.toArray(new LineRange[ranges.size()]);
    }

    @Override
    public boolean isPermitted(CPAuthentication authentication) {
        if (authentication instanceof ConnectionImpl || authentication instanceof OperatorImpl) {
            return true;
        } else if (!specialResource && authentication instanceof CPAuthModerator) {
            CPAuthModerator mod = (CPAuthModerator) authentication;
            Connection conn = mod.getConferenceId().getConnection();
            Conference conf = conn.lookupChild(Conference.class, mod.getConferenceId());
            EndPoint moderatorEndPoint = conn.lookupChild(EndPoint.class, mod.getEndPointId());
            return conf.getAllChildren(EndPoint.class).contains(moderatorEndPoint);
        }
        return false;
    }

    public boolean isDefault(boolean inbound) {
        return inbound ? this.inboundDefault : this.outboundDefault;
    }

    @Override
    public boolean isDefault() {
        // True when the pool is the default for either direction.
        return this.outboundDefault || this.inboundDefault;
    }

    public void setDefault(boolean defaultMediaResource, boolean inbound) {
        if (inbound) {
            this.inboundDefault = defaultMediaResource;
        } else {
            this.outboundDefault = defaultMediaResource;
        }
    }

    @Override
    public boolean isSpecialResource() {
        return this.specialResource;
    }

    public void setSpecialResource(boolean specialResource) {
        this.specialResource = specialResource;
    }


    public Class<? extends ConnectionSpecificResource> getResourceClass() {
        return MediaResourcePool.class;
    }

    /**
     * True if any inbound or outbound range holds the channel.
     */
    public boolean contains(int channelNum) {
        return contains(channelNum, true) || contains(channelNum, false);
    }

    public boolean contains(int channelNum, boolean incoming) {
        List<LineRange> ranges = incoming ? this.inboundRanges : this.outboundRanges;
        for (LineRange range : ranges) {
            if (range.contains(channelNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first free channel found in this direction's ranges, in list order, using the
     * connection's endpoint lookup to test occupancy; throws ExecutionException when no range
     * yields one.
     */
    public int getFreeChannel(boolean outgoingCall, ConnectionImpl conn) throws ExecutionException {
        List<LineRange> ranges = outgoingCall ? this.outboundRanges : this.inboundRanges;
        for (LineRange rng : ranges) {
            int initChan, currChan, maxChan;
            initChan = rng.getLoValue();
            maxChan = rng.getHiValue();
            if (rng.isDescending()) {
                // find the highest free endpoints
                currChan = maxChan;
                // Probes down from the top in steps of 10, and on the first free hit climbs to the
                // highest free channel just above it. Example: range 100–130 with 130 and 120
                // taken and 110–119 free: probes 130, 120 and 110, then climbs to 119.
                while (currChan > initChan - 1) {
                    if (conn.lookupEndPoint(currChan) != null) {
                        currChan -= 10;
                    } else {
                        while (currChan < maxChan && conn.lookupEndPoint(currChan+1) == null) {
                                currChan++;
                        }
                        break;
                    }
                }
                // A probe that fell below the low bound means this range gave nothing, so the next
                // range is tried.
                if (currChan >= initChan) {
                    return currChan;
                }
            } else {
                // find the lowest free endpoints
                currChan = initChan;
                // Mirror of the descending case: probes up in steps of 10, then walks down to the
                // lowest free channel just below the hit. Example: range 100–130 with 100 taken
                // and 101–110 free: probes 110, then walks down to 101.
                while (currChan <= maxChan) {
                    if (conn.lookupEndPoint(currChan) != null) {
                        currChan += 10;
                    } else {
                        while (currChan > initChan && conn.lookupEndPoint(currChan-1) == null) {
                                currChan--;
                        }
                        break;
                    }
                }
                if (currChan <= maxChan) {
                    return currChan;
                }
            }
        }
        // Reached once every range of the chosen direction is exhausted, including when that
        // direction has no ranges.
        throw new ExecutionException(
                new RuntimeException(LOGGER.format(LogMessages.MRPI0001, this.name)));
    }

}
