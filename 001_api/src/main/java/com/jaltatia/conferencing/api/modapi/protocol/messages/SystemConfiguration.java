/*
 * Holds the bridge's system-configuration response as one flat set of fields and converts it to
 * and from a fixed binary layout. readModApi fills every field from a ModApiInput in one fixed
 * order, and writeModApi sends the same fields in the same order. Together with the array lengths
 * set in the constructor, these two methods define the message layout, so a change to one must be
 * matched in the others. Typed accessors present the raw shorts and bytes as unsigned numbers or
 * booleans, classify channel and conference numbers against the ranges read from the wire, and map
 * two feature byte arrays to a set of BridgeFeature values. equals, hashCode and toString all work
 * from the same field state.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeFeature;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * extractString, which the text getters and toString call, is not defined in this class and is
 * reached through the AbstractResponse superclass chain.
 */
public class SystemConfiguration extends AbstractResponse
{
    /**
     * Type code that getModApiType returns for this response.
     */
    public static final short MESSAGE = (short)0x113;

    /**
     * Channel status counts. Like every short field here, each holds a 16-bit wire value; the
     * public getters mask it with 0xFFFF so that it reads as unsigned, from 0 to 65535.
     */
    private short conferencingChannelCount;
    private short availableChannelCount;
    private short faultedChannelCount;
    private short outOfServiceChannelCount;

    /**
     * Conference number ranges, each stored as a start plus a count. A number n is in a range when
     * start <= n < start + count, so a count of zero makes the range empty. getConferenceType
     * tests these three ranges before it tests the single numbers below.
     */
    private short userConferenceStart;
    private short userConferenceCount;
    private short annunciatorConferenceStart;
    private short annunciatorConferenceCount;
    private short operatorConferenceStart;
    private short operatorConferenceCount;

    /**
     * Single reserved conference numbers. isNullConference, isEnterConference and their siblings
     * match each of them by plain equality, not by range.
     */
    private short nullConferenceNumber;
    private short enterConferenceNumber;
    private short inputConferenceNumber;
    private short scanConferenceNumber;
    private short holdConferenceNumber;

    /**
     * Channel number ranges, also stored as start plus count. getChannelType, the isXxxChannel
     * checks, getMinChannelNumber and getMaxChannelNumber all work from these six pairs.
     */
    private short userChannelStart;
    private short userChannelCount;
    private short annunciatorChannelStart;
    private short annunciatorChannelCount;
    private short operatorChannelStart;
    private short operatorChannelCount;
    private short recordPlayChannelStart;
    private short recordPlayChannelCount;
    private short linkLineChannelStart;
    private short linkLineChannelCount;
    private short musicChannelStart;
    private short musicChannelCount;

    private short totalChannels;
    private short numDRPChans;
    private short systemAlertMessage;

    /**
     * The reserved fields (rfu, rfu2, rfu3, rfu4 and the arrays named ...Future) are read and
     * written only to keep the layout in step. equals skips them, toString does not print them,
     * and no accessor exposes them.
     */
    private short[] rfu2;
    /**
     * name, dcbPath, bridgeOS and bridgePlatform are fixed-length byte arrays that the getters and
     * toString pass through extractString. sysTelNum has no getter and is printed byte by byte.
     */
    private byte[] name;
    /**
     * Single-byte flags. The boolean getters treat any nonzero byte as true, and the boolean
     * setters store exactly 1 or 0.
     */
    private byte confHelp;
    private byte modGain;
    private byte modLecture;
    private byte confereeMute;
    private byte analogMusic;
    private byte autoExtendPorts;
    private int delayBeforeAnnounce;
    private int delayBeforeDialing;
    private int winkDuration;
    private int hookFlashDuration;
    private byte autoRecordAll;
    private byte securityBlocksRecording;
    private byte bridgeNum;
    private byte playbackRollCall;
    private int timeToWaitForWink;
    private int maxChannelsBlastedAtOnce;
    private int delayBetweenBlastBursts;
    private int invalidBlastSecurityCode;
    private int blastSecurityCodeScanTime;
    private int secondsInCLPGBeforeLineDrop;
    private int systemTransmissionLevelPoint;
    private short shortJump;
    private short mediumJump;
    private short longJump;
    private short rfu3;
    private int glareResolution;
    private int [] intFuture;
    private int timePriorToAutoConferenceSetup;
    private int numLogins;
    private int dateFormat;
    private int dnisNumDigits;
    private int dnisCollectionTimeout;
    private int [] dnisIntFuture;
    private int waitDialDur;
    private int interDigitDur;
    private int msTalkBitTime;
    private int maxOperatorChannels;
    private int maxRecordPlayChannels;
    private int maxLinkChannels;
    private int maxMusicChannels;
    private int numOperatorChannels;
    private int numRecordPlayChannels;
    private int numLinkChannels;
    private int numMusicChannels;
    private int numUserLCNs;
    private int firstOperatorChannel;
    private int firstRecordPlayChannel;
    private int firstLinkChannel;
    private int firstMusicChannel;
    private int [] rfu4;
    private short maxSimTalkers;
    private short [] shortFuture;
    private short dspCards;
    private short netTrunks;
    private short annContinuous;
    private short [] musicChannels;
    private short [] rpChannels;
    private short [] linkChannels;
    private short [] alarmChannels;
    private short maxConfs;
    private byte [] sysTelNum;
    private byte manualDial;
    private byte anyDigitHelp;
    private byte genTransLogs;
    private byte autoConfID;
    private byte ackDTMF;
    private byte operDisc;
    private byte twoDigitMode;
    private byte twoDigitQA;
    private byte modMutePlayback;
    private byte dcChats;
    private byte eventNotify;
    private byte immediateAnswer;
    private byte autoCDRprint;
    private byte disableConfRecTone;
    private byte lineFaultOn;
    private byte [] boolFuture;
    private byte ringCycleOn;
    private byte ringCycleOff;
    private byte answerDelay;
    private byte numEntryToneBeeps;
    private byte numExitToneBeeps;
    private byte noAccessMenuEsc;
    private byte autoConfClear;
    private byte oDo;
    private byte loopfreq;
    private byte [] tmsgConfigs;
    private byte [] byteFuture;
    private byte [] wtoneArray;
    private byte timeFormat24;
    private byte dnisShortSearch;
    private byte [] dnisByteFuture;
    /**
     * Feature flag bytes, one per subindex. getFeatures and setFeatures use this array for a
     * BridgeFeature whose index is 0 and use featureInstalled2 for any other index.
     */
    private byte [] featureInstalled;
    private byte [] dspInstalled;
    private byte [] netInstalled;
    private byte haveSync;
    private byte [] annKillDigits;
    private byte [] helpDigits;
    private byte [] qaAddDigits;
    private byte [] qaRemDigits;
    private byte [] secureOnDigits;
    private byte [] secureOffDigits;
    private byte [] blastAcceptDigits;
    private byte [] modGainDigits;
    private byte [] modLectureDigits;
    private byte [] confereeMuteDigits;
    private byte [] odoInitDigits;
    private byte [] odoConfDigits;
    private byte [] odoHangupDigits;
    private byte [] rosterDigits;
    private byte mbcsControlled;
    private byte [] dcbPath;
    private byte analogMusicDBAvailable;
    private byte autoExtendDuration;
    private int earlyStartMinutes;
    private byte offBridgeRecord;
    private byte [] featureInstalled2;
    private byte [] bridgeOS;
    private byte [] bridgePlatform;
    private byte dtmfRegeneration;
    private byte dtmfPassthrough;
    private byte systemAlertMessageEnabled;
    private byte [] rfu;

    /**
     * Allocates every array at its fixed wire length and leaves every scalar at zero. readModApi
     * and writeModApi take their element counts from these lengths, so resizing any array here
     * shifts every later field in the message for both reading and writing.
     */
    public SystemConfiguration()
    {
        // rfu2 is the one array that readModApi fills with an explicit loop of 37 readShort calls
        // instead of readArray.
        rfu2 = new short[37];
        name = new byte[9];
        intFuture = new int[8];
        dnisIntFuture = new int[4];
        rfu4 = new int[18];
        shortFuture = new short[8];
        musicChannels = new short[4];
        rpChannels = new short[3];
        linkChannels = new short[3];
        alarmChannels = new short[2];
        sysTelNum = new byte[27];
        boolFuture = new byte[3];
        tmsgConfigs = new byte[11];
        byteFuture = new byte[15];
        wtoneArray = new byte[16];
        dnisByteFuture = new byte[7];
        featureInstalled = new byte[32];
        dspInstalled = new byte[8];
        netInstalled = new byte[8];
        annKillDigits = new byte[4];
        helpDigits = new byte[4];
        qaAddDigits = new byte[4];
        qaRemDigits = new byte[4];
        secureOnDigits = new byte[4];
        secureOffDigits = new byte[4];
        blastAcceptDigits = new byte[4];
        modGainDigits = new byte[4];
        modLectureDigits = new byte[4];
        confereeMuteDigits = new byte[4];
        odoInitDigits = new byte[4];
        odoConfDigits = new byte[4];
        odoHangupDigits = new byte[4];
        rosterDigits = new byte[4];
        dcbPath = new byte[64];
        featureInstalled2 = new byte[32];
        bridgeOS = new byte[17];
        bridgePlatform = new byte[9];
        rfu = new byte[122];
    }


    /**
     * Returns the stored int as it is, with no masking; only the short and byte fields need the
     * unsigned masks used elsewhere.
     */
    public int getDnisNumDigits() {
        return dnisNumDigits;
    }

