/*
 * Stand-in for the web-conferencing host, which cannot be had here: it does the host's part and no
 * more. It starts 010's JaltatiaAdaptor from a settings file, turns console lines into the
 * adaptor's host calls and prints what the adaptor reports.
 *
 * Run: HostStub <settings file>, e.g. stubs/host-run/jaltatia.properties against the bridge stand-in.
 */
package com.jaltatia.conferencing.stubs.host;

import com.adobe.connectpro.telephony.adaptor.ConferenceInfo;
import com.adobe.connectpro.telephony.adaptor.ConferenceOption;
import com.adobe.connectpro.telephony.adaptor.TelephonyUserInfo;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.lanvadex.breeze_ext.telephony.Jaltatia.JaltatiaAdaptor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

public final class HostStub {
    private static final String USAGE = "usage: start <conf> <participant-code> | dial <conf> <name> <number>"
            + " | mute|unmute|hold|unhold|hangup <conf> <user> | muteall|music <conf> on|off"
            + " | move <conf> <user> <breakout> | users <conf> | end <conf> | quit";

    private HostStub() {
    }

    public static void main(final String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: HostStub <settings file>");
            return;
        }
        JaltatiaAdaptor.start(args[0], (conf, report) -> System.out.println("[" + conf + "] " + describe(conf, report)));
        System.out.println("host stand-in started; " + USAGE);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.println(console(line.trim().split("\\s+")));
        }
        JaltatiaAdaptor.stop();
        System.exit(0);
    }

    /** Carries out one console line and returns what to print. */
    private static String console(final String[] words) {
        try {
            switch (words[0]) {
                case "start":
                    JaltatiaAdaptor.startConference(words[1], words[2]);
                    return "started";
                case "dial":
                    return "user " + JaltatiaAdaptor.dial(words[1], words[2], words[3]);
                case "mute":
                case "unmute":
                    JaltatiaAdaptor.setUserOption(words[1], words[2], UserOption.MUTE, "" + words[0].equals("mute"));
                    return "ok";
                case "hold":
                case "unhold":
                    JaltatiaAdaptor.setUserOption(words[1], words[2], UserOption.HOLD, "" + words[0].equals("hold"));
                    return "ok";
                case "hangup":
                    JaltatiaAdaptor.hangUp(words[1], words[2]);
                    return "ok";
                case "muteall":
                case "music":
                    JaltatiaAdaptor.setConferenceOption(words[1],
                            words[0].equals("music") ? ConferenceOption.MUSIC : ConferenceOption.MUTE, "" + words[2].equals("on"));
                    return "ok";
                case "move":
                    JaltatiaAdaptor.moveToBreakout(words[1], words[2], Integer.parseInt(words[3]));
                    return "ok";
                case "users":
                    if (JaltatiaAdaptor.getConferenceInfo(words[1]) == null) {
                        return "no conference " + words[1];
                    }
                    final StringBuilder users = new StringBuilder(describe(words[1], JaltatiaAdaptor.getConferenceInfo(words[1])));
                    for (final TelephonyUserInfo user : JaltatiaAdaptor.getPhoneUsers(words[1]).values()) {
                        users.append('\n').append(describe(words[1], user));
                    }
                    return users.toString();
                case "end":
                    JaltatiaAdaptor.endConference(words[1]);
                    return "ok";
                default:
                    return USAGE;
            }
        } catch (final ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return USAGE;
        } catch (final Exception e) {
            return "failed: " + e;
        }
    }

    /** One line for a report: a phone user, the conference options, or the text of anything else. */
    private static String describe(final String conf, final Object report) {
        if (report instanceof TelephonyUserInfo) {
            final TelephonyUserInfo user = (TelephonyUserInfo) report;
            String id = "?";
            for (final Map.Entry<String, TelephonyUserInfo> entry : JaltatiaAdaptor.getPhoneUsers(conf).entrySet()) {
                id = entry.getValue() == user ? entry.getKey() : id;
            }
            return "user " + id + " " + user.getPhoneNumber() + " " + user.getUserType() + " muted=" + user.getOption(UserOption.MUTE)
                    + " held=" + user.getOption(UserOption.HOLD) + " speaking=" + user.isSpeaking()
                    + " token=" + user.getTelephonyToken() + " breakout=" + user.getSubconferenceId();
        }
        if (report instanceof ConferenceInfo) {
            final ConferenceInfo info = (ConferenceInfo) report;
            return "conference music=" + info.getConferenceOption(ConferenceOption.MUSIC)
                    + " muteall=" + info.getConferenceOption(ConferenceOption.MUTE);
        }
        return report instanceof Exception ? ((Exception) report).getMessage() : String.valueOf(report);
    }
}
