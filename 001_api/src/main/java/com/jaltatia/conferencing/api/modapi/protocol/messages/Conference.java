/*
 * Holds one conference's full state record and converts it to and from the ModAPI binary stream.
 * readModApi and writeModApi walk the same fixed sequence of fields: ints first, then shorts, then
 * bytes, then a UTF-8 name, then fixed-size ASCII buffers. The two methods must change together,
 * or a peer misreads every field after the first mismatch. The protocol version passed to both
 * decides whether the last code field is present. Boolean accessors treat a one-byte flag as true
 * when it is nonzero, and the start time is stored in whole seconds but exposed in milliseconds.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.EntryExitTones;

import java.io.IOException;
import java.util.Arrays;

/**
 * extractString and injectString are called without a definition in this class, so they come from
 * the superclass chain; every text accessor here goes through them to reach the fixed byte
 * buffers.
 */
public class Conference extends AbstractCommand {

	/**
	 * Type code this class reports through getModApiType.
	 */
	public static final short MESSAGE = (short) 270;
	private static ProtocolVersion MODAPI_3_0 = ProtocolVersion.valueOf(3, 0);
	/**
	 * readModApi and writeModApi carry secFlexModSCode only when the version argument compares
	 * greater than or equal to this value.
	 */
	private static ProtocolVersion MODAPI_4_20 = ProtocolVersion.valueOf(4, 20);

	/**
	 * Several of these limits size the byte buffers further down, each allocated at limit + 1
	 * bytes; for example, MAX_CONF_NOTE of 60 gives a 61-byte hNotes.
	 */
	private static final int MAX_CONF_NAME_PREV_3_0 = 12;
	private static final int MAX_CONF_ID_PREV_3_0 = 12;
	private static final int MAX_CONF_NAME_3_0 = 60;
	private static final int MAX_CONF_ID_3_0 = 60;
	private static final int DOS_LEN = 8;
	private static final int MAX_TELNUM = 40;
	private static final int MAX_SIGNIN_NAME = 8;
	private static final int PDB_SIZE_LISTNAME = 20;
	private static final int MAX_SECURITY_CODE = 16;
	private static final int MAX_USER_NAME = 40;
	private static final int MAX_COMMENT = 60;
	private static final int MAX_LINK_LINES = 8;
	private static final int MAX_POLL_DIGITS = 10;
	private static final int MAX_CONFIRM_NUM = (12);
	private static final int MAX_CONF_NOTE = 60;
	private static final int MAX_AUX_FIELD = 20;
	private static final int MAX_GLOBAL_ID = 12;
	private static final int MAX_BILL_CODE = 20;
	private static final int MAX_CROSS_REF = 12;
	private static final int MAX_ACCOUNTNUM = 50;

	/**
	 * First int in the stream, and one of the two fields hashCode uses.
	 */
	private int conferenceNumber;

	private int confType;

	private int urp_initiator;
	private int secYear;
	private int secStartYear;
	private int secEndYear;
	private int startTimeInHelpQueue;
	private int startTime;
	private int confDuration;
	private int confTimeCnt;
	/**
	 * As the eleventh of the twelve named ints, it sits between confTimeCnt and userConfType in
	 * both read and write.
	 */
	private int commandSequence; // reported as confSeqNum
	private int userConfType;
	/**
	 * Reserved ints. The array itself is passed to readArray and writeArray, so its length of 16
	 * sets how many ints fill this slot, and resizing it shifts every later field in the stream.
	 */
	private int rfuInts[] = new int[16];
	private short numUsers;
	/**
	 * Two shorts, moved as one array right after numUsers and before secStartTime.
	 */
	private short odoLCN[] = new short[2];
	private short secStartTime;
	private short secCodeType;
	private short secMonth;
	private short secDay;
	private short secDayofWeek;
	private short secWeeklyIndex;
	private short secDuration;
	private short secMaxChans;
	private short secCodeDuration;
	private short secStartDay;
	private short secStartMonth;
	private short secEndDay;
	private short secEndMonth;
	private short DTMFCommandSet;
	private short parentId;
	private short promptSet;
	/**
	 * Defaults to 0 until a read replaces it. Together with conferenceNumber it forms the whole
	 * input to hashCode.
	 */
	private short m_rResGroup = 0;
	/**
	 * A freshly built object starts at -1 rather than 0; readModApi overwrites it with the stream
	 * value.
	 */
	private short m_muteAllOnModId = (short) -1;
	private short recordDigital;
	private short playbackDigital;
	private short welcomePrompt;
	/**
	 * Eleven reserved shorts that close the short block, between welcomePrompt and entryTone.
	 */
	private short[] rfuShorts = new short[11]; 
	private byte entryTone;
	private byte exitTone;
	private byte musicSource;
	private byte recording;
	private byte playback;
	private byte recordDig;
	private byte playbackDig;
	private byte gain;
	private byte lock;
	private byte secCodeValid;
	private byte attendSecCode;
	private byte odoPending;
	private byte secModHangup;
	private byte secMusicSource;
	private byte secWeekend;
	private byte secNrpSetting;
	private byte secPinMode;

