/*
 * Checks connecting through the provider lookup by URL to a stub bridge, which is started once for
 * the whole class on a free port. One caller is dialled in beforehand so that the loaded model has
 * content to check. The tests cover a plain connection, an active-standby URL whose first address
 * has nothing listening on it, and a refused password.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingProviders;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.stubs.bridge.BridgeStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** C1: a caller connects through the registered providers; the bridge lets in one session a user. */
public class ConnectTest {
    private static BridgeStub bridge;
    private static int port;

    @BeforeClass
    public static void start() throws IOException {
        bridge = new BridgeStub("oper", "secret");
        // With port 0 the stub picks a free port, and start returns it for the URLs below.
        port = bridge.start(0);
        // The caller dials in before any connection exists, so the conference is already on the
        // bridge when a connection loads the model.
        bridge.dialIn("1234", "Ann", "5550001");
    }

    @AfterClass
    public static void stop() {
        bridge.stop();
    }

    private static Connection connect(final String url, final String password) throws IOException {
        return ConferencingProviders.getConnection(url, "oper", password.toCharArray());
    }

    @Test
    public void connectsAndLoadsTheModel() throws IOException {
        final Connection connection = connect("modapi://127.0.0.1:" + port, "secret");
        try {
            assertTrue(connection.isOpen());
            final Conference conference = connection.getConferences().iterator().next();
            assertEquals(Collections.singleton("1234"), conference.getParticipantCodes());
            assertEquals("Ann", conference.getEndPoints().iterator().next().getName());
        } finally {
            connection.close();
        }
    }

    @Test
    public void activeStandbyPassesOverAnUnreachableBridge() throws IOException {
        final int unreachable;
        // Binding port 0 and closing the socket straight away yields a port number with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = socket.getLocalPort();
        }
        // Two addresses are separated by a comma; the connection has to reach the second one after
        // the first is refused.
        final String url = "modapi-as://127.0.0.1:" + unreachable + ",//127.0.0.1:" + port;
        final Connection connection = connect(url, "secret");
        try {
            assertEquals(1, connection.getConferences().size());
            // A second lookup with the same URL must return the very same Connection instance.
            assertSame(connection, connect(url, "secret"));
        } finally {
            connection.close();
        }
    }

    @Test(expected = IOException.class)
    public void refusesAWrongPassword() throws IOException {
        // connect is expected to throw IOException, so close runs only if the wrong password is
        // let through.
        connect("modapi://127.0.0.1:" + port, "wrong").close();
    }
}
