/*
 * Drives JaltatiaAdaptor against an in-process BridgeStub the way the host would. Test a starts
 * the adaptor from a properties file that points at the stub's port. The later tests open
 * conferences by participant code, make the stub dial in, hang up, talk or key DTMF, and call the
 * adaptor's public methods. Bridge events reach the adaptor on other threads, so each check polls
 * through await.
 */
package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.jaltatia.conferencing.stubs.bridge.BridgeStub;
import com.spectel.bcapi.BridgeException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/**
 * The adaptor as the host calls it, against the bridge stand-in in-process. One adaptor
 * start per JVM (EventProcessor's loop flag and the DTMF settings are static), so the jobs run in
 * name order on one start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JaltatiaAdaptorTest {
    private static BridgeStub bridge;
    private static int port;
    /** what the adaptor reported to the host: host conference id and report */
    private static final List<Object[]> reports = new CopyOnWriteArrayList<Object[]>();

    @BeforeClass
    public static void startBridge() throws IOException {
        // "oper" and "secret" are the USER_NAME and PASSWORD that the second start in test a
        // sends.
        bridge = new BridgeStub("oper", "secret");
        port = bridge.start(0);
    }

    @AfterClass
    public static void stopAll() throws Exception {
        // JaltatiaAdaptor.stop uses the connection tester and bridge that start set, so this
        // depends on test a's second start having succeeded.
        JaltatiaAdaptor.stop();
        bridge.stop();
    }

    private static String settings(String user) throws IOException {
        File file = File.createTempFile("jaltatia", ".properties");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // start passes these keys on to BridgeFactory as bridge parameters. The prefix and postfix
        // set the token framing that test e relies on, and a null user leaves USER_NAME out.
        out.write("BRIDGE_NAME=localhost\nCMD_PORT_NUM=" + port + "\nMODAPI_USE_SSL=false\nPASSWORD=secret\nOPER_NUM=0\n"
                + "DTMF_PREFIX_TOKEN=*12\nDTMF_POSTFIX_TOKEN=#\n" + (user == null ? "" : "USER_NAME=" + user + "\n"));
        out.close();
        return file.getPath();
    }

    /** Events come in on their own threads: waits for what they bring. */
    private static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The condition is checked once more after the deadline, so the message names what never
        // arrived. At 20 ms a poll, a 10000 ms wait makes about 500 checks.
        assertTrue(what, condition.getAsBoolean());
    }

    private static TelephonyUserInfo user(String conference, String number) {
        return JaltatiaAdaptor.getPhoneUsers(conference).get(userId(conference, number));
    }

    private static String userId(String conference, String number) {
        for (Map.Entry<String, TelephonyUserInfo> entry : JaltatiaAdaptor.getPhoneUsers(conference).entrySet()) {
            if (number.equals(entry.getValue().getPhoneNumber())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Test
    public void aStartsFromSettingsAndRefusesThemWithoutBridgeUser() throws Exception {
        try {
            JaltatiaAdaptor.start(settings(null), (conference, report) -> reports.add(new Object[] {conference, report}));
            fail("started without a bridge user");
        } catch (BridgeException expected) {
        }
        // The failed start had already replaced the settings and the host receiver before it built
        // the bridge, so this start sets them again along with a bridge that works.
        JaltatiaAdaptor.start(settings("oper"), (conference, report) -> reports.add(new Object[] {conference, report}));
        assertTrue(EventProcessor.getInstance().isAlive());
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ConnectionTester));
    }

    @Test
    public void bCallersDialInAndLeave() throws Exception {
        JaltatiaAdaptor.startConference("meeting2", "2222");
        int ann = bridge.dialIn("2222", "Ann", "5550101");
        bridge.dialIn("2222", "Bob", "5550102");
        await("both callers listed", 10000, () -> user("meeting2", "5550101") != null && user("meeting2", "5550102") != null);
        bridge.hangUp(ann);
        await("Ann left", 10000, () -> user("meeting2", "5550101") == null);
        assertNotNull(user("meeting2", "5550102"));
    }

    @Test
    public void cDialOutMuteHoldHangUp() throws Exception {
        JaltatiaAdaptor.startConference("meeting3", "3333");
        String id = JaltatiaAdaptor.dial("meeting3", "Cy", "5550103");
        // dial lists Cy as DIALING unless the pickup was already reported, so the test waits for
        // the ACTIVE state.
        await("Cy picked up", 10000, () -> JaltatiaAdaptor.isActiveParticipant("meeting3", id));
        JaltatiaAdaptor.setUserOption("meeting3", id, UserOption.MUTE, "true");
        JaltatiaAdaptor.setUserOption("meeting3", id, UserOption.HOLD, "true");
        // (?s) lets .* cross line breaks, so hold=1 and selfmute=1 are found ahead of name=Cy
        // anywhere in the listing.
        await("Cy held and muted on the bridge", 10000,
                () -> bridge.list().matches("(?s).* hold=1 selfmute=1 .*name=Cy .*"));
        JaltatiaAdaptor.hangUp("meeting3", id);
        await("Cy gone", 10000, () -> !JaltatiaAdaptor.getPhoneUsers("meeting3").containsKey(id));
    }

    /** A move leaves the main conference with no disconnect reason: the user stays, in the breakout. */
    @Test
    public void dCallerMovedToBreakoutStaysListed() throws Exception {
        JaltatiaAdaptor.startConference("meeting6", "6666");
        int fay = bridge.dialIn("6666", "Fay", "5550106");
        await("Fay listed", 10000, () -> user("meeting6", "5550106") != null);
        JaltatiaAdaptor.moveToBreakout("meeting6", userId("meeting6", "5550106"), 1);
        // The adaptor builds "breakout-1" from its prefix and the bridge's SUBCONF_INDEX. The move
        // may be held as pending until Fay's STATE is full duplex.
        await("Fay in breakout 1", 10000, () -> "breakout-1".equals(user("meeting6", "5550106").getSubconferenceId()));
        // events are handled in order, and the exit from the main conference came in before her talking
        bridge.talk(fay, true);
        // The wait also ends if Fay is dropped, so the next line fails with a clear assertion
        // instead of isSpeaking being called on null.
        await("Fay talking", 10000, () -> user("meeting6", "5550106") == null || user("meeting6", "5550106").isSpeaking());
        assertNotNull(user("meeting6", "5550106"));
    }

    @Test
    public void eTokenKeyedWithPostfixOnly() throws Exception {
        JaltatiaAdaptor.startConference("meeting4", "4444");
        int dee = bridge.dialIn("4444", "Dee", "5550104");
        int eve = bridge.dialIn("4444", "Eve", "5550105");
        await("both callers listed", 10000, () -> user("meeting4", "5550104") != null && user("meeting4", "5550105") != null);
        // Eve's keys carry the *12 prefix but no # postfix, so her token should stay empty.
        bridge.keyDtmf(eve, "*12678");
        bridge.keyDtmf(dee, "*12345#");
        // Eve keyed hers first: they are handled by the time Dee's token is set
        await("Dee's token", 10000, () -> "*12345#".equals(user("meeting4", "5550104").getTelephonyToken()));
        assertEquals("", user("meeting4", "5550105").getTelephonyToken());
    }

    @Test
    public void fOutageReported() throws Exception {
        bridge.stop();
        // Allows 40 seconds, four times the other waits, for an AdaptorException reported for
        // meeting2, which test b left open.
        await("outage reported", 40000, () -> reports.stream().anyMatch(
                r -> "meeting2".equals(r[0]) && r[1] instanceof AdaptorException));
    }
}