    public void setDnisNumDigits(int nu) {
        dnisNumDigits = nu;
    }

    /**
     * Compares the fields that make up the readable configuration. Scalars are compared with !=
     * and arrays by content; the reserved padding is skipped.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass is never equal to a plain
        // SystemConfiguration, in either direction.
        if (o == null || getClass() != o.getClass()) return false;

        final SystemConfiguration that = (SystemConfiguration) o;

        // The order of these checks only decides how soon a mismatch returns false; the result
        // does not depend on it.
        if (firstLinkChannel != that.firstLinkChannel) return false;
        if (firstMusicChannel != that.firstMusicChannel) return false;
        if (firstOperatorChannel != that.firstOperatorChannel) return false;
        if (firstRecordPlayChannel != that.firstRecordPlayChannel) return false;
        if (ackDTMF != that.ackDTMF) return false;
        if (analogMusic != that.analogMusic) return false;
        if (analogMusicDBAvailable != that.analogMusicDBAvailable) return false;
        if (annunciatorChannelStart != that.annunciatorChannelStart) return false;
        if (annunciatorConferenceStart != that.annunciatorConferenceStart) return false;
        if (annContinuous != that.annContinuous) return false;
        if (delayBeforeAnnounce != that.delayBeforeAnnounce) return false;
        if (answerDelay != that.answerDelay) return false;
        if (anyDigitHelp != that.anyDigitHelp) return false;
        if (autoCDRprint != that.autoCDRprint) return false;
        if (autoConfClear != that.autoConfClear) return false;
        if (autoConfID != that.autoConfID) return false;
        if (autoExtendDuration != that.autoExtendDuration) return false;
        if (autoExtendPorts != that.autoExtendPorts) return false;
        if (availableChannelCount != that.availableChannelCount) return false;
        if (maxChannelsBlastedAtOnce != that.maxChannelsBlastedAtOnce) return false;
        if (delayBetweenBlastBursts != that.delayBetweenBlastBursts) return false;
        if (invalidBlastSecurityCode != that.invalidBlastSecurityCode) return false;
        if (blastSecurityCodeScanTime != that.blastSecurityCodeScanTime) return false;
        if (secondsInCLPGBeforeLineDrop != that.secondsInCLPGBeforeLineDrop) return false;
        if (confHelp != that.confHelp) return false;
        if (confereeMute != that.confereeMute) return false;
        if (dateFormat != that.dateFormat) return false;
        if (dcChats != that.dcChats) return false;
        if (delayBeforeDialing != that.delayBeforeDialing) return false;
        if (disableConfRecTone != that.disableConfRecTone) return false;
        if (dnisCollectionTimeout != that.dnisCollectionTimeout) return false;
        if (dnisNumDigits != that.dnisNumDigits) return false;
        if (dnisShortSearch != that.dnisShortSearch) return false;
        if (dspCards != that.dspCards) return false;
        if (earlyStartMinutes != that.earlyStartMinutes) return false;
        if (enterConferenceNumber != that.enterConferenceNumber) return false;
        if (eventNotify != that.eventNotify) return false;
        if (faultedChannelCount != that.faultedChannelCount) return false;
        if (genTransLogs != that.genTransLogs) return false;
        if (glareResolution != that.glareResolution) return false;
        if (autoRecordAll != that.autoRecordAll) return false;
        if (securityBlocksRecording != that.securityBlocksRecording) return false;
        if (bridgeNum != that.bridgeNum) return false;
        if (playbackRollCall != that.playbackRollCall) return false;
        if (haveSync != that.haveSync) return false;
        if (holdConferenceNumber != that.holdConferenceNumber) return false;
        if (hookFlashDuration != that.hookFlashDuration) return false;
        if (immediateAnswer != that.immediateAnswer) return false;
        if (inputConferenceNumber != that.inputConferenceNumber) return false;
        if (interDigitDur != that.interDigitDur) return false;
        if (lineFaultOn != that.lineFaultOn) return false;
        if (linkLineChannelStart != that.linkLineChannelStart) return false;
        if (loopfreq != that.loopfreq) return false;
        if (manualDial != that.manualDial) return false;
        if (maxConfs != that.maxConfs) return false;
        if (maxSimTalkers != that.maxSimTalkers) return false;
        if (mbcsControlled != that.mbcsControlled) return false;
        if (modGain != that.modGain) return false;
        if (modLecture != that.modLecture) return false;
        if (modMutePlayback != that.modMutePlayback) return false;
        if (msTalkBitTime != that.msTalkBitTime) return false;
        if (musicChannelStart != that.musicChannelStart) return false;
        if (netTrunks != that.netTrunks) return false;
        if (noAccessMenuEsc != that.noAccessMenuEsc) return false;
        if (nullConferenceNumber != that.nullConferenceNumber) return false;
        if (annunciatorChannelCount != that.annunciatorChannelCount) return false;
        if (annunciatorConferenceCount != that.annunciatorConferenceCount) return false;
        if (conferencingChannelCount != that.conferencingChannelCount) return false;
        if (numDRPChans != that.numDRPChans ) return false;
        if (numEntryToneBeeps != that.numEntryToneBeeps) return false;
        if (systemAlertMessage != that.systemAlertMessage) return false;
        if (numExitToneBeeps != that.numExitToneBeeps) return false;
        if (linkLineChannelCount != that.linkLineChannelCount) return false;
        if (numLinkChannels != that.numLinkChannels) return false;
        if (maxLinkChannels != that.maxLinkChannels) return false;
        if (numLogins != that.numLogins) return false;
        if (musicChannelCount != that.musicChannelCount) return false;
        if (numMusicChannels != that.numMusicChannels) return false;
        if (maxMusicChannels != that.maxMusicChannels) return false;
        if (operatorChannelCount != that.operatorChannelCount) return false;
        if (operatorConferenceCount != that.operatorConferenceCount) return false;
        if (maxOperatorChannels != that.maxOperatorChannels) return false;
        if (numOperatorChannels != that.numOperatorChannels) return false;
        if (numRecordPlayChannels != that.numRecordPlayChannels) return false;
        if (maxRecordPlayChannels != that.maxRecordPlayChannels) return false;
        if (recordPlayChannelCount != that.recordPlayChannelCount) return false;
        if (userChannelCount != that.userChannelCount) return false;
        if (userConferenceCount != that.userConferenceCount) return false;
        if (numUserLCNs != that.numUserLCNs) return false;
        if (oDo != that.oDo) return false;
        if (offBridgeRecord != that.offBridgeRecord) return false;
        if (systemAlertMessageEnabled != that.systemAlertMessageEnabled) return false;
        if (dtmfRegeneration != that.dtmfRegeneration) return false;
        if (dtmfPassthrough != that.dtmfPassthrough) return false;
        if (outOfServiceChannelCount != that.outOfServiceChannelCount) return false;
        if (operatorChannelStart != that.operatorChannelStart) return false;
        if (operatorConferenceStart != that.operatorConferenceStart) return false;
        if (operDisc != that.operDisc) return false;
        if (ringCycleOff != that.ringCycleOff) return false;
        if (ringCycleOn != that.ringCycleOn) return false;
        if (recordPlayChannelStart != that.recordPlayChannelStart) return false;
        if (scanConferenceNumber != that.scanConferenceNumber) return false;
        if (timePriorToAutoConferenceSetup != that.timePriorToAutoConferenceSetup) return false;
        if (timeFormat24 != that.timeFormat24) return false;
        if (shortJump != that.shortJump) return false;
        if (mediumJump != that.mediumJump) return false;
        if (longJump != that.longJump) return false;
        if (systemTransmissionLevelPoint != that.systemTransmissionLevelPoint) return false;
        if (totalChannels != that.totalChannels) return false;
        if (twoDigitMode != that.twoDigitMode) return false;
        if (twoDigitQA != that.twoDigitQA) return false;
        if (userChannelStart != that.userChannelStart) return false;
        if (userConferenceStart != that.userConferenceStart) return false;
        if (waitDialDur != that.waitDialDur) return false;
        if (winkDuration != that.winkDuration) return false;
        if (timeToWaitForWink != that.timeToWaitForWink) return false;
        // Arrays.equals compares element by element, so two separately allocated arrays with the
        // same bytes or shorts count as equal.
        if (!Arrays.equals(alarmChannels, that.alarmChannels)) return false;
        if (!Arrays.equals(annKillDigits, that.annKillDigits)) return false;
        if (!Arrays.equals(blastAcceptDigits, that.blastAcceptDigits))return false;
        if (!Arrays.equals(confereeMuteDigits, that.confereeMuteDigits)) return false;
        if (!Arrays.equals(dcbPath, that.dcbPath)) return false;
        if (!Arrays.equals(dspInstalled, that.dspInstalled)) return false;
        if (!Arrays.equals(featureInstalled, that.featureInstalled)) return false;
        if (!Arrays.equals(featureInstalled2, that.featureInstalled2)) return false;
        if (!Arrays.equals(bridgePlatform, that.bridgePlatform)) return false;
        if (!Arrays.equals(bridgeOS, that.bridgeOS)) return false;
        if (!Arrays.equals(helpDigits, that.helpDigits)) return false;
        if (!Arrays.equals(linkChannels, that.linkChannels)) return false;
        if (!Arrays.equals(modGainDigits, that.modGainDigits)) return false;
        if (!Arrays.equals(modLectureDigits, that.modLectureDigits)) return false;
        if (!Arrays.equals(musicChannels, that.musicChannels)) return false;
        if (!Arrays.equals(name, that.name)) return false;
        if (!Arrays.equals(netInstalled, that.netInstalled)) return false;
        if (!Arrays.equals(odoConfDigits, that.odoConfDigits)) return false;
        if (!Arrays.equals(odoHangupDigits, that.odoHangupDigits)) return false;
        if (!Arrays.equals(odoInitDigits, that.odoInitDigits)) return false;
        if (!Arrays.equals(qaAddDigits, that.qaAddDigits)) return false;
        if (!Arrays.equals(qaRemDigits, that.qaRemDigits)) return false;
        if (!Arrays.equals(rosterDigits, that.rosterDigits)) return false;
        if (!Arrays.equals(rpChannels, that.rpChannels)) return false;
        if (!Arrays.equals(secureOffDigits, that.secureOffDigits)) return false;
        if (!Arrays.equals(secureOnDigits, that.secureOnDigits)) return false;
        if (!Arrays.equals(sysTelNum, that.sysTelNum)) return false;
        if (!Arrays.equals(tmsgConfigs, that.tmsgConfigs)) return false;
        if (!Arrays.equals(wtoneArray, that.wtoneArray)) return false;

        return true;
    }

    /**
     * Mixes six fields, all of which equals also compares, with the usual multiply-by-31 scheme,
     * so equal objects always get equal hashes. For example, conferencingChannelCount 10 and
     * totalChannels 20 give 31 * 10 + 20 = 330 before the remaining fields are folded in.
     */
    public int hashCode() {
        int result;
        // The cast keeps the sign of the short, so a stored -1 contributes -1 here rather than the
        // 65535 that the getter would report. Both sides of a comparison are hashed the same way,
        // so this does not affect consistency with equals.
        result = (int) conferencingChannelCount;
        result = 31 * result + (int) totalChannels;
        // Hashes name by content with Arrays.hashCode, which matches the content comparison in
        // equals; the null branch contributes 0.
        result = 31 * result + (name != null ? Arrays.hashCode(name) : 0);
        result = 31 * result + numLogins;
        result = 31 * result + msTalkBitTime;
        result = 31 * result + (int) maxConfs;
        return result;
    }

