/*
 * Keeps one registry of named media resource pools per connection id and fills it when the
 * registry is first asked for. The constructor adds a special pool for the conferencing provider
 * link from the connection's channel configuration, then requests the inbound and then the
 * outbound media source text files from the server and parses their group, range and version lines
 * into pools. Pools named in both files are shared, so each file adds ranges and a default flag
 * for its own direction to the same object. Lookups and listings then read the resulting map.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeTextFile;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceTypes;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to obtain resource pool information from the Modapi
 * server media source files. It reads both the inbound and the outbound sources
 * at construction time.
 *
 */
public class MediaResourcePoolFactory {

    private static final Logger LOGGER = Logger.getLogger(MediaResourcePoolFactory.class);
    private static final Map<ConnectionId, MediaResourcePoolFactory> instances = new ConcurrentHashMap<ConnectionId, MediaResourcePoolFactory>();

    /**
     * Keyed by pool name; holds the link pool, every group read from the source files and pools
     * added later.
     */
    private final Map<String, MediaResourcePoolImpl> resourcePoolMap = new HashMap<String, MediaResourcePoolImpl>();

    private final ConnectionImpl conn;

    /**
     * Synchronized so the check and put happen as one step and a connection never gets two
     * factories; the first caller blocks while both files are fetched and parsed.
     */
    public static synchronized MediaResourcePoolFactory getMediaResourcePoolFactory(final ConnectionImpl conn) {
        if (!instances.containsKey(conn.getId())) {
            instances.put(conn.getId(), new MediaResourcePoolFactory(conn));
        }

        return instances.get(conn.getId());
    }