    private byte appLecture;
    private byte appPrevLecture;
    private byte appLectureSaved;
    private byte appSecureAllowed;
    private byte appSecured;
    private byte appQaMode;
    private byte appPollMode;
    private byte appPollInclTog;
    private byte appPollEnab;

	private byte appInHelp_Q;
	private byte digRecordState;
	private byte digPlaybackState;
	private byte secConfViewer;
	private byte offBridgeRecord;
	private byte muteAllOn;
	private byte blockdialouts;
	private byte noHelp;
	private byte subConfIndex;
	private byte recordingMode;
	private byte d_outable;

	private byte secExtendPortsMode;
	private byte welcomePromptRecorded;
	/**
	 * Fourteen reserved bytes that close the fixed-width section, just before the name string.
	 */
	private byte[] rfuBytes = new byte[14]; 
	/** UTF8 */
	private String name = "";
	/**
	 * Sized at 61 bytes, one past MAX_CONF_ID_3_0. It is filled in place by readAsciiZ and written
	 * by writeAsciiZ; the field reference itself is never replaced.
	 */
	private byte[] id = new byte[MAX_CONF_ID_3_0+1];

	private byte[] urpName = new byte[9];
	private byte[] hNotes = new byte[MAX_CONF_NOTE+1];
	private byte[] aux1 = new byte[MAX_AUX_FIELD+1];
	private byte[] aux2 = new byte[MAX_AUX_FIELD+1];
	private byte[] billingCode = new byte[MAX_BILL_CODE+1];
	private byte[] crossRef = new byte[MAX_CROSS_REF+1];
	private byte[] secConfSecCode = new byte[MAX_SECURITY_CODE+1];
	private byte[] secModSecCode = new byte[MAX_SECURITY_CODE+1];
	private byte[] secConfirmationNum = new byte[MAX_CONFIRM_NUM+1];
	private byte[] secDlistname = new byte[9];
	private byte[] accountNum = new byte[MAX_ACCOUNTNUM + 1];
	private byte[] globalId = new byte[MAX_GLOBAL_ID + 1];

	/**
	 * Filled from the stream only when the version is 4.20 or later. For older versions,
	 * readModApi clears just its first byte instead.
	 */
	private byte[] secFlexModSCode = new byte[MAX_SECURITY_CODE + 1]; 

    private byte[] rfu = new byte[111];

    // i.e. not serialized
    private boolean bConfChanged;
    /**
     * Like bConfChanged, these are set only through code outside the shown read and write paths;
     * readModApi never touches them.
     */
    private boolean bConfFeatChanged;
    private boolean bConfParamChanged;

	/**
	 * These lifecycle flags live only in memory but still take part in equals and toString. Two
	 * objects decoded from identical bytes can therefore compare unequal if their flags differ.
	 */
	private boolean bConfStarted;
    private boolean bConfEnded;

	private boolean bSubConfStarted;
	private boolean bSubConfEnded;
	private boolean bInterceptStarted;
	private boolean bInterceptEnded;

  public int getCommandSequence()         { return commandSequence; }
  public void setCommandSequence(int seq) { this.commandSequence =seq; }

  /**
   * Reads and writes the first int of the record, which is also part of hashCode.
   */
  public int getConferenceNumber()                        { return conferenceNumber; }
  public void setConferenceNumber(int conferenceNumber)   { this.conferenceNumber = conferenceNumber; }

  /**
   * The only text field held as a String, read and written as UTF-8. Keep it non-null, because
   * equals calls name.equals on it directly.
   */
  public String getName()                { return name; }
  public void setName(String confName)   { this.name = confName; }