    /**
     * Builds a multi-line dump with one "field = value" entry per line, indented four spaces.
     * Start and count pairs go through appendRange, text arrays through extractString, and other
     * arrays element by element. The feature list at the end is taken from getFeatures.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("SystemConfiguration");
        buf.append("[\n    ");
        buf.append("conferencingChannelCount = ");
        buf.append(conferencingChannelCount);
        buf.append(",\n    ");
        buf.append("availableChannelCount = ");
        buf.append(availableChannelCount);
        buf.append(",\n    ");
        buf.append("faultedChannelCount = ");
        buf.append(faultedChannelCount);
        buf.append(",\n    ");
        buf.append("outOfServiceChannelCount = ");
        buf.append(outOfServiceChannelCount);
        buf.append(",\n    ");
        buf.append("nullConferenceNumber = ");
        buf.append(nullConferenceNumber);
        buf.append(",\n    ");

        // Ranges are printed as inclusive first and last numbers, not as raw start and count;
        // appendRange shows the arithmetic.
        appendRange(buf, "userConferences", userConferenceStart, userConferenceCount);
        buf.append(",\n    ");
        appendRange(buf, "annunciatorConferences", annunciatorConferenceStart, annunciatorConferenceCount);
        buf.append(",\n    ");
        appendRange(buf, "operatorConferences", operatorConferenceStart, operatorConferenceCount);

        buf.append(",\n    ");
        buf.append("enterConferenceNumber = ");
        buf.append(enterConferenceNumber);
        buf.append(",\n    ");
        buf.append("inputConferenceNumber = ");
        buf.append(inputConferenceNumber);
        buf.append(",\n    ");
        buf.append("scanConferenceNumber = ");
        buf.append(scanConferenceNumber);
        buf.append(",\n    ");
        buf.append("holdConferenceNumber = ");
        buf.append(holdConferenceNumber);

        buf.append(",\n    ");
        appendRange(buf, "userChannels", userChannelStart, userChannelCount);
        buf.append(",\n    ");
        appendRange(buf, "operatorChannels", operatorChannelStart, operatorChannelCount);
        buf.append(",\n    ");
        appendRange(buf, "recordPlayChannels", recordPlayChannelStart, recordPlayChannelCount);
        buf.append(",\n    ");
        appendRange(buf, "linkLineChannels", linkLineChannelStart, linkLineChannelCount);
        buf.append(",\n    ");
        appendRange(buf, "musicChannels", musicChannelStart, musicChannelCount);
        buf.append(",\n    ");
        appendRange(buf, "annunciatorChannels", annunciatorChannelStart, annunciatorChannelCount);

        buf.append(",\n    ");
        buf.append("totalChannels = ");
        buf.append(totalChannels);
        buf.append(",\n    ");
        buf.append("numDRPChans = ");
        buf.append(numDRPChans);
        buf.append(",\n    ");
        buf.append("systemAlertMessage = ");
        buf.append(systemAlertMessage);

        buf.append(",\n    ");
        buf.append("name = ");
        // name is printed as text, while sysTelNum further down is printed as a list of signed
        // byte values.
        buf.append(extractString(name));
        buf.append(",\n    ");
        buf.append("confHelp = ");
        buf.append(confHelp);
        buf.append(",\n    ");
        buf.append("modGain = ");
        buf.append(modGain);
        buf.append(",\n    ");
        buf.append("modLecture = ");
        buf.append(modLecture);
        buf.append(",\n    ");
        buf.append("confereeMute = ");
        buf.append(confereeMute);
        buf.append(",\n    ");
        buf.append("analogMusic = ");
        buf.append(analogMusic);
        buf.append(",\n    ");
        buf.append("autoExtendPorts = ");
        buf.append(autoExtendPorts);
        buf.append(",\n    ");
        buf.append("delayBeforeAnnounce = ");
        buf.append(delayBeforeAnnounce);
        buf.append(",\n    ");
        buf.append("delayBeforeDialing = ");
        buf.append(delayBeforeDialing);
        buf.append(",\n    ");
        buf.append("winkDuration = ");
        buf.append(winkDuration);
        buf.append(",\n    ");
        buf.append("hookFlashDuration = ");
        buf.append(hookFlashDuration);
        buf.append(",\n    ");
        buf.append("autoRecordAll = ");
        buf.append(autoRecordAll);
        buf.append(",\n    ");
        buf.append("securityBlocksRecording= ");
        buf.append(securityBlocksRecording);
        buf.append(",\n    ");
        buf.append("bridgeNum = ");
        buf.append(bridgeNum);
        buf.append(",\n    ");
        buf.append("timeToWaitForWink = ");
        buf.append(timeToWaitForWink);
        buf.append(",\n    ");
        buf.append("maxChannelsBlastedAtOnce = ");
        buf.append(maxChannelsBlastedAtOnce);
        buf.append(",\n    ");
        buf.append("delayBetweenBlastBursts = ");
        buf.append(delayBetweenBlastBursts);
        buf.append(",\n    ");
        buf.append("invalidBlastSecurityCode = ");
        buf.append(invalidBlastSecurityCode);
        buf.append(",\n    ");
        buf.append("blastSecurityCodeScanTime = ");
        buf.append(blastSecurityCodeScanTime);
        buf.append(",\n    ");
        buf.append("secondsInCLPGBeforeLineDrop = ");
        buf.append(secondsInCLPGBeforeLineDrop);
        buf.append(",\n    ");
        buf.append("systemTransmissionLevelPoint = ");
        buf.append(systemTransmissionLevelPoint);
        buf.append(",\n    ");
        buf.append("shortJump= ");
        buf.append(shortJump);
        buf.append(",\n    ");
        buf.append("mediumJump = ");
        buf.append(mediumJump);
        buf.append(",\n    ");
        buf.append("longJump = ");
        buf.append(longJump);
        buf.append(",\n    ");
        buf.append("glareResolution = ");
        buf.append(glareResolution);
        buf.append(",\n    ");
        buf.append("timePriorToAutoConferenceSetup = ");
        buf.append(timePriorToAutoConferenceSetup);
        buf.append(",\n    ");
        buf.append("numLogins = ");
        buf.append(numLogins);
        buf.append(",\n    ");
        buf.append("dateFormat = ");
        buf.append(dateFormat);
        buf.append(",\n    ");
        buf.append("dnisNumDigits = ");
        buf.append(dnisNumDigits);
        buf.append(",\n    ");
        buf.append("dnisCollectionTimeout = ");
        buf.append(dnisCollectionTimeout);
        buf.append(",\n    ");
        buf.append("waitDialDur = ");
        buf.append(waitDialDur);
        buf.append(",\n    ");
        buf.append("interDigitDur = ");
        buf.append(interDigitDur);
        buf.append(",\n    ");
        buf.append("msTalkBitTime = ");
        buf.append(msTalkBitTime);
        buf.append(",\n    ");
        buf.append("maxOperatorChannels = ");
        buf.append(maxOperatorChannels);
        buf.append(",\n    ");
        buf.append("maxRecordPlayChannels = ");
        buf.append(maxRecordPlayChannels);
        buf.append(",\n    ");
        buf.append("maxLinkChannels = ");
        buf.append(maxLinkChannels);
        buf.append(",\n    ");
        buf.append("maxMusicChannels = ");
        buf.append(maxMusicChannels);
        buf.append(",\n    ");
        buf.append("numOperatorChannels = ");
        buf.append(numOperatorChannels);
        buf.append(",\n    ");
        buf.append("numRecordPlayChannels = ");
        buf.append(numRecordPlayChannels);
        buf.append(",\n    ");
        buf.append("numLinkChannels = ");
        buf.append(numLinkChannels);
        buf.append(",\n    ");
        buf.append("numMusicChannels = ");
        buf.append(numMusicChannels);
        buf.append(",\n    ");
        buf.append("numUserLCNs = ");
        buf.append(numUserLCNs);
        buf.append(",\n    ");
        buf.append("firstOperatorChannel = ");
        buf.append(firstOperatorChannel);
        buf.append(",\n    ");
        buf.append("firstRecordPlayChannel = ");
        buf.append(firstRecordPlayChannel);
        buf.append(",\n    ");
        buf.append("firstLinkChannel = ");
        buf.append(firstLinkChannel);
        buf.append(",\n    ");
        buf.append("firstMusicChannel = ");
        buf.append(firstMusicChannel);
        buf.append(",\n    ");
        buf.append("maxSimTalkers = ");
        buf.append(maxSimTalkers);
        buf.append(",\n    ");
        buf.append("dspCards = ");
        buf.append(dspCards);
        buf.append(",\n    ");
        buf.append("netTrunks = ");
        buf.append(netTrunks);
        buf.append(",\n    ");
        buf.append("annContinuous = ");
        buf.append(annContinuous);

        buf.append(",\n    ");
        buf.append("musicChannels = [");
        // Every element, including the last, is followed by ", ", so a four-element array prints
        // as [a, b, c, d, ] before the closing bracket.
        for (int i = 0; i < musicChannels.length; i++) {
            buf.append(musicChannels[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");
        buf.append("rpChannels = [");
        for (int i = 0; i < rpChannels.length; i++) {
            buf.append(rpChannels[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");
        buf.append("linkChannels = [");
        for (int i = 0; i < linkChannels.length; i++) {
            buf.append(linkChannels[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");
        buf.append("alarmChannels = [");
        for (int i = 0; i < alarmChannels.length; i++) {
            buf.append(alarmChannels[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("maxConfs = ");
        buf.append(maxConfs);
        buf.append(",\n    ");

        buf.append("sysTelNum = [");
        for (int i = 0; i < sysTelNum.length; i++) {
            buf.append(sysTelNum[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("manualDial = ");
        buf.append(manualDial);
        buf.append(",\n    ");
        buf.append("anyDigitHelp = ");
        buf.append(anyDigitHelp);
        buf.append(",\n    ");
        buf.append("genTransLogs = ");
        buf.append(genTransLogs);
        buf.append(",\n    ");
        buf.append("autoConfID = ");
        buf.append(autoConfID);
        buf.append(",\n    ");
        buf.append("ackDTMF = ");
        buf.append(ackDTMF);
        buf.append(",\n    ");
        buf.append("operDisc = ");
        buf.append(operDisc);
        buf.append(",\n    ");
        buf.append("twoDigitMode = ");
        buf.append(twoDigitMode);
        buf.append(",\n    ");
        buf.append("twoDigitQA = ");
        buf.append(twoDigitQA);
        buf.append(",\n    ");
        buf.append("modMutePlayback = ");
        buf.append(modMutePlayback);
        buf.append(",\n    ");
        buf.append("dcChats = ");
        buf.append(dcChats);
        buf.append(",\n    ");
        buf.append("eventNotify = ");
        buf.append(eventNotify);
        buf.append(",\n    ");
        buf.append("immediateAnswer = ");
        buf.append(immediateAnswer);
        buf.append(",\n    ");
        buf.append("autoCDRprint = ");
        buf.append(autoCDRprint);
        buf.append(",\n    ");
        buf.append("disableConfRecTone = ");
        buf.append(disableConfRecTone);
        buf.append(",\n    ");
        buf.append("lineFaultOn = ");
        buf.append(lineFaultOn);
        buf.append(",\n    ");
        buf.append("ringCycleOn = ");
        buf.append(ringCycleOn);
        buf.append(",\n    ");
        buf.append("ringCycleOff = ");
        buf.append(ringCycleOff);
        buf.append(",\n    ");
        buf.append("answerDelay = ");
        buf.append(answerDelay);
        buf.append(",\n    ");
        buf.append("numEntryToneBeeps = ");
        buf.append(numEntryToneBeeps);
        buf.append(",\n    ");
        buf.append("numExitToneBeeps = ");
        buf.append(numExitToneBeeps);
        buf.append(",\n    ");
        buf.append("noAccessMenuEsc = ");
        buf.append(noAccessMenuEsc);
        buf.append(",\n    ");
        buf.append("autoConfClear = ");
        buf.append(autoConfClear);
        buf.append(",\n    ");
        buf.append("oDo = ");
        buf.append(oDo);
        buf.append(",\n    ");
        buf.append("loopfreq = ");
        buf.append(loopfreq);
        buf.append(",\n    ");

        buf.append("tmsgConfigs = [");
        for (int i = 0; i < tmsgConfigs.length; i++) {
            buf.append(tmsgConfigs[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("wtoneArray = ");
        for (int i = 0; i < wtoneArray.length; i++) {
            buf.append(wtoneArray[i]);
            buf.append(", ");
        }

        buf.append(",\n    ");
        buf.append("timeFormat24 = ");
        buf.append(timeFormat24);
        buf.append(",\n    ");
        buf.append("dnisShortSearch = ");
        buf.append(dnisShortSearch);
        buf.append(",\n    ");

        buf.append("featureInstalled = [");
        for (int i = 0; i < featureInstalled.length; i++) {
            buf.append(featureInstalled[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("dspInstalled = [");
        for (int i = 0; i < dspInstalled.length; i++) {
            buf.append(dspInstalled[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("netInstalled = [");
        for (int i = 0; i < netInstalled.length; i++) {
            buf.append(netInstalled[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("haveSync = ");
        buf.append(haveSync);
        buf.append(",\n    ");

        buf.append("annKillDigits = [");
        for (int i = 0; i < annKillDigits.length; i++) {
            buf.append(annKillDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("helpDigits = [");
        for (int i = 0; i < helpDigits.length; i++) {
            buf.append(helpDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("qaAddDigits = [");
        for (int i = 0; i < qaAddDigits.length; i++) {
            buf.append(qaAddDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("qaRemDigits = [");
        for (int i = 0; i < qaRemDigits.length; i++) {
            buf.append(qaRemDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("secureOnDigits = [");
        for (int i = 0; i < secureOnDigits.length; i++) {
            buf.append(secureOnDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("secureOffDigits = [");
        for (int i = 0; i < secureOffDigits.length; i++) {
            buf.append(secureOffDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("blastAcceptDigits = [");
        for (int i = 0; i < blastAcceptDigits.length; i++) {
            buf.append(blastAcceptDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("modGainDigits = [");
        for (int i = 0; i < modGainDigits.length; i++) {
            buf.append(modGainDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("modLectureDigits = [");
        for (int i = 0; i < modLectureDigits.length; i++) {
            buf.append(modLectureDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("confereeMuteDigits = [");
        for (int i = 0; i < confereeMuteDigits.length; i++) {
            buf.append(confereeMuteDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("odoInitDigits = [");
        for (int i = 0; i < odoInitDigits.length; i++) {
            buf.append(odoInitDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("odoConfDigits = [");
        for (int i = 0; i < odoConfDigits.length; i++) {
            buf.append(odoConfDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("odoHangupDigits = [");
        for (int i = 0; i < odoHangupDigits.length; i++) {
            buf.append(odoHangupDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("rosterDigits = [");
        for (int i = 0; i < rosterDigits.length; i++) {
            buf.append(rosterDigits[i]);
            buf.append(", ");
        }
        buf.append("],\n    ");

        buf.append("mbcsControlled = ");
        buf.append(mbcsControlled);
        buf.append(",\n    ");

        buf.append("dcbPath = ");
        buf.append(extractString(dcbPath));
        buf.append(",\n    ");
        buf.append("analogMusicDBAvailable = ");
        buf.append(analogMusicDBAvailable);
        buf.append(",\n    ");
        buf.append("autoExtendDuration = ");
        buf.append(autoExtendDuration);
        buf.append(",\n    ");
        buf.append("earlyStartMinutes = ");
        buf.append(earlyStartMinutes);
        buf.append(",\n    ");
        buf.append("offBridgeRecord = ");
        buf.append(offBridgeRecord);
        buf.append(",\n    ");
        buf.append("systemAlertMessageEnabled = ");
        buf.append(systemAlertMessageEnabled);
        buf.append(",\n    ");
        buf.append("bridgePlatform = ");
        buf.append(extractString(bridgePlatform));
        buf.append(",\n    ");
        buf.append("bridgeOS = ");
        buf.append(extractString(bridgeOS));

        buf.append(",\n    ");
        buf.append("features = [");
        // getFeatures returns a HashSet, so the order in which the features appear is not defined
        // and can differ between runs.
        for (BridgeFeature f : getFeatures()) {
            buf.append(f);
            buf.append(",\n        ");
        }
        buf.append("],\n    ");

        buf.append(']');
        return buf.toString();
    }

    /**
     * Prints a start and count pair as "name = [first - last]". Both ends are masked to 16 bits so
     * that the stored shorts read as unsigned, matching what the getters return.
     */
    private void appendRange(
            StringBuffer buf,
            String name,
            short start,
            short count)
    {
        buf.append(name);
        buf.append(" = [");
        // A stored start of -25536 prints as 40000.
        buf.append(start & 0xFFFF);
        buf.append(" - ");
        // + and - bind tighter than &, so the whole end value is masked. Start 100 with count 50
        // prints 149. Count 0 prints 99, one below the start. Start 0 with count 0 gives -1, which
        // the mask turns into 65535.
        buf.append(start + count - 1 & 0xFFFF);
        buf.append(']');
    }