    private MediaResourcePoolFactory(final ConnectionImpl conn) {
        this.conn = conn;
        // Create the media resource pool for the conferencing provider link.
        final MediaResourcePoolImpl mrp = new MediaResourcePoolImpl("Conferencing provider link");
        mrp.setSpecialResource(true);

        final int llStart = conn.getConfig().getLinkLineChannelStart();
        // The end value is start plus count, for example a start of 100 with a count of 8 gives
        // 108.
        final int llEnd = llStart + conn.getConfig().getLinkLineChannelCount();
        // The same range is added once with each flag value.
        mrp.addRange(llStart, llEnd, true);
        mrp.addRange(llStart, llEnd, false);
        resourcePoolMap.put(mrp.getName(), mrp);

        // Holds the file being loaded so the warning names it; an IOException while handling the
        // inbound file skips the outbound file entirely.
        String loadFile = "";
        try {
            loadFile = conn.getUrlFactory().lookupResourceType(URIResourceTypes.INBOUND_MEDIA_RESOURCE).getPhysicalLocation();
            readSourceFile(loadFile, true);
            loadFile = conn.getUrlFactory().lookupResourceType(URIResourceTypes.OUTBOUND_MEDIA_RESOURCE).getPhysicalLocation();
            readSourceFile(loadFile, false);
        } catch (final IOException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.MRPF0001, loadFile);
        }
    }

    /**
     * Sends GetOnBridgeTextFile on the connection's executor and waits for it, joins the text of
     * every OnBridgeTextFile reply in order, then parses the text line by line with inwards
     * marking which direction the ranges and default apply to.
     */
    private void readSourceFile(final String sourceFile, final boolean inwards) throws IOException {
        LOGGER.log(Level.FINE, LogMessages.MRPF0002, sourceFile);
       
        try {
            final String mediaResourceBuffer = conn.submit(new Callable<String>() {
                @Override public String call() throws Exception {
                    final Message cmd = new GetOnBridgeTextFile(sourceFile);
                    // Waits at most SHORT_TIME seconds; a timeout or failure thrown here leaves
                    // call and reaches the ExecutionException handler below.
                    final List<Message> resp = conn.send(conn, cmd).get(SHORT_TIME, TimeUnit.SECONDS);
                    if (LOGGER.isEnabledFor(Level.FINER)) {
                        final StringBuilder tmp = new StringBuilder();
                        for (final Message msg : resp) {
                            tmp.append("\n\t").append(msg);
                        }
                        LOGGER.log(Level.FINER, LogMessages.MRPF0003, new Object[]{resp.size(), cmd, tmp.toString()});
                    }

                    // Success is judged only by the last reply: it must be a CommandAck, otherwise
                    // the IOException thrown becomes an ExecutionException that is logged and no
                    // pools are read from this file.
                    final Message lastMsg = resp.get(resp.size() - 1);
                    LOGGER.log(Level.FINE, LogMessages.MRPF0004, new Object[]{cmd, lastMsg});

                    if (lastMsg instanceof CommandAck) {
                        final StringBuilder buffer = new StringBuilder();

                        LOGGER.log(Level.FINE, LogMessages.MRPF0005, new Object[]{cmd, resp.size()});

                        for (Message msg : resp) {
                            if (msg instanceof OnBridgeTextFile) {
                                final OnBridgeTextFile txtFileMsg = (OnBridgeTextFile) msg;
                                buffer.append(txtFileMsg.getFileBuffer());
                            }
                        }
                        LOGGER.log(Level.FINEST, LogMessages.MRPF0006, buffer);
                        return buffer.toString();
                    } else {
                        LOGGER.log(Level.WARNING, LogMessages.MRPF0007, sourceFile);
                        throw new IOException("Unable to open file \"" + sourceFile + "\"");
                    }
                }
            }).get();

            final BufferedReader in = new BufferedReader(new StringReader(mediaResourceBuffer));
            String line;

            MediaResourcePoolImpl currentResourcePool = null;
            boolean defaultFound = false;
            MediaResourcePoolImpl defaultMRP = null;

            while ((line = in.readLine()) != null) {
                final StringTokenizer st = new StringTokenizer(line, " ");
                if (st.hasMoreTokens()) {
                    final String lineType = st.nextToken();
                    // A range line needs two integers and an optional third token, which sets
                    // descending order only when it is "descend"; missing tokens or non-numeric
                    // values throw runtime exceptions that neither catch here handles.
                    if ("range".equalsIgnoreCase(lineType)) {
                        final int lo = Integer.parseInt(st.nextToken());
                        final int hi = Integer.parseInt(st.nextToken());
                        boolean desc = false;
                        if (st.hasMoreTokens()) {
                            desc = "descend".equalsIgnoreCase(st.nextToken());
                        }
                        // A range appearing before any group line has no pool to join and is
                        // logged and dropped.
                        if (currentResourcePool == null) {
                            LOGGER.log(Level.WARNING, LogMessages.MRPF0008, sourceFile);
                        } else {
                            currentResourcePool.addRange(lo, hi, desc, inwards);
                        }
                    } else if ("group".equalsIgnoreCase(lineType)) {
                        final String grpName = st.nextToken();
                        // Reusing an existing pool by name lets the outbound file extend pools
                        // first created from the inbound file.
                        currentResourcePool = resourcePoolMap.get(grpName);
                        if (currentResourcePool == null) {
                            currentResourcePool = new MediaResourcePoolImpl(grpName);
                            resourcePoolMap.put(currentResourcePool.getName(), currentResourcePool);
                        }

                        boolean defaultMediaResource = false;
                        // Only the first group tagged "default" wins; later groups' tags are not
                        // even read. With groups A, B default and C default, B becomes default;
                        // with no tag at all, the first group A does.
                        if (!defaultFound && st.hasMoreTokens()) {
                            defaultFound = defaultMediaResource = "default".equalsIgnoreCase(st.nextToken());
                        }
                        if (defaultMRP == null || defaultMediaResource) {
                            defaultMRP = currentResourcePool;
                        }
                    } else if ("version".equalsIgnoreCase(lineType)) {
                        String majorVersion = st.nextToken();
                        String minorVersion = st.nextToken();
                        LOGGER.log(Level.FINE, LogMessages.MRPF0009, new Object[]{majorVersion, minorVersion});
                    } else {
                        LOGGER.log(Level.FINER, LogMessages.MRPF0010, lineType);
                    }
                }
            }
            // Sets the flag only for this file's direction and only when the chosen pool is not
            // already default for it.
            if (defaultMRP != null && !defaultMRP.isDefault(inwards)) {
                defaultMRP.setDefault(true, inwards);
            }
        } catch (final InterruptedException e) {
            LOGGER.log(Level.WARNING, LogMessages.MRPF0011);
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            LOGGER.log(Level.WARNING, e, LogMessages.MRPF0012);
        }
    }

    /**
     * Stored under the pool's toString() value; an existing entry with that key is replaced.
     */
    public void addMediaResourcePool(final MediaResourcePoolImpl mediaResourcePool) {
        resourcePoolMap.put(mediaResourcePool.toString(), mediaResourcePool);
    }

    /**
     * Scans keys with equals, returning null when nothing matches; a null name throws
     * NullPointerException.
     */
    public MediaResourcePool getMediaResourcePool(final String resourceName) {
        for (final String key : resourcePoolMap.keySet()) {
            if (resourceName.equals(key)) {
                return resourcePoolMap.get(key);
            }
        }
        return null;
    }

    /**
     * Returns a new array each call, in the map's unspecified iteration order.
     */
    public String[] getMediaResourcePoolList() {
        return resourcePoolMap.keySet().toArray(new String[resourcePoolMap.size()]);
    }

    public MediaResourcePool[] getMediaResourcePools() {
        return resourcePoolMap.values().toArray(new MediaResourcePool[resourcePoolMap.size()]);
    }
    /**
     * Number of seconds readSourceFile waits for the server's reply to a file request.
     */
    private static final long SHORT_TIME = 10L;
}