  /**
   * Requires the exact same runtime class, so a subclass instance never equals a Conference. It
   * then compares every scalar, the in-memory flags and every array. Arrays.equals checks each
   * element, so all bytes of a buffer must match, including any that lie past the first zero.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Conference that = (Conference) o;

    if (DTMFCommandSet != that.DTMFCommandSet) return false;
    if (appInHelp_Q != that.appInHelp_Q) return false;
    if (appLecture != that.appLecture) return false;
    if (appLectureSaved != that.appLectureSaved) return false;
    if (appPollEnab != that.appPollEnab) return false;
    if (appPollInclTog != that.appPollInclTog) return false;
    if (appPollMode != that.appPollMode) return false;
    if (appPrevLecture != that.appPrevLecture) return false;
    if (appQaMode != that.appQaMode) return false;
    if (appSecureAllowed != that.appSecureAllowed) return false;
    if (appSecured != that.appSecured) return false;
    if (attendSecCode != that.attendSecCode) return false;
    if (bConfChanged != that.bConfChanged) return false;
    if (bConfEnded != that.bConfEnded) return false;
    if (bConfFeatChanged != that.bConfFeatChanged) return false;
    if (bConfParamChanged != that.bConfParamChanged) return false;
    if (bConfStarted != that.bConfStarted) return false;
    if (bInterceptEnded != that.bInterceptEnded) return false;
    if (bInterceptStarted != that.bInterceptStarted) return false;
    if (bSubConfEnded != that.bSubConfEnded) return false;
    if (bSubConfStarted != that.bSubConfStarted) return false;
    if (blockdialouts != that.blockdialouts) return false;
    if (confDuration != that.confDuration) return false;
    if (conferenceNumber != that.conferenceNumber) return false;
    if (commandSequence != that.commandSequence) return false;
    if (confTimeCnt != that.confTimeCnt) return false;
    if (confType != that.confType) return false;
    if (d_outable != that.d_outable) return false;
    if (digPlaybackState != that.digPlaybackState) return false;
    if (digRecordState != that.digRecordState) return false;
    if (entryTone != that.entryTone) return false;
    if (exitTone != that.exitTone) return false;
    if (gain != that.gain) return false;
    if (lock != that.lock) return false;
    if (m_muteAllOnModId != that.m_muteAllOnModId) return false;
    if (recordDigital != that.recordDigital) return false;
    if (playbackDigital != that.playbackDigital) return false;
    if (welcomePrompt != that.welcomePrompt) return false;
    if (m_rResGroup != that.m_rResGroup) return false;
    if (musicSource != that.musicSource) return false;
    if (muteAllOn != that.muteAllOn) return false;
    if (noHelp != that.noHelp) return false;
    if (numUsers != that.numUsers) return false;
    if (odoPending != that.odoPending) return false;
    if (offBridgeRecord != that.offBridgeRecord) return false;
    if (parentId != that.parentId) return false;
    if (playback != that.playback) return false;
    if (playbackDig != that.playbackDig) return false;
    if (promptSet != that.promptSet) return false;
    if (recordDig != that.recordDig) return false;
    if (recording != that.recording) return false;
    if (recordingMode != that.recordingMode) return false;
    if (secCodeDuration != that.secCodeDuration) return false;
    if (secCodeType != that.secCodeType) return false;
    if (secCodeValid != that.secCodeValid) return false;
    if (secConfViewer != that.secConfViewer) return false;
    if (secDay != that.secDay) return false;
    if (secDayofWeek != that.secDayofWeek) return false;
    if (secDuration != that.secDuration) return false;
    if (secEndDay != that.secEndDay) return false;
    if (secEndMonth != that.secEndMonth) return false;
    if (secEndYear != that.secEndYear) return false;
    if (secExtendPortsMode != that.secExtendPortsMode) return false;
    if (welcomePromptRecorded != that.welcomePromptRecorded) return false;
    if (secMaxChans != that.secMaxChans) return false;
    if (secModHangup != that.secModHangup) return false;
    if (secMonth != that.secMonth) return false;
    if (secMusicSource != that.secMusicSource) return false;
    if (secNrpSetting != that.secNrpSetting) return false;
    if (secPinMode != that.secPinMode) return false;
    if (secStartDay != that.secStartDay) return false;
    if (secStartMonth != that.secStartMonth) return false;
    if (secStartTime != that.secStartTime) return false;
    if (secStartYear != that.secStartYear) return false;
    if (secWeekend != that.secWeekend) return false;
    if (secWeeklyIndex != that.secWeeklyIndex) return false;
    if (secYear != that.secYear) return false;
    if (startTime != that.startTime) return false;
    if (startTimeInHelpQueue != that.startTimeInHelpQueue) return false;
    if (subConfIndex != that.subConfIndex) return false;
    if (urp_initiator != that.urp_initiator) return false;
    if (userConfType != that.userConfType) return false;

    // From here on, buffers and reserved arrays are compared element by element, including the
    // reserved arrays never shown in toString.
    if (!Arrays.equals(accountNum, that.accountNum)) return false;
    if (!Arrays.equals(aux1, that.aux1)) return false;
    if (!Arrays.equals(aux2, that.aux2)) return false;
    if (!Arrays.equals(billingCode, that.billingCode)) return false;
    if (!Arrays.equals(crossRef, that.crossRef)) return false;
    if (!Arrays.equals(globalId, that.globalId)) return false;
    if (!Arrays.equals(hNotes, that.hNotes)) return false;
    if (!Arrays.equals(id, that.id)) return false;
    if (!Arrays.equals(rfuBytes, that.rfuBytes)) return false;
    if (!Arrays.equals(rfuShorts, that.rfuShorts)) return false;
    if (!Arrays.equals(rfuInts, that.rfuInts)) return false;
    if (!name.equals(that.name)) return false;
    if (!Arrays.equals(odoLCN, that.odoLCN)) return false;
    if (!Arrays.equals(rfu, that.rfu)) return false;
    if (!Arrays.equals(secConfSecCode, that.secConfSecCode)) return false;
    if (!Arrays.equals(secConfirmationNum, that.secConfirmationNum)) return false;
    if (!Arrays.equals(secDlistname, that.secDlistname)) return false;
    if (!Arrays.equals(secFlexModSCode, that.secFlexModSCode)) return false;
    if (!Arrays.equals(secModSecCode, that.secModSecCode)) return false;
    if (!Arrays.equals(urpName, that.urpName)) return false;

    return true;
  }

  /**
   * Uses only conferenceNumber and m_rResGroup. Because equals also requires both to match, equal
   * objects always share a hash. Example: number 5 and group 2 give 31 * 5 + 2 = 157.
   */
  public int hashCode() {
    int result = conferenceNumber;
    result = 31 * result + m_rResGroup;
    return result;
  }