    /**
     * Builds a new set on each call by going through every BridgeFeature constant and testing its
     * flag byte, where any nonzero byte means installed. Changing the returned set does not touch
     * the flag arrays; pass it back through setFeatures to apply changes.
     */
    public Set<BridgeFeature> getFeatures()
    {
        Set<BridgeFeature> result = new HashSet<BridgeFeature>();

        for (BridgeFeature feature : BridgeFeature.values()) {
            // Index 0 selects featureInstalled and every other index selects featureInstalled2.
            // The subindex must be below 32, the length of both arrays, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            byte[] array = feature.getIndex() == 0
                ? featureInstalled
                : featureInstalled2;
            if (array[feature.getSubindex()] != 0) {
                result.add(feature);
            }
        }

        return result;
    }

    /**
     * MESSAGE is a positive short, so widening it to int leaves the value unchanged.
     */
    public int getModApiType()
    {
        return MESSAGE;
    }

    /**
     * Reads the message in the single fixed order of the wire layout, which is not the order in
     * which the fields are declared; writeModApi must follow it step for step. The version
     * argument is not consulted, so every protocol version gets the same layout. If an IOException
     * stops the read partway, the fields already read keep their new values and the rest keep
     * their old ones.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException
    {
        // The message starts with the timing ints, not with the channel counts that head the field
        // declarations.
        delayBeforeAnnounce = in.readInt();
        delayBeforeDialing = in.readInt();
        winkDuration = in.readInt();
        hookFlashDuration = in.readInt();
        autoRecordAll = in.readByte();
        securityBlocksRecording = in.readByte();
        bridgeNum = in.readByte();
        playbackRollCall = in.readByte();
        timeToWaitForWink = in.readInt();
        maxChannelsBlastedAtOnce = in.readInt();
        delayBetweenBlastBursts = in.readInt();
        invalidBlastSecurityCode = in.readInt();
        blastSecurityCodeScanTime = in.readInt();
        secondsInCLPGBeforeLineDrop = in.readInt();
        systemTransmissionLevelPoint = in.readInt();
        shortJump = in.readShort();
        mediumJump = in.readShort();
        longJump = in.readShort();
        rfu3 = in.readShort();
        glareResolution = in.readInt();
        // readArray is given the preallocated array without any separate length, so the
        // constructor's sizes are the only length information these calls carry.
        in.readArray(intFuture);
        timePriorToAutoConferenceSetup = in.readInt();
        numLogins = in.readInt();
        dateFormat = in.readInt();
        dnisNumDigits = in.readInt();
        dnisCollectionTimeout = in.readInt();
        in.readArray(dnisIntFuture);
        waitDialDur = in.readInt();
        interDigitDur = in.readInt();
        msTalkBitTime = in.readInt();
        maxOperatorChannels = in.readInt();
        maxRecordPlayChannels = in.readInt();
        maxLinkChannels = in.readInt();
        maxMusicChannels = in.readInt();
        numOperatorChannels = in.readInt();
        numRecordPlayChannels = in.readInt();
        numLinkChannels = in.readInt();
        numMusicChannels = in.readInt();
        numUserLCNs = in.readInt();
        firstOperatorChannel = in.readInt();
        firstRecordPlayChannel = in.readInt();
        firstLinkChannel = in.readInt();
        firstMusicChannel = in.readInt();
        in.readArray(rfu4);
        maxSimTalkers = in.readShort();
        in.readArray(shortFuture);
        dspCards = in.readShort();
        netTrunks = in.readShort();
        // The channel status counts sit here in the middle of the message, after netTrunks.
        conferencingChannelCount = in.readShort();
        availableChannelCount = in.readShort();
        faultedChannelCount = in.readShort();
        outOfServiceChannelCount = in.readShort();
        annContinuous = in.readShort();
        in.readArray(musicChannels);
        in.readArray(rpChannels);
        in.readArray(linkChannels);
        in.readArray(alarmChannels);
        maxConfs = in.readShort();
        // From here on, the conference ranges, the single conference numbers and the channel
        // ranges arrive as consecutive start and count shorts. A swap between any two of them
        // would quietly move every classification made by getChannelType and getConferenceType.
        userConferenceStart = in.readShort();
        userConferenceCount = in.readShort();
        annunciatorConferenceStart = in.readShort();
        annunciatorConferenceCount = in.readShort();
        operatorConferenceStart = in.readShort();
        operatorConferenceCount = in.readShort();
        nullConferenceNumber = in.readShort();
        enterConferenceNumber = in.readShort();
        inputConferenceNumber = in.readShort();
        scanConferenceNumber = in.readShort();
        holdConferenceNumber = in.readShort();
        userChannelStart = in.readShort();
        userChannelCount = in.readShort();
        annunciatorChannelStart = in.readShort();
        annunciatorChannelCount = in.readShort();
        operatorChannelStart = in.readShort();
        operatorChannelCount = in.readShort();
        recordPlayChannelStart = in.readShort();
        recordPlayChannelCount = in.readShort();
        linkLineChannelStart = in.readShort();
        linkLineChannelCount = in.readShort();
        musicChannelStart = in.readShort();
        musicChannelCount = in.readShort();
        totalChannels = in.readShort();
        numDRPChans = in.readShort();
        systemAlertMessage = in.readShort();
        // Fills all 37 reserved shorts one readShort call at a time, while writeModApi sends the
        // same array with a single writeArray call.
        for(int i = 0; i < rfu2.length; i++)
        {
            rfu2[i] = in.readShort();
        }
        in.readArray(name);
        in.readArray(sysTelNum);
        manualDial = in.readByte();
        anyDigitHelp = in.readByte();
        genTransLogs = in.readByte();
        autoConfID = in.readByte();
        ackDTMF = in.readByte();
        operDisc = in.readByte();
        // confHelp, modGain, modLecture and confereeMute arrive inside this run of flag bytes, not
        // next to one another as they are declared.
        confHelp = in.readByte();
        twoDigitMode = in.readByte();
        twoDigitQA = in.readByte();
        modGain = in.readByte();
        modLecture = in.readByte();
        confereeMute = in.readByte();
        modMutePlayback = in.readByte();
        dcChats = in.readByte();
        eventNotify = in.readByte();
        immediateAnswer = in.readByte();
        autoCDRprint = in.readByte();
        disableConfRecTone = in.readByte();
        lineFaultOn = in.readByte();
        in.readArray(boolFuture);
        ringCycleOn = in.readByte();
        ringCycleOff = in.readByte();
        answerDelay = in.readByte();
        numEntryToneBeeps = in.readByte();
        numExitToneBeeps = in.readByte();
        noAccessMenuEsc = in.readByte();
        autoConfClear = in.readByte();
        oDo = in.readByte();
        loopfreq = in.readByte();
        in.readArray(tmsgConfigs);
        in.readArray(byteFuture);
        in.readArray(wtoneArray);
        timeFormat24 = in.readByte();
        dnisShortSearch = in.readByte();
        in.readArray(dnisByteFuture);
        // featureInstalled comes before the DSP and network tables. featureInstalled2 comes much
        // later, after offBridgeRecord. getFeatures combines both arrays.
        in.readArray(featureInstalled);
        in.readArray(dspInstalled);
        in.readArray(netInstalled);
        haveSync = in.readByte();
        in.readArray(annKillDigits);
        in.readArray(helpDigits);
        in.readArray(qaAddDigits);
        in.readArray(qaRemDigits);
        in.readArray(secureOnDigits);
        in.readArray(secureOffDigits);
        in.readArray(blastAcceptDigits);
        in.readArray(modGainDigits);
        in.readArray(modLectureDigits);
        in.readArray(confereeMuteDigits);
        in.readArray(odoInitDigits);
        in.readArray(odoConfDigits);
        in.readArray(odoHangupDigits);
        in.readArray(rosterDigits);
        mbcsControlled = in.readByte();
        in.readArray(dcbPath);
        analogMusicDBAvailable = in.readByte();
        // analogMusic and autoExtendPorts, though declared near the top, are read near the end,
        // right after analogMusicDBAvailable.
        analogMusic = in.readByte();
        autoExtendDuration = in.readByte();
        autoExtendPorts = in.readByte();
        // earlyStartMinutes is the only int in the trailing block of bytes, so it takes four bytes
        // at this point.
        earlyStartMinutes = in.readInt();
        offBridgeRecord = in.readByte();
        in.readArray(featureInstalled2);
        // bridgeOS is read before bridgePlatform. Reordering these two lines would swap the texts
        // that getBridgeOS and getBridgePlatform return.
        in.readArray(bridgeOS);
        in.readArray(bridgePlatform);
        dtmfRegeneration = in.readByte();
        dtmfPassthrough = in.readByte();
        systemAlertMessageEnabled = in.readByte();
        // The 122 reserved bytes in rfu close the message.
        in.readArray(rfu);
    }

    /**
     * Writes the fields in exactly the order readModApi reads them, so a field added to the layout
     * has to go into the same position in both methods. version is ignored here as well. Values
     * are written as stored, so what reaches the wire is the 16-bit or 8-bit value left after a
     * setter has truncated its input.
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        out.writeInt(delayBeforeAnnounce);
        out.writeInt(delayBeforeDialing);
        out.writeInt(winkDuration);
        out.writeInt(hookFlashDuration);
        // Four single bytes sit between two blocks of ints here. Writing one of them as an int, or
        // leaving one out, would shift every following field by the size of the mistake.
        out.writeByte(autoRecordAll);
        out.writeByte(securityBlocksRecording);
        out.writeByte(bridgeNum);
        out.writeByte(playbackRollCall);
        out.writeInt(timeToWaitForWink);
        out.writeInt(maxChannelsBlastedAtOnce);
        out.writeInt(delayBetweenBlastBursts);
        out.writeInt(invalidBlastSecurityCode);
        out.writeInt(blastSecurityCodeScanTime);
        out.writeInt(secondsInCLPGBeforeLineDrop);
        out.writeInt(systemTransmissionLevelPoint);
        out.writeShort(shortJump);
        out.writeShort(mediumJump);
        out.writeShort(longJump);
        out.writeShort(rfu3);
        out.writeInt(glareResolution);
        out.writeArray(intFuture);
        out.writeInt(timePriorToAutoConferenceSetup);
        out.writeInt(numLogins);
        out.writeInt(dateFormat);
        out.writeInt(dnisNumDigits);
        out.writeInt(dnisCollectionTimeout);
        out.writeArray(dnisIntFuture);
        out.writeInt(waitDialDur);
        out.writeInt(interDigitDur);
        out.writeInt(msTalkBitTime);
        out.writeInt(maxOperatorChannels);
        out.writeInt(maxRecordPlayChannels);
        out.writeInt(maxLinkChannels);
        out.writeInt(maxMusicChannels);
        out.writeInt(numOperatorChannels);
        out.writeInt(numRecordPlayChannels);
        out.writeInt(numLinkChannels);
        out.writeInt(numMusicChannels);
        out.writeInt(numUserLCNs);
        out.writeInt(firstOperatorChannel);
        out.writeInt(firstRecordPlayChannel);
        out.writeInt(firstLinkChannel);
        out.writeInt(firstMusicChannel);
        out.writeArray(rfu4);
        out.writeShort(maxSimTalkers);
        out.writeArray(shortFuture);
        out.writeShort(dspCards);
        out.writeShort(netTrunks);
        out.writeShort(conferencingChannelCount);
        out.writeShort(availableChannelCount);
        out.writeShort(faultedChannelCount);
        out.writeShort(outOfServiceChannelCount);
        out.writeShort(annContinuous);
        out.writeArray(musicChannels);
        out.writeArray(rpChannels);
        out.writeArray(linkChannels);
        out.writeArray(alarmChannels);
        out.writeShort(maxConfs);
        out.writeShort(userConferenceStart);
        out.writeShort(userConferenceCount);
        out.writeShort(annunciatorConferenceStart);
        out.writeShort(annunciatorConferenceCount);
        out.writeShort(operatorConferenceStart);
        out.writeShort(operatorConferenceCount);
        out.writeShort(nullConferenceNumber);
        out.writeShort(enterConferenceNumber);
        out.writeShort(inputConferenceNumber);
        out.writeShort(scanConferenceNumber);
        out.writeShort(holdConferenceNumber);
        out.writeShort(userChannelStart);
        out.writeShort(userChannelCount);
        out.writeShort(annunciatorChannelStart);
        out.writeShort(annunciatorChannelCount);
        out.writeShort(operatorChannelStart);
        out.writeShort(operatorChannelCount);
        out.writeShort(recordPlayChannelStart);
        out.writeShort(recordPlayChannelCount);
        out.writeShort(linkLineChannelStart);
        out.writeShort(linkLineChannelCount);
        out.writeShort(musicChannelStart);
        out.writeShort(musicChannelCount);
        out.writeShort(totalChannels);
        out.writeShort(numDRPChans);
        out.writeShort(systemAlertMessage);
        // The reserved shorts go out in one writeArray call; readModApi reads them back with a
        // loop.
        out.writeArray(rfu2);
        out.writeArray(name);
        out.writeArray(sysTelNum);
        out.writeByte(manualDial);
        out.writeByte(anyDigitHelp);
        out.writeByte(genTransLogs);
        out.writeByte(autoConfID);
        out.writeByte(ackDTMF);
        out.writeByte(operDisc);
        out.writeByte(confHelp);
        out.writeByte(twoDigitMode);
        out.writeByte(twoDigitQA);
        out.writeByte(modGain);
        out.writeByte(modLecture);
        out.writeByte(confereeMute);
        out.writeByte(modMutePlayback);
        out.writeByte(dcChats);
        out.writeByte(eventNotify);
        out.writeByte(immediateAnswer);
        out.writeByte(autoCDRprint);
        out.writeByte(disableConfRecTone);
        out.writeByte(lineFaultOn);
        out.writeArray(boolFuture);
        out.writeByte(ringCycleOn);
        out.writeByte(ringCycleOff);
        out.writeByte(answerDelay);
        out.writeByte(numEntryToneBeeps);
        out.writeByte(numExitToneBeeps);
        out.writeByte(noAccessMenuEsc);
        out.writeByte(autoConfClear);
        out.writeByte(oDo);
        out.writeByte(loopfreq);
        out.writeArray(tmsgConfigs);
        out.writeArray(byteFuture);
        out.writeArray(wtoneArray);
        out.writeByte(timeFormat24);
        out.writeByte(dnisShortSearch);
        out.writeArray(dnisByteFuture);
        out.writeArray(featureInstalled);
        out.writeArray(dspInstalled);
        out.writeArray(netInstalled);
        out.writeByte(haveSync);
        out.writeArray(annKillDigits);
        out.writeArray(helpDigits);
        out.writeArray(qaAddDigits);
        out.writeArray(qaRemDigits);
        out.writeArray(secureOnDigits);
        out.writeArray(secureOffDigits);
        out.writeArray(blastAcceptDigits);
        out.writeArray(modGainDigits);
        out.writeArray(modLectureDigits);
        out.writeArray(confereeMuteDigits);
        out.writeArray(odoInitDigits);
        out.writeArray(odoConfDigits);
        out.writeArray(odoHangupDigits);
        out.writeArray(rosterDigits);
        out.writeByte(mbcsControlled);
        out.writeArray(dcbPath);
        out.writeByte(analogMusicDBAvailable);
        out.writeByte(analogMusic);
        out.writeByte(autoExtendDuration);
        out.writeByte(autoExtendPorts);
        out.writeInt(earlyStartMinutes);
        out.writeByte(offBridgeRecord);
        out.writeArray(featureInstalled2);
        out.writeArray(bridgeOS);
        out.writeArray(bridgePlatform);
        out.writeByte(dtmfRegeneration);
        out.writeByte(dtmfPassthrough);
        out.writeByte(systemAlertMessageEnabled);
        out.writeArray(rfu);
    }

    /**
     *
     * @return number of detected port extenders in the system
     */
    public int getAutoExtendPorts()
    {
        // Masking with 0xFF reads the byte as unsigned, so a stored -1 returns 255.
        return autoExtendPorts & 0xFF;
    }

