/*
 * Runs a real ServerConnection on a free loopback port and drives ClientConnections against it:
 * login, request and reply, server-pushed events, logout and login again, and a refused password.
 * Each test gets a fresh server from startServer that stopServer shuts down, so no login carries
 * over between tests. The server answers GetBridgeTime with a fixed BridgeTime and every other
 * command with a CommandAck, and accepts any user name whose password is "secret".
 */
package com.jaltatia.conferencing.api.modapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Command;
import com.jaltatia.conferencing.api.modapi.protocol.CommandProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Logout;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStop;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.types.ApiLoginLevel;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A ServerConnection on a free port and ClientConnections to it over loopback.
 */
public class ClientServerConnectionTest {

    private static final ProtocolVersion VERSION = ProtocolVersion.valueOf(5, 20);

    private ServerConnection server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // the catch-all answers every command that has no processor of its own
        server = new ServerConnection(VERSION, new CommandProcessor<Message, InetSocketAddress>() {
            public List<Message> execute(final Command<Message, InetSocketAddress> command) {
                return Collections.<Message>singletonList(new CommandAck());
            }
        });
        // The processor for this one command class is chosen over the catch-all, so only
        // GetBridgeTime gets this reply.
        server.onCommand(GetBridgeTime.class, new CommandProcessor<GetBridgeTime, InetSocketAddress>() {
            public List<Message> execute(final Command<GetBridgeTime, InetSocketAddress> command) {
                return Collections.<Message>singletonList(new BridgeTime(1234000L));
            }
        });
        server.setClientAuthenticator(new ServerConnection.ClientAuthenticator() {
            // The user name is ignored; only the password decides, and getLevel gives operator
            // level to everyone.
            public boolean isValid(final String username, final char[] password) {
                return "secret".equals(new String(password));
            }

            public ApiLoginLevel getLevel(final String username) {
                return ApiLoginLevel.OPER_LEVEL;
            }
        });
        // Port 0 lets the system pick a free port, which getLocalPort then reports for the URL.
        server.startup(0);
        url = "modapi://127.0.0.1:" + server.getLocalPort();
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /**
     * The timeout bounds the polling loops below, which would otherwise spin forever if the server
     * never dropped the login.
     */
    @Test(timeout = 20000)
    public void clientLogsInGetsRepliesAndEventsAndLogsInAgainAfterLogoutOrClose() throws Exception {
        final ClientConnection client = new ClientConnection(url);
        final BlockingQueue<Message> events = new LinkedBlockingQueue<Message>();
        // The listener receives a collection of Status messages and appends them all to the queue
        // the test polls.
        client.register(Status.class, events::addAll);
        try {
            assertTrue(client.open("oper", "secret".toCharArray()));
            assertEquals(VERSION, client.getVersion());
            assertEquals(ApiLoginLevel.OPER_LEVEL, client.getLoginLevel());
            assertTrue(server.isClientAuthenticated("oper"));

            assertEquals(1234000L, ((BridgeTime) client.send(new GetBridgeTime()).get(5, TimeUnit.SECONDS).get(0)).getTimeMillis());
            // ObserveStop has no processor of its own, so the catch-all answers; any CommandAck
            // equals any other.
            assertEquals(new CommandAck(), client.send(new ObserveStop()).get(5, TimeUnit.SECONDS).get(0));

            server.sendEvent(new Status(ASN1EventFactory.newInstance().createPrimitiveTag(0, Status.DCB_CONF_CONFNUM, 7)));
            // poll gives null after five seconds with no event, and the test then fails on the
            // next line.
            final Status event = (Status) events.poll(5, TimeUnit.SECONDS);
            assertEquals(7, ((PrimitiveTag) event.getContent().get(0)).asInteger());

            client.send(new Logout()).get(5, TimeUnit.SECONDS);
            client.close();
            // The server drops the login on its own threads, so the test waits until
            // isClientAuthenticated turns false before logging in again.
            while (server.isClientAuthenticated("oper")) {
                Thread.sleep(10);
            }
            assertTrue(client.open("oper", "secret".toCharArray()));
            // a client that closes without a Logout is logged out when its connection ends
            client.close();
            while (server.isClientAuthenticated("oper")) {
                Thread.sleep(10);
            }
            assertTrue(client.open("oper", "secret".toCharArray()));
        } finally {
            client.close();
        }
    }

    @Test(timeout = 20000)
    public void socketsOfAnEarlierLoginLeaveTheNextLoginOpen() throws Exception {
        // the event socket of the first login reports its end only after the second login is open:
        // its reader is held in the first record it logs once that login is open (a read timeout,
        // or the end of the socket), before it tells its listeners
        final java.util.logging.Logger log = java.util.logging.Logger.getLogger(SocketInputTask.class.getName());
        // ended tells the test that the old reader is held; release lets it go on.
        final CountDownLatch ended = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // compareAndSet lets only the first thread that logs from SocketInputTaskConnection be
        // held; every later record, from any thread, passes at once.
        final AtomicReference<Thread> reader = new AtomicReference<Thread>();
        final Handler hold = new Handler() {
            public void publish(final LogRecord record) {
                if (record.getSourceClassName().endsWith("SocketInputTaskConnection")
                        && reader.compareAndSet(null, Thread.currentThread())) {
                    ended.countDown();
                    // Waiting in a loop on the count keeps the thread held through interrupts
                    // until release is counted down.
                    while (release.getCount() > 0) {
                        try {
                            release.await();
                        } catch (final InterruptedException e) {
                            // the closed connection's executor interrupts its threads
                        }
                    }
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        final Level level = log.getLevel();
        final ClientConnection client = new ClientConnection(url);
        final BlockingQueue<Message> events = new LinkedBlockingQueue<Message>();
        client.register(Status.class, events::addAll);
        try {
            assertTrue(client.open("oper", "secret".toCharArray()));
            // an event that arrives shows that the event socket's reader runs
            server.sendEvent(new Status(ASN1EventFactory.newInstance().createPrimitiveTag(0, Status.DCB_CONF_CONFNUM, 7)));
            events.take();
            // and once it reads again, it has passed its check for a close
            while (Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getMethodName().equals("readMessages"))
                    && Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("SocketInputTaskConnection")))) {
                Thread.sleep(10);
            }
            // The handler is added only now, after the first login is fully running, and FINEST
            // lets records of every level reach it.
            log.setLevel(Level.FINEST);
            log.addHandler(hold);
            client.send(new Logout()).get(5, TimeUnit.SECONDS);
            client.close();
            ended.await();
            // This login opens while the old event socket has not yet reported its end.
            assertTrue(client.open("oper", "secret".toCharArray()));
            release.countDown();
            // join waits until the old reader has told its listeners of its end, so the checks
            // below see the state after that.
            reader.get().join();
            assertTrue(client.isOpen());
            assertEquals(1234000L, ((BridgeTime) client.send(new GetBridgeTime()).get(5, TimeUnit.SECONDS).get(0)).getTimeMillis());
        } finally {
            // countDown has no effect once the count is zero, and here it frees a held reader if
            // an assertion failed before the release above.
            release.countDown();
            log.removeHandler(hold);
            log.setLevel(level);
            client.close();
        }
    }

    @Test(timeout = 20000)
    public void wrongPasswordIsRefused() throws Exception {
        final ClientConnection client = new ClientConnection(url);
        // A wrong password makes open return false instead of throwing, and leaves neither the
        // client open nor the user logged in on the server.
        assertFalse(client.open("oper", "wrong".toCharArray()));
        assertFalse(client.isOpen());
        assertFalse(server.isClientAuthenticated("oper"));
    }
}