  /**
   * Multi-line dump of every field. The security codes are masked.
   */
  public String toString() {
    // Fields appear in declaration order, one per line, with ",\n    " between them, and the
    // closing bracket follows the last flag.
    StringBuffer buf = new StringBuffer("Conference");
    buf.append("[\n    ");

    buf.append("confNum = ");
    buf.append(conferenceNumber);
    buf.append(",\n    ");

    buf.append("confType = ");
    buf.append(confType);
    buf.append(",\n    ");

    buf.append("urp_initiator = ");
    buf.append(urp_initiator);
    buf.append(",\n    ");

    buf.append("secYear = ");
    buf.append(secYear);
    buf.append(",\n    ");

    buf.append("secStartYear = ");
    buf.append(secStartYear);
    buf.append(",\n    ");

    buf.append("secEndYear = ");
    buf.append(secEndYear);
    buf.append(",\n    ");

    buf.append("startTimeInHelpQueue = ");
    buf.append(startTimeInHelpQueue);
    buf.append(",\n    ");

    buf.append("startTime = ");
    buf.append(startTime);
    buf.append(",\n    ");

    buf.append("confDuration = ");
    buf.append(confDuration);
    buf.append(",\n    ");

    buf.append("confTimeCnt = ");
    buf.append(confTimeCnt);
    buf.append(",\n    ");

    buf.append("confSeqNum = ");
    buf.append(commandSequence);
    buf.append(",\n    ");

    buf.append("userConfType = ");
    buf.append(userConfType);
    buf.append(",\n    ");

    buf.append("numUsers = ");
    buf.append(numUsers);
    buf.append(",\n    ");

    buf.append("odoLCN = ");
    buf.append(Arrays.toString(odoLCN));
    buf.append(",\n    ");

    buf.append("secStartTime = ");
    buf.append(secStartTime);
    buf.append(",\n    ");

    buf.append("secCodeType = ");
    buf.append(secCodeType);
    buf.append(",\n    ");

    buf.append("secMonth = ");
    buf.append(secMonth);
    buf.append(",\n    ");

    buf.append("secDay = ");
    buf.append(secDay);
    buf.append(",\n    ");

    buf.append("secDayofWeek = ");
    buf.append(secDayofWeek);
    buf.append(",\n    ");

    buf.append("secWeeklyIndex = ");
    buf.append(secWeeklyIndex);
    buf.append(",\n    ");

    buf.append("secDuration = ");
    buf.append(secDuration);
    buf.append(",\n    ");

    buf.append("secMaxChans = ");
    buf.append(secMaxChans);
    buf.append(",\n    ");

    buf.append("secCodeDuration = ");
    buf.append(secCodeDuration);
    buf.append(",\n    ");

    buf.append("secStartDay = ");
    buf.append(secStartDay);
    buf.append(",\n    ");

    buf.append("secStartMonth = ");
    buf.append(secStartMonth);
    buf.append(",\n    ");

    buf.append("secEndDay = ");
    buf.append(secEndDay);
    buf.append(",\n    ");

    buf.append("secEndMonth = ");
    buf.append(secEndMonth);
    buf.append(",\n    ");

    buf.append("DTMFCommandSet = ");
    buf.append(DTMFCommandSet);
    buf.append(",\n    ");

    buf.append("parentId = ");
    buf.append(parentId);
    buf.append(",\n    ");

    buf.append("promptSet = ");
    buf.append(promptSet);
    buf.append(",\n    ");

    buf.append("m_rResGroup = ");
    buf.append(m_rResGroup);
    buf.append(",\n    ");

    buf.append("m_muteAllOnModId = ");
    buf.append(m_muteAllOnModId);
    buf.append(",\n    ");

    buf.append("recordDigital = ");
    buf.append(recordDigital);
    buf.append(",\n    ");

    buf.append("playbackDigital = ");
    buf.append(playbackDigital);
    buf.append(",\n    ");

    buf.append("welcomePrompt = ");
    buf.append(welcomePrompt);
    buf.append(",\n    ");

    buf.append("entryTone = ");
    // EntryExitTones.valueOf throws IllegalArgumentException for a byte it does not map. The catch
    // then prints SYSTEM for any nonzero code and OFF for zero, so the dump does not fail on an
    // unmapped tone.
    try {
    	buf.append(EntryExitTones.valueOf(entryTone));
    }
    catch (IllegalArgumentException ex) {
    	buf.append((entryTone!=0 ? EntryExitTones.SYSTEM : EntryExitTones.OFF));
    }
    buf.append(",\n    ");

    // Same fallback as entryTone: an unmapped nonzero byte prints SYSTEM, and zero prints OFF.
    buf.append("exitTone = ");
    try {
    	buf.append(EntryExitTones.valueOf(exitTone));
    }
    catch (IllegalArgumentException ex) {
    	buf.append((exitTone!=0 ? EntryExitTones.SYSTEM : EntryExitTones.OFF));
    }
    buf.append(",\n    ");

    buf.append("musicSource = ");
    buf.append(musicSource);
    buf.append(",\n    ");

    buf.append("recording = ");
    buf.append(recording);
    buf.append(",\n    ");

    buf.append("playback = ");
    buf.append(playback);
    buf.append(",\n    ");

    buf.append("recordDig = ");
    buf.append(recordDig);
    buf.append(",\n    ");

    buf.append("playbackDig = ");
    buf.append(playbackDig);
    buf.append(",\n    ");

    buf.append("gain = ");
    buf.append(gain);
    buf.append(",\n    ");

    buf.append("lock = ");
    buf.append(lock);
    buf.append(",\n    ");

    buf.append("secCodeValid = ");
    buf.append(secCodeValid);
    buf.append(",\n    ");

    buf.append("attendSecCode = ");
    buf.append(attendSecCode);
    buf.append(",\n    ");

    buf.append("odoPending = ");
    buf.append(odoPending);
    buf.append(",\n    ");

    buf.append("secModHangup = ");
    buf.append(secModHangup);
    buf.append(",\n    ");

    buf.append("secMusicSource = ");
    buf.append(secMusicSource);
    buf.append(",\n    ");

    buf.append("secWeekend = ");
    buf.append(secWeekend);
    buf.append(",\n    ");

    buf.append("secNrpSetting = ");
    buf.append(secNrpSetting);
    buf.append(",\n    ");

    buf.append("secPinMode = ");
    buf.append(secPinMode);
    buf.append(",\n    ");

    buf.append("appLecture = ");
    buf.append(appLecture);
    buf.append(",\n    ");

    buf.append("appPrevLecture = ");
    buf.append(appPrevLecture);
    buf.append(",\n    ");

    buf.append("appLectureSaved = ");
    buf.append(appLectureSaved);
    buf.append(",\n    ");

    buf.append("appSecureAllowed = ");
    buf.append(appSecureAllowed);
    buf.append(",\n    ");

    buf.append("appSecured = ");
    buf.append(appSecured);
    buf.append(",\n    ");

    buf.append("appQaMode = ");
    buf.append(appQaMode);
    buf.append(",\n    ");

    buf.append("appPollMode = ");
    buf.append(appPollMode);
    buf.append(",\n    ");

    buf.append("appPollInclTog = ");
    buf.append(appPollInclTog);
    buf.append(",\n    ");

    buf.append("appPollEnab = ");
    buf.append(appPollEnab);
    buf.append(",\n    ");

    buf.append("appInHelp_Q = ");
    buf.append(appInHelp_Q);
    buf.append(",\n    ");

    buf.append("digRecordState = ");
    buf.append(digRecordState);
    buf.append(",\n    ");

    buf.append("digPlaybackState = ");
    buf.append(digPlaybackState);
    buf.append(",\n    ");

    buf.append("secConfViewer = ");
    buf.append(secConfViewer);
    buf.append(",\n    ");

    buf.append("offBridgeRecord = ");
    buf.append(offBridgeRecord);
    buf.append(",\n    ");

    buf.append("muteAllOn = ");
    buf.append(muteAllOn);
    buf.append(",\n    ");

    buf.append("blockdialouts = ");
    buf.append(blockdialouts);
    buf.append(",\n    ");

    buf.append("noHelp = ");
    buf.append(noHelp);
    buf.append(",\n    ");

    buf.append("subConfIndex = ");
    buf.append(subConfIndex);
    buf.append(",\n    ");

    buf.append("recordingMode = ");
    buf.append(recordingMode);
    buf.append(",\n    ");

    buf.append("d_outable = ");
    buf.append(d_outable);
    buf.append(",\n    ");

    buf.append("secExtendPortsMode = ");
    buf.append(secExtendPortsMode);
    buf.append(",\n    ");
    
    buf.append("welcomePromptRecorded = ");
    buf.append(welcomePromptRecorded);
    buf.append(",\n    ");
    
    buf.append("name = ");
    buf.append(name);
    buf.append(",\n    ");

    buf.append("id = ");
    // Byte buffers are turned into text through extractString, the same helper the passcode
    // getters use.
    buf.append(extractString(id));
    buf.append(",\n    ");

    buf.append("urpName = ");
    buf.append(extractString(urpName));
    buf.append(",\n    ");

    buf.append("hNotes = ");
    buf.append(extractString(hNotes));
    buf.append(",\n    ");

    buf.append("aux1 = ");
    buf.append(extractString(aux1));
    buf.append(",\n    ");

    buf.append("aux2 = ");
    buf.append(extractString(aux2));
    buf.append(",\n    ");

    buf.append("billingCode = ");
    buf.append(extractString(billingCode));
    buf.append(",\n    ");

    buf.append("crossRef = ");
    buf.append(extractString(crossRef));
    buf.append(",\n    ");

    buf.append("secConfSecCode = ");
    // The three security-code buffers print a fixed mask and are never passed to extractString
    // here, so the dump shows nothing of their contents.
    buf.append("****");
    buf.append(",\n    ");

    buf.append("secModSecCode = ");
    buf.append("****");
    buf.append(",\n    ");

    buf.append("secConfirmationNum = ");
    buf.append(extractString(secConfirmationNum));
    buf.append(",\n    ");

    buf.append("secDlistname = ");
    buf.append(extractString(secDlistname));
    buf.append(",\n    ");

    buf.append("accountNum = ");
    buf.append(extractString(accountNum));
    buf.append(",\n    ");

    buf.append("globalId = ");
    buf.append(extractString(globalId));
    buf.append(",\n    ");

    buf.append("secFlexModSCode = ");
    buf.append("****");
    buf.append(",\n    ");

    // readModApi never sets the flags from here on, so they show whatever state the caller left in
    // this object.
    buf.append("bConfChanged = ");
    buf.append(bConfChanged);
    buf.append(",\n    ");

    buf.append("bConfFeatChanged = ");
    buf.append(bConfFeatChanged);
    buf.append(",\n    ");

    buf.append("bConfParamChanged = ");
    buf.append(bConfParamChanged);
    buf.append(",\n    ");

    buf.append("bConfStarted = ");
    buf.append(bConfStarted);
    buf.append(",\n    ");

    buf.append("bConfEnded = ");
    buf.append(bConfEnded);
    buf.append(",\n    ");

    buf.append("bSubConfStarted = ");
    buf.append(bSubConfStarted);
    buf.append(",\n    ");

    buf.append("bSubConfEnded = ");
    buf.append(bSubConfEnded);
    buf.append(",\n    ");

    buf.append("bInterceptStarted = ");
    buf.append(bInterceptStarted);
    buf.append(",\n    ");

    buf.append("bInterceptEnded = ");
    buf.append(bInterceptEnded);
    buf.append("]\n");

    return buf.toString();
  }