    /**
     *
     * @param autoExtendPorts number of detected port extenders in the system
     */
    public void setAutoExtendPorts(int autoExtendPorts)
    {
        // Only the low 8 bits are kept, so 300 is stored as 44 and 256 as 0.
        this.autoExtendPorts = (byte)(autoExtendPorts & 0xFF);
    }

    public int getAvailableChannelCount()
    {
        // The 0xFFFF mask reads the short as unsigned, so a stored -25536 returns 40000. The
        // count, start and number getters below use the same mask.
        return availableChannelCount & 0xFFFF;
    }

    public String getBridgeOS()
    {
        // The text comes from the 17-byte bridgeOS array through extractString.
        return extractString(bridgeOS);
    }

    public String getBridgePlatform()
    {
        return extractString(bridgePlatform);
    }

    /**
     * Categories that getChannelType can return, one for each channel range held in this message.
     */
    public enum ChannelType
    {
        USER,
        MUSIC,
        LINK,
        OPERATOR,
        RECORD_PLAYBACK,
        ANNUNCIATOR
    }

    /**
     * Tests the ranges in a fixed order (user, operator, annunciator, music, link, then
     * record/playback), and the first range that contains the number wins, so overlapping ranges
     * resolve in that order. Returns null when no range contains the number. With user channels 1
     * to 96 and operator channels 97 to 100, channel 50 gives USER, 98 gives OPERATOR, and 500
     * gives null unless another range covers it.
     */
    public ChannelType getChannelType(int channelNumber)
    {
        if (isUserChannel(channelNumber)) {
            return ChannelType.USER;
        }

        if (isOperatorChannel(channelNumber)) {
            return ChannelType.OPERATOR;
        }

        if (isAnnunciatorChannel(channelNumber)) {
            return ChannelType.ANNUNCIATOR;
        }

        if (isMusicChannel(channelNumber)) {
            return ChannelType.MUSIC;
        }

        if (isLinkChannel(channelNumber)) {
            return ChannelType.LINK;
        }

        if (isRecordPlaybackChannel(channelNumber)) {
            return ChannelType.RECORD_PLAYBACK;
        }

        return null;
    }

