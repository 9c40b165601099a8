/*
 * Base for modapi tests: starts a BridgeStub once per test class and opens one connection to it
 * through ConferencingProviders with a modapi URL, as a caller would. The connection and its
 * OperationFactory are kept in static fields that every test of the subclass shares. Helpers build
 * operations from that factory, execute them on a target object and wait for the Future, and await
 * polls conditions that events change later.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingProviders;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.operations.Create;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.OperationFactory;
import com.jaltatia.conferencing.stubs.bridge.BridgeStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The bridge stand-in started in-process, and one connection to it made as a caller makes it. */
public abstract class BridgeTestBase {
    /**
     * Static, so every test of a subclass sees the single bridge and connection that connect sets
     * up before the first test runs.
     */
    protected static BridgeStub bridge;
    protected static String url;
    protected static Connection connection;
    protected static OperationFactory operations;

    @BeforeClass
    public static void connect() throws Exception {
        bridge = new BridgeStub("oper", "secret");
        url = "modapi://127.0.0.1:" + bridge.start(0);
        // The modapi scheme of the URL decides which provider makes the connection; the
        // credentials are the ones the stub was started with.
        connection = ConferencingProviders.getConnection(url, "oper", "secret".toCharArray());
        operations = connection.getOperationFactory();
    }

    @AfterClass
    public static void disconnect() {
        // The connection is closed before the stub stops.
        connection.close();
        bridge.stop();
    }

    /** Executes an operation on a target and returns its result. */
    protected static <R, O extends Operation<R, O>> R run(final ConferencingObject<?> target, final O operation)
            throws Exception {
        // The five-second limit makes a lost reply end in a TimeoutException rather than a hung
        // test; a failed operation arrives as an ExecutionException.
        return target.execute(operation).get(5, TimeUnit.SECONDS);
    }

    protected static Conference create(final String name) throws Exception {
        final Create create = operations.newCreate();
        create.setConferenceName(name);
        // Create runs on the connection itself, which is the target for making a conference.
        return run(connection, create);
    }

    protected static EndPoint dialOut(final Conference conference, final String number) throws Exception {
        final MakeCall call = operations.newMakeCall();
        call.setDestination(number);
        // MakeCall runs on the conference, and its result is the new EndPoint.
        return run(conference, call);
    }

    /** Events come in on their own socket: waits up to two seconds for what they bring. */
    protected static void await(final String what, final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 2000;
        // The loop stops early once the condition holds; otherwise it polls every 10 ms until the
        // deadline.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The condition is evaluated once more, so the assertion reports its final state under the
        // given message.
        assertTrue(what, condition.getAsBoolean());
    }
}