	/**
	 * Widens the short constant 270 to the int the method signature requires.
	 */
	public int getModApiType() { return MESSAGE; }

  /**
   * Assigns values by position in the stream, not by name, so this order must match writeModApi
   * field for field. Fixed-size arrays and buffers are filled in place. The version argument
   * affects only the trailing secFlexModSCode field.
   */
  public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
    conferenceNumber = in.readInt();
    confType = in.readInt();
    urp_initiator = in.readInt();
    secYear = in.readInt();
    secStartYear = in.readInt();
    secEndYear = in.readInt();
    startTimeInHelpQueue = in.readInt();
    startTime = in.readInt();
    confDuration = in.readInt();
    confTimeCnt = in.readInt();
    commandSequence = in.readInt();
    userConfType = in.readInt();
    // Sixteen reserved ints follow the twelve named ones.
    in.readArray(rfuInts);

    // The short block starts here: numUsers, two odoLCN entries, thirteen sec* schedule shorts,
    // eight more named shorts, then eleven reserved ones.
    numUsers = in.readShort();
    in.readArray(odoLCN);

    secStartTime = in.readShort();
    secCodeType = in.readShort();
    secMonth = in.readShort();
    secDay = in.readShort();
    secDayofWeek = in.readShort();
    secWeeklyIndex = in.readShort();
    secDuration = in.readShort();
    secMaxChans = in.readShort();
    secCodeDuration = in.readShort();
    secStartDay = in.readShort();
    secStartMonth = in.readShort();
    secEndDay = in.readShort();
    secEndMonth = in.readShort();