    public boolean isUserChannel(int channelNumber)
    {
        // Half-open test: the start is inside the range and start + count is not. With start 1 and
        // count 96, channels 1 to 96 match and 97 does not, and a count of 0 matches nothing. The
        // unsigned start and count are ints whose sum is at most 131070, so the sum cannot
        // overflow.
        return getUserChannelStart() <= channelNumber && channelNumber <
            getUserChannelStart() + getUserChannelCount();
    }

    public int getUserChannelCount()
    {
        return userChannelCount & 0xFFFF;
    }

    public int getUserChannelStart()
    {
        return userChannelStart & 0xFFFF;
    }

    public boolean isOperatorChannel(int channelNumber)
    {
        return getOperatorChannelStart() <= channelNumber && channelNumber <
            getOperatorChannelStart() + getOperatorChannelCount();
    }

    public int getOperatorChannelCount()
    {
        return operatorChannelCount & 0xFFFF;
    }

    public int getOperatorChannelStart()
    {
        return operatorChannelStart & 0xFFFF;
    }

    public boolean isAnnunciatorChannel(int channelNumber)
    {
        return getAnnunciatorChannelStart() <= channelNumber &&
            channelNumber < getAnnunciatorChannelStart() +
                getAnnunciatorChannelCount();
    }

    public int getAnnunciatorChannelCount()
    {
        return annunciatorChannelCount & 0xFFFF;
    }