    DTMFCommandSet = in.readShort();
    parentId = in.readShort();
    promptSet = in.readShort();
    m_rResGroup = in.readShort();
    m_muteAllOnModId = in.readShort();
    recordDigital = in.readShort();
    playbackDigital = in.readShort();
    welcomePrompt = in.readShort();

    in.readArray(rfuShorts);

    // The byte block holds 39 named flags followed by 14 reserved bytes.
    entryTone = in.readByte();
    exitTone = in.readByte();
    musicSource = in.readByte();
    recording = in.readByte();
    playback = in.readByte();
    recordDig = in.readByte();
    playbackDig = in.readByte();
    gain = in.readByte();
    lock = in.readByte();
    secCodeValid = in.readByte();
    attendSecCode = in.readByte();
    odoPending = in.readByte();

    secModHangup = in.readByte();
    secMusicSource = in.readByte();
    secWeekend = in.readByte();
    secNrpSetting = in.readByte();
    secPinMode = in.readByte();

    appLecture = in.readByte();
    appPrevLecture = in.readByte();
    appLectureSaved = in.readByte();
    appSecureAllowed = in.readByte();
    appSecured = in.readByte();
    appQaMode = in.readByte();
    appPollMode = in.readByte();
    appPollInclTog = in.readByte();
    appPollEnab = in.readByte();