    public int getAnnunciatorChannelStart()
    {
        return annunciatorChannelStart & 0xFFFF;
    }

    public boolean isMusicChannel(int channelNumber)
    {
        return getMusicChannelStart() <= channelNumber && channelNumber <
            getMusicChannelStart() + getMusicChannelCount();
    }

    public int getMusicChannelCount()
    {
        return musicChannelCount & 0xFFFF;
    }

    public int getMusicChannelStart()
    {
        return musicChannelStart & 0xFFFF;
    }

    public boolean isLinkChannel(int channelNumber)
    {
        return getLinkLineChannelStart() <= channelNumber &&
            channelNumber < getLinkLineChannelStart() +
                getLinkLineChannelCount();
    }

    public int getLinkLineChannelCount()
    {
        return linkLineChannelCount & 0xFFFF;
    }

    public int getLinkLineChannelStart()
    {
        return linkLineChannelStart & 0xFFFF;
    }

    public boolean isRecordPlaybackChannel(int channelNumber)
    {
        return getRecordPlayChannelStart() <= channelNumber &&
            channelNumber < getRecordPlayChannelStart() +
                getRecordPlayChannelCount();
    }

    public int getRecordPlayChannelCount()
    {
        return recordPlayChannelCount & 0xFFFF;
    }

    public int getRecordPlayChannelStart()
    {
        return recordPlayChannelStart & 0xFFFF;
    }

    public int getConferenceHelpFlag()
    {
        // Returns the whole byte as an unsigned number from 0 to 255, not as a boolean like the
        // other flag getters.
        return confHelp & 0xFF;
    }

    public void setConferenceHelpFlag(int confHelp)
    {
        // Keeps only the low 8 bits, so any int maps into the single byte that is sent on the
        // wire.
        this.confHelp = (byte)(confHelp & 0xFF);
    }

    /**
     * Categories that getConferenceType can return: three ranges and five single reserved numbers.
     */
    public enum ConferenceType
    {
        USER,
        ANNUNCIATOR,
        ENTER,
        INPUT,
        NULL,
        OPERATOR,
        SCAN,
        HOLD
    }

    /**
     * Checks the user, operator and annunciator ranges first, then the null, scan, hold, input and
     * enter numbers, and returns the first match or null. Because ranges come first, a reserved
     * number that falls inside a range is reported as that range: with user conferences 1 to 100
     * and hold number 100, conference 100 gives USER.
     */
    public ConferenceType getConferenceType(int conferenceNumber)
    {
        if (isUserConference(conferenceNumber)) {
            return ConferenceType.USER;
        }

        if (isOperatorConference(conferenceNumber)) {
            return ConferenceType.OPERATOR;
        }

        if (isAnnunciatorConference(conferenceNumber)) {
            return ConferenceType.ANNUNCIATOR;
        }

        if (isNullConference(conferenceNumber)) {
            return ConferenceType.NULL;
        }

        if (isScanConference(conferenceNumber)) {
            return ConferenceType.SCAN;
        }

        if (isHoldConference(conferenceNumber)) {
            return ConferenceType.HOLD;
        }

        if (isInputConference(conferenceNumber)) {
            return ConferenceType.INPUT;
        }

        if (isEnterConference(conferenceNumber)) {
            return ConferenceType.ENTER;
        }

        return null;
    }

    public boolean isUserConference(int conferenceNumber)
    {
        return getUserConferenceStart() <= conferenceNumber &&
            conferenceNumber < getUserConferenceStart() +
                getUserConferenceCount();
    }

    public int getUserConferenceCount()
    {
        return userConferenceCount & 0xFFFF;
    }

    public int getUserConferenceStart()
    {
        return userConferenceStart & 0xFFFF;
    }

    public boolean isOperatorConference(int conferenceNumber)
    {
        return getOperatorConferenceStart() <= conferenceNumber &&
            conferenceNumber < getOperatorConferenceStart() +
                getOperatorConferenceCount();
    }

    public int getOperatorConferenceCount()
    {
        return operatorConferenceCount & 0xFFFF;
    }

    public int getOperatorConferenceStart()
    {
        return operatorConferenceStart & 0xFFFF;
    }

    public boolean isAnnunciatorConference(int conferenceNumber)
    {
        return getAnnunciatorConferenceStart() <= conferenceNumber &&
            conferenceNumber < getAnnunciatorConferenceStart() +
                getAnnunciatorConferenceCount();
    }

    public int getAnnunciatorConferenceCount()
    {
        return annunciatorConferenceCount & 0xFFFF;
    }

    public int getAnnunciatorConferenceStart()
    {
        return annunciatorConferenceStart & 0xFFFF;
    }

    public boolean isNullConference(int conferenceNumber)
    {
        // Plain equality against the unsigned value. Since the getter returns 0 to 65535, a
        // negative argument never matches.
        return conferenceNumber == getNullConferenceNumber();
    }

    public int getNullConferenceNumber()
    {
        return nullConferenceNumber & 0xFFFF;
    }
    
    public boolean isScanConference(int conferenceNumber)
    {
    	return conferenceNumber == getScanConferenceNumber();
    }
    
    public int getScanConferenceNumber()
    {
    	return scanConferenceNumber & 0xFFFF;
    }

    public boolean isHoldConference(int conferenceNumber)
    {
        return conferenceNumber == getHoldConferenceNumber();
    }

    public int getHoldConferenceNumber()
    {
        return holdConferenceNumber & 0xFFFF;
    }

    public boolean isInputConference(int conferenceNumber)
    {
        return conferenceNumber == getInputConferenceNumber();
    }

    public int getInputConferenceNumber()
    {
        return inputConferenceNumber & 0xFFFF;
    }
    
    public boolean isEnterConference(int conferenceNumber)
    {
    	return conferenceNumber == getEnterConferenceNumber();
    }
    
    public int getEnterConferenceNumber()
    {
        return enterConferenceNumber & 0xFFFF;
    }

    public int getConferencingChannelCount()
    {
        return conferencingChannelCount & 0xFFFF;
    }

    public String getDcbPath()
    {
        // The 64-byte dcbPath array converted to text by extractString.
        return extractString(dcbPath);
    }

    public boolean isDnisShortSearch()
    {
        return dnisShortSearch != 0;
    }

    public int getFaultedChannelCount()
    {
        return faultedChannelCount & 0xFFFF;
    }

    public boolean getLineFaultOn()
    {
        return lineFaultOn != 0;
    }

    /**
     * Returns the highest last number over all six channel ranges, where each last number is start
     * + count - 1. With user channels starting at 1 with count 96 and music channels starting at
     * 200 with count 4, the ends are 96 and 203, so the result is at least 203. A range with count
     * 0 still takes part, as start - 1, so it can set the result, and all-zero ranges give -1.
     */
    public int getMaxChannelNumber()
    {
        return max(getUserChannelStart() + getUserChannelCount() - 1,
            getOperatorChannelStart() + getOperatorChannelCount() - 1,
            getAnnunciatorChannelStart() + getAnnunciatorChannelCount() - 1,
            getLinkLineChannelStart() + getLinkLineChannelCount() - 1,
            getMusicChannelStart() + getMusicChannelCount() - 1,
            getRecordPlayChannelStart() + getRecordPlayChannelCount() - 1);
    }

    /**
     * Folds the varargs with Math.max. The separate first parameter seeds the result, so a call
     * always has at least one value to return.
     */
    private static int max(int value, int... values)
    {
        for (int v : values) {
            value = Math.max(value, v);
        }

        return value;
    }

    /**
     * Combines the ends of the three conference ranges, worked out as in getMaxChannelNumber, with
     * the five single reserved numbers.
     */
    public int getMaxConferenceNumber()
    {
        return max(getUserConferenceStart() + getUserConferenceCount() - 1,
            getOperatorConferenceStart() + getOperatorConferenceCount() - 1,
            getAnnunciatorConferenceStart() + getAnnunciatorConferenceCount() - 1,
            getEnterConferenceNumber(),
            getHoldConferenceNumber(),
            getInputConferenceNumber(),
            getNullConferenceNumber(),
            getScanConferenceNumber());
    }

    /**
     * Returns the smallest start among the six ranges whatever their counts, so an empty range
     * whose start is 0 pulls the result down to 0.
     */
    public int getMinChannelNumber()
    {
        return min(getUserChannelStart(),
            getOperatorChannelStart(),
            getAnnunciatorChannelStart(),
            getLinkLineChannelStart(),
            getMusicChannelStart(),
            getRecordPlayChannelStart());
    }

    private static int min(int value, int... values)
    {
        for (int v : values) {
            value = Math.min(value, v);
        }

        return value;
    }

    /**
     * Takes the smallest of the three range starts and the five reserved numbers; as above, empty
     * ranges still count.
     */
    public int getMinConferenceNumber()
    {
        return min(getUserConferenceStart(),
            getOperatorConferenceStart(),
            getAnnunciatorConferenceStart(),
            getEnterConferenceNumber(),
            getHoldConferenceNumber(),
            getInputConferenceNumber(),
            getNullConferenceNumber(),
            getScanConferenceNumber());
    }

    public String getName()
    {
        return extractString(name);
    }

    public int getOutOfServiceChannelCount()
    {
        return outOfServiceChannelCount & 0xFFFF;
    }

    public boolean isConfereeMuteEnabled()
    {
        // Any nonzero byte reads as true, so a wire value of 2 gives true; the matching setter
        // would store it back as 1.
        return confereeMute != 0;
    }

    public boolean isModeratorGainControlEnabled()
    {
        return modGain != 0;
    }

    public boolean isModeratorLectureEnabled()
    {
        return modLecture != 0;
    }

    public boolean isMusicChannel1SourcedFromAnalog()
    {
        // Reads the analogMusicDBAvailable byte that readModApi fills near the end of the message.
        return analogMusicDBAvailable != 0;
    }

    public boolean isOffBridgeRecordEnabled()
    {
        return offBridgeRecord != 0;
    }

    public boolean isAutoRecordAll()
    {
        return autoRecordAll != 0;
    }

    public boolean isSecurityBlocksRecording()
    {
        return securityBlocksRecording != 0;
    }

    public void setAnnunciatorChannelCount(int annunciatorChannelCount)
    {
        // The setters for the shorts cast to short and keep the low 16 bits, so values from 0 to
        // 65535 round-trip through the unsigned getters: 40000 is stored as -25536 and read back
        // as 40000, while 70000 becomes 4464.
        this.annunciatorChannelCount = (short) annunciatorChannelCount;
    }

    public void setAnnunciatorChannelStart(int annunciatorChannelStart)
    {
        this.annunciatorChannelStart = (short) annunciatorChannelStart;
    }

    public void setAnnunciatorConferenceCount(int annunciatorConferenceCount)
    {
        this.annunciatorConferenceCount = (short) annunciatorConferenceCount;
    }

    public void setAnnunciatorConferenceStart(int annunciatorConferenceStart)
    {
        this.annunciatorConferenceStart = (short) annunciatorConferenceStart;
    }

    public void setAvailableChannelCount(int availableChannelCount)
    {
        this.availableChannelCount = (short) availableChannelCount;
    }

    public void setConfereeMuteEnabled(boolean confereeMute)
    {
        // The boolean setters store exactly 1 for true and 0 for false.
        this.confereeMute = (byte) (confereeMute ? 1 : 0);
    }

    public void setConferencingChannelCount(int conferencingChannelCount)
    {
        this.conferencingChannelCount = (short) conferencingChannelCount;
    }

    public void setDnisShortSearch(boolean dnisShortSearch)
    {
        this.dnisShortSearch = (byte) (dnisShortSearch ? 1 : 0);
    }

    public void setEnterConferenceNumber(int enterConferenceNumber)
    {
        this.enterConferenceNumber = (short) enterConferenceNumber;
    }

    public void setFaultedChannelCount(int faultedChannelCount)
    {
        this.faultedChannelCount = (short) faultedChannelCount;
    }

    /**
     * Replaces all feature flags with the given set: both arrays are zeroed, and each listed
     * feature's byte is then set to 1. An empty set leaves every flag cleared. A null set throws
     * NullPointerException at the loop, after both arrays have already been zeroed.
     */
    public void setFeatures(Set<BridgeFeature> features)
    {
        // Zeroing first is what makes a feature left out of the set read as absent afterwards.
        // Bytes at subindices that no BridgeFeature uses are zeroed too.
        Arrays.fill(featureInstalled, (byte)0);
        Arrays.fill(featureInstalled2, (byte)0);

        for (BridgeFeature feature : features) {
            byte[] array = feature.getIndex() == 0
                ? featureInstalled
                : featureInstalled2;
            // Marks the feature with 1, which getFeatures reads back as installed because it
            // accepts any nonzero byte.
            array[feature.getSubindex()] = (byte)1;
        }
    }

    public void setHoldConferenceNumber(int holdConferenceNumber)
    {
        this.holdConferenceNumber = (short) holdConferenceNumber;
    }

    public void setInputConferenceNumber(int inputConferenceNumber)
    {
        this.inputConferenceNumber = (short) inputConferenceNumber;
    }

    public void setLineFaultOn(boolean lineFaultOn)
    {
        this.lineFaultOn = (byte) (lineFaultOn ? 1 : 0);
    }

    public void setLinkLineChannelCount(int linkLineChannelCount)
    {
        this.linkLineChannelCount = (short) linkLineChannelCount;
    }

    public void setLinkLineChannelStart(int linkLineChannelStart)
    {
        this.linkLineChannelStart = (short) linkLineChannelStart;
    }

    public void setModeratorGainControlEnabled(boolean modGain)
    {
        this.modGain = (byte) (modGain ? 1 : 0);
    }

    public void setModeratorLectureEnabled(boolean modLecture)
    {
        this.modLecture = (byte) (modLecture ? 1 : 0);
    }

    public void setMusicChannel1AlwaysAvailable(
        boolean musicChannel1AlwaysAvailable)
    {
        // Stores 1 or 0 in the analogMusic byte, which writeModApi sends right after
        // analogMusicDBAvailable.
        analogMusic = (byte) (musicChannel1AlwaysAvailable ? 1 : 0);
    }

    public void setMusicChannelCount(int musicChannelCount)
    {
        this.musicChannelCount = (short) musicChannelCount;
    }

    public void setMusicChannelStart(int musicChannelStart)
    {
        this.musicChannelStart = (short) musicChannelStart;
    }

    public void setNullConferenceNumber(int nullConferenceNumber)
    {
        this.nullConferenceNumber = (short) nullConferenceNumber;
    }

    public void setOperatorChannelCount(int operatorChannelCount)
    {
        this.operatorChannelCount = (short) operatorChannelCount;
    }

    public void setOperatorChannelStart(int operatorChannelStart)
    {
        this.operatorChannelStart = (short) operatorChannelStart;
    }

    public void setOperatorConferenceCount(int operatorConferenceCount)
    {
        this.operatorConferenceCount = (short) operatorConferenceCount;
    }

    public void setOperatorConferenceStart(int operatorConferenceStart)
    {
        this.operatorConferenceStart = (short) operatorConferenceStart;
    }

    public void setOutOfServiceChannelCount(int outOfServiceChannelCount)
    {
        this.outOfServiceChannelCount = (short) outOfServiceChannelCount;
    }

    public void setRecordPlayChannelCount(int recordPlayChannelCount)
    {
        this.recordPlayChannelCount = (short) recordPlayChannelCount;
    }

    public void setRecordPlayChannelStart(int recordPlayChannelStart)
    {
        this.recordPlayChannelStart = (short) recordPlayChannelStart;
    }

    public void setScanConferenceNumber(int scanConferenceNumber)
    {
        this.scanConferenceNumber = (short) scanConferenceNumber;
    }

    public void setUserChannelCount(int userChannelCount)
    {
        this.userChannelCount = (short) userChannelCount;
    }

    public void setUserChannelStart(int userChannelStart)
    {
        this.userChannelStart = (short) userChannelStart;
    }

    public void setUserConferenceCount(int userConferenceCount)
    {
        this.userConferenceCount = (short) userConferenceCount;
    }

    public void setUserConferenceStart(int userConferenceStart)
    {
        this.userConferenceStart = (short) userConferenceStart;
    }

    public boolean isDTMFRegeneration()
    {
        // As with the other flags, any nonzero wire byte reads as enabled.
        return dtmfRegeneration != 0;
    }

    public boolean isDTMFPassthrough()
    {
        return dtmfPassthrough != 0;
    }

    public void setDTMFRegeneration(boolean dtmfRegeneration)
    {
        this.dtmfRegeneration = (byte)(dtmfRegeneration ? 1 : 0);
    }

    public void setDTMFPassthrough(boolean dtmfPassthrough)
    {
        this.dtmfPassthrough = (byte)(dtmfPassthrough ? 1 : 0);
    }

    /**
     *
     * @return number of the system alert message
     */
    public short getSystemAlertMessage()
    {
        // Returns the raw signed short without the 0xFFFF mask the other getters use, so a wire
        // value above 32767 comes back negative.
        return systemAlertMessage;
    }

    /**
     *
     * @return true if the system alert message is enabled
     */
    public boolean isSystemAlertMessageEnabled()
    {
        return systemAlertMessageEnabled != 0;
    }

    public void setOffBridgeRecordEnabled(boolean offBridgeRecord)
    {
        // Stores 1 or 0 in offBridgeRecord, which writeModApi sends just before featureInstalled2.
        this.offBridgeRecord = (byte)(offBridgeRecord ? 1 : 0);
    }
}