    appInHelp_Q = in.readByte();
    digRecordState = in.readByte();
    digPlaybackState = in.readByte();
    secConfViewer = in.readByte();
    offBridgeRecord = in.readByte();
    muteAllOn = in.readByte();
    blockdialouts = in.readByte();
    noHelp = in.readByte();
    subConfIndex = in.readByte();
    recordingMode = in.readByte();
    d_outable = in.readByte();

    secExtendPortsMode = in.readByte();
    welcomePromptRecorded = in.readByte();
    
    // After these reserved bytes, the name is read as a UTF-8 zero-terminated string, and all
    // later text comes in as ASCII buffers.
    in.readArray(rfuBytes);

    /* UTF8 */ name = in.readStringZ(); 
    // Each readAsciiZ call fills the preallocated array passed to it; the length of that array is
    // the room the field has.
    in.readAsciiZ(id);

    in.readAsciiZ(urpName);

    in.readAsciiZ(hNotes);

    in.readAsciiZ(aux1);
    in.readAsciiZ(aux2);

    in.readAsciiZ(billingCode);
    in.readAsciiZ(crossRef);

    in.readAsciiZ(secConfSecCode);

    in.readAsciiZ(secModSecCode);

    in.readAsciiZ(secConfirmationNum);
    in.readAsciiZ(secDlistname);

    in.readAsciiZ(accountNum);
	
    in.readAsciiZ(globalId);
    // Peers below 4.20 stop after globalId, so reading secFlexModSCode from them would consume
    // bytes they never sent for this field.
    if (version.compareTo(MODAPI_4_20)>=0) {
		// only present from protocol 4.20 on
		in.readAsciiZ(secFlexModSCode);
    } else {
      // Clearing index 0 turns the buffer into an empty terminated string, so a code left from an
      // earlier read of a newer stream does not survive. Bytes after index 0 stay as they were.
      secFlexModSCode[0]=0;
    }
    
  }

  /**
   * Writes in exactly the order readModApi reads, so any field added, removed or reordered must
   * change in both methods. The in-memory change and lifecycle flags are not written.
   */
  public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
    out.writeInt(conferenceNumber);
    out.writeInt(confType);
    out.writeInt(urp_initiator);
    out.writeInt(secYear);
    out.writeInt(secStartYear);
    out.writeInt(secEndYear);
    out.writeInt(startTimeInHelpQueue);
    out.writeInt(startTime);
    out.writeInt(confDuration);
    out.writeInt(confTimeCnt);
    out.writeInt(commandSequence);
    out.writeInt(userConfType);
    // Written as the array's full current length, sixteen ints, right after userConfType.
    out.writeArray(rfuInts);

    out.writeShort(numUsers);
    out.writeArray(odoLCN);

    out.writeShort(secStartTime);
    out.writeShort(secCodeType);
    out.writeShort(secMonth);
    out.writeShort(secDay);
    out.writeShort(secDayofWeek);
    out.writeShort(secWeeklyIndex);
    out.writeShort(secDuration);
    out.writeShort(secMaxChans);
    out.writeShort(secCodeDuration);
    out.writeShort(secStartDay);
    out.writeShort(secStartMonth);
    out.writeShort(secEndDay);
    out.writeShort(secEndMonth);

    out.writeShort(DTMFCommandSet);
    out.writeShort(parentId);
    out.writeShort(promptSet);
    out.writeShort(m_rResGroup);
    out.writeShort(m_muteAllOnModId);
    out.writeShort(recordDigital);
    out.writeShort(playbackDigital);
    out.writeShort(welcomePrompt);

		// The eleven reserved shorts go between welcomePrompt and entryTone, matching readModApi.
		out.writeArray(rfuShorts);

    out.writeByte(entryTone);
    out.writeByte(exitTone);
    out.writeByte(musicSource);
    out.writeByte(recording);
    out.writeByte(playback);
    out.writeByte(recordDig);
    out.writeByte(playbackDig);
    out.writeByte(gain);
    out.writeByte(lock);
    out.writeByte(secCodeValid);
    out.writeByte(attendSecCode);
    out.writeByte(odoPending);

    out.writeByte(secModHangup);
    out.writeByte(secMusicSource);
    out.writeByte(secWeekend);
    out.writeByte(secNrpSetting);
    out.writeByte(secPinMode);

    out.writeByte(appLecture);
    out.writeByte(appPrevLecture);
    out.writeByte(appLectureSaved);
    out.writeByte(appSecureAllowed);
    out.writeByte(appSecured);
    out.writeByte(appQaMode);
    out.writeByte(appPollMode);
    out.writeByte(appPollInclTog);
    out.writeByte(appPollEnab);

    out.writeByte(appInHelp_Q);
    out.writeByte(digRecordState);
    out.writeByte(digPlaybackState);
    out.writeByte(secConfViewer);
    out.writeByte(offBridgeRecord);
    out.writeByte(muteAllOn);
    out.writeByte(blockdialouts);
    out.writeByte(noHelp);
    out.writeByte(subConfIndex);
    out.writeByte(recordingMode);
    out.writeByte(d_outable);

    out.writeByte(secExtendPortsMode);
    out.writeByte(welcomePromptRecorded);
    
    // Fourteen reserved bytes end the fixed-width part before the name.
    out.writeArray(rfuBytes);

    /* UTF8 */ out.writeStringZ(name);
    // The name has already gone out as UTF-8 through writeStringZ. Every text field from here on
    // is written from its byte buffer with writeAsciiZ.
    out.writeAsciiZ(id);

    out.writeAsciiZ(urpName);

    out.writeAsciiZ(hNotes);

    out.writeAsciiZ(aux1);
    out.writeAsciiZ(aux2);

    out.writeAsciiZ(billingCode);
    out.writeAsciiZ(crossRef);

    out.writeAsciiZ(secConfSecCode);

    out.writeAsciiZ(secModSecCode);

    out.writeAsciiZ(secConfirmationNum);
    out.writeAsciiZ(secDlistname);

    out.writeAsciiZ(accountNum);
	
    out.writeAsciiZ(globalId);

    // Before version 4.20, nothing is written for secFlexModSCode and the message ends after
    // globalId. Any value set on the object is dropped from the output.
    if (version.compareTo(MODAPI_4_20)>=0) {
			// only present from protocol 4.20 on
			out.writeAsciiZ(secFlexModSCode);
    } 
    
  }
	 /* Returns the moderator password. */
	public String getModeratorPassCode() {
		// Reads the moderator code buffer through extractString. setModeratorPassCode fills the
		// same buffer through injectString.
		return extractString(secModSecCode);
	}
	
	/* Returns the participant password. */
	public String getParticipantPassCode() {
		// Reads the participant code buffer, secConfSecCode, through extractString.
		// setParticipantPassCode fills it.
		return extractString(secConfSecCode);
	}
	
	/**
	 * startTime holds whole seconds; this result is in milliseconds.
	 */
	public long getStartTime() {
		// Casting to long before multiplying keeps large values from wrapping in int arithmetic.
		// For example, 2,000,000,000 s becomes 2,000,000,000,000 ms.
		return (long)startTime * 1000;
	}
	
	public boolean isLecture() {
		// Any nonzero byte counts as lecture on; setLecture only ever stores 1 or 0.
		return appLecture != 0;
	}
	
	public boolean isLocked() {
		// Any nonzero byte counts as locked; setLocked stores 1 or 0.
		return lock != 0;
	}
	
	/* Returns <code>true</code> if all-mute is on */
	public boolean isMuteAll() {
		// Any nonzero muteAllOn byte counts as on.
		return muteAllOn != 0;
	}
	
	public boolean isSecured() {
		// True for any nonzero appSecured byte, independent of appSecureAllowed.
		return appSecured != 0;
	}
	
	public boolean isSecurityAllowed() {
		// True for any nonzero appSecureAllowed byte; isSecured reads a separate byte.
		return appSecureAllowed != 0;
	}
	public boolean isHelpAllowed() {
		// The flag is stored inverted: help is allowed only when noHelp is exactly 0.
		return noHelp == 0;
	}
	
	public void setLecture (boolean value) {
		// Stores 1 or 0, which is then written to the stream as the appLecture byte.
		appLecture = value ? (byte)1 : (byte)0;
	}
	
	public void setLocked (boolean value) {
		lock = value ? (byte)1 : (byte)0;
	}
	
	/* Sets the moderator password */
	public void setModeratorPassCode (String code) {
		// The target buffer has MAX_SECURITY_CODE + 1 = 17 bytes, and injectString writes into
		// that existing array.
		injectString(secModSecCode, code);
	}
	
	/* Turn on/off all-mute */
	public void setMuteAll (boolean value) {
		// Stores 1 or 0 in muteAllOn, which writeModApi sends as a byte.
		muteAllOn = value ? (byte)1 : (byte)0;
	}
	
	/* Sets the participant password */
	public void setParticipantPassCode (String code) {
		// Writes into the 17-byte secConfSecCode buffer, the one that toString masks.
		injectString(secConfSecCode, code);
	}
	
	public void setSecured (boolean value) {
		// Only changes appSecured; appSecureAllowed is set separately.
		appSecured = value ? (byte)1 : (byte)0;
	}

	public void setSecurityAllowed (boolean value) {
		appSecureAllowed = value ? (byte)1 : (byte)0;
	}
	public void setHelpAllowed (boolean value) {
		// The inverse mapping: true stores 0 in noHelp, and false stores 1.
		noHelp = value ? (byte)0 : (byte)1;
	}
	
	public void setStartTime(long startTime) {
		// Integer division drops sub-second parts, then the result is narrowed to int. Example:
		// 1,234,567 ms stores 1234, and getStartTime then returns 1,234,000.
		this.startTime = (int) (startTime / 1000);
	}

	public short getWelcomePrompt() {
		// Returns the raw short as read from the stream, without any decoding.
		return welcomePrompt;
	}
	public boolean isWelcomePromptRecorded(){
		// True for any nonzero welcomePromptRecorded byte; there is no setter for this flag.
		return welcomePromptRecorded != 0;
	}
}
