package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * Abstract base class for operator messages.
 *
 */
public abstract class AbstractOperatorMessage extends Message {

    /** The operator number. */
    private short operatorNumber;
    /** The apiSlot. */
    private short apiSlot;
    /**
     * Represents the serial port bit rate of the operator as specified in Signin
     * Operator. This is the only parameter provided for call setup, so the
     * server doesn't interpret it.
     */
    private int bitRate;
    /**
     * Represents the printer logical address for the operator as specified
     * in Signin Operator.  This is the only parameter provided for call setup,
     * so the server doesn't interpret it.  The value is of the form VLAYACCC.
     * V=Vindex(0..3) L=Logical PCB (0 = local, 1=Low, 2=High), Y=Switch# (0..3)
     * AA=Shelf#(1..24?), CC=Port# (1..32)
     */
    private int printDevice;
    /** Defines beep condition. */
    private int beepMode;
    /** Not used if beepMode == BEEP_ALL_OPERATIONS. Amount of time to wait
     * between beeps if beepMode != BEEP_OFF_MOD. Default = 1, units = minutes. */
    private int beepTime;
    /** access channel field - used to refer to all channels */
    private int operChannelNumber;
    /* UNIX field. */
    private int processID;
    /* UNIX field. */
    private int duProcessID;
    /**
     * Carried through read, write, equals and toString like every other field, but has no accessor
     * here.
     */
    private int idleLoginID;
    /** Assigned at AccessChannelOK. */
    private int vwConf;
    /** Assigned at AccessConferenceOK. */
    private int operConferenceNumber;
    /** Period for channel scan on access/selection. */
    private int scanTime;
    /** Used to remember last accessed channel. */
    private int accessedChan;
    /** Used to remember previous accessed channel. */
    private int prevAccessedChan;
    /** Used to remember last Q&A channel. */
    private int qaChan;
    /** Previous Q&A channel. */
    private int prevQaChan;
    /** operator's screen number */
    private int operScreen;
    /** Refer to GATEWAY_GROUP */
    private int confGroup;
    /** Bottom line of channel window */
    private int maxLine;
    /** Top line of channel window */
    private int minLine;
    /** channel window activation time (minutes, 0 = no timeout) */
    private int chanWinActv;
    /** conf window activation time */
    private int confWinActv;
    /** channel window display time (minutes, 0 = stays on) */
    private int chanWinDisp;
    /** conf window display time */
    private int confWinDisp;

    /** Following items are preset to OPERATOR parms, conference #, poll mode, etc. */
    private int fdconf;
    /** sentpolled conference number */
    private int pollConf;
    /** latest Q & A conference */
    private int qaConf;
    /** Operator announce channel */
    private int oprAnnChan;
    /**
     * CAS channel/port where CAS call is setup -- allows operator to bring up
     * a CAS channel independent of the CAS process, but the CAS process can
     * use it too, if desired.
     */
    private int casChan;
    /** !=0 if CAS conf is already up */
    private int casConf;

    /** >= 0 when message to be talked */
    private byte operTalkChar;
    /** YES, NO Assigned at SIGN_IN, may be reassigned via a Signin Operator. */
    private byte remote;
    /** whether to prompt the operator for input */
    private byte termPrompt;
    /** channel16Bit as of Signin Operator */
    private byte access;
    /** false if never accessed; used to connect tones */
    private byte operActive;
    /** Maintains channel list */
    private byte updateAll;
    /** Show conferences or participants at update? */
    private byte showConf;
    /** flag for polled conference - returned in Signin Operator ok message */
    private byte pollMode;
    /** flag for Q&A conference - return in Signin Operator ok message */
    private byte qaMode;
    /** Enable/disable system messages (from API?) */
    private byte sysMsg;
    /** Enable/disable "beep after expulsion" */
    private byte beepAcknowledge;
    /** disable form display in a session */
    private byte disableForm;
    /** Terminal device is the same as Terminal type if LAN SW was used. */
    private byte LANused;
    /**
     * Written and read as a single byte, between LANused and casActive.
     */
    private byte casMode;
    /** !=0 if CAS set up */
    private byte casActive;
    /**
     * Reserved byte. It keeps its slot in the layout but is left out of equals, hashCode and
     * toString.
     */
    private final byte[] rfu = new byte[1];
    /**
     * Each fixed-size array is exactly its length on the wire. Resizing one shifts every field
     * after it.
     */
    private final byte[] termDevice = new byte[21];
    /** Terminal type is the same as Terminal device if LAN SW was used. */
    private final byte[] termType = new byte[10];
    /**
     * Compared by content in equals and shown through extractString in toString.
     */
    private final byte[] printFileName = new byte[81];
    /** A name for later identification (unique?) */
    private final byte[] signinName = new byte[21];

    /**
     * Fixed width of 41 bytes. readArray and writeArray always move the full array whatever text
     * it holds.
     */
    private final byte[] telNum = new byte[41];
    /**
     * autoscConf and autoscMod have the same width, 17 bytes each, and follow telNum on the wire.
     */
    private final byte[] autoscConf = new byte[17];
    /** global or session only */
    private final byte[] autoscMod = new byte[17];

    /**
     * Constructs a AbstractOperatorMessage.
     */
    protected AbstractOperatorMessage() {
    }

    /**
     * Constructs a AbstractOperatorMessage.
     *
     * @param operatorNumber a operator number.
     */
    protected AbstractOperatorMessage(int operatorNumber) {
        // Every other field stays at its Java default of zero until set or read from the wire.
        setOperatorNumber(operatorNumber);
    }

    /**
     * Sets the operator number.
     *
     * @param operatorNumber a operator number.
     */
    public void setOperatorNumber(int operatorNumber) {
        // Keeps only the low 16 bits, stored as a signed short. For example, 70000 becomes 4464
        // and 65535 is stored as -1. getOperatorNumber masks it back to the range 0..65535.
        this.operatorNumber = (short) (operatorNumber & 0xffff);
    }

    /**
     * Returns operChannelNumber.
     * @return the operChannelNumber
     */
    public int getOperChannelNumber() {
        // This value is 1-based. readModApi adds one to the wire value and writeModApi subtracts
        // one.
        return operChannelNumber;
    }

    /**
     * Sets operChannelNumber.
     * @param operChannelNumber the operChannelNumber to set
     */
    public void setOperChannelNumber(int operChannelNumber) {
        // Give the 1-based channel here. writeModApi sends this value minus one, so 1 goes out as
        // 0.
        this.operChannelNumber = operChannelNumber;
    }

    /**
     * Returns operConferenceNumber.
     * @return the operConferenceNumber
     */
    public int getOperConferenceNumber() {
        return operConferenceNumber;
    }

    /**
     * Sets operConferenceNumber.
     * @param operConferenceNumber the operConferenceNumber to set
     */
    public void setOperConferenceNumber(int operConferenceNumber) {
        this.operConferenceNumber = operConferenceNumber;
    }

    /**
     * Returns scanTime.
     * @return the scanTime
     */
    public int getScanTime() {
        return scanTime;
    }

    /**
     * Sets scanTime.
     * @param scanTime the scanTime to set
     */
    public void setScanTime(int scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Compares every field except rfu. A new field must be added here as well as to read, write
     * and toString.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so two different subclasses with identical
        // fields are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractOperatorMessage that = (AbstractOperatorMessage) o;

        if (LANused != that.LANused) return false;
        if (access != that.access) return false;
        if (accessedChan != that.accessedChan) return false;
        if (apiSlot != that.apiSlot) return false;
        if (beepAcknowledge != that.beepAcknowledge) return false;
        if (beepMode != that.beepMode) return false;
        if (beepTime != that.beepTime) return false;
        if (bitRate != that.bitRate) return false;
        if (casActive != that.casActive) return false;
        if (casChan != that.casChan) return false;
        if (casConf != that.casConf) return false;
        if (casMode != that.casMode) return false;
        if (chanWinActv != that.chanWinActv) return false;
        if (chanWinDisp != that.chanWinDisp) return false;
        if (confGroup != that.confGroup) return false;
        if (confWinActv != that.confWinActv) return false;
        if (confWinDisp != that.confWinDisp) return false;
        if (disableForm != that.disableForm) return false;
        if (duProcessID != that.duProcessID) return false;
        if (fdconf != that.fdconf) return false;
        if (idleLoginID != that.idleLoginID) return false;
        if (maxLine != that.maxLine) return false;
        if (minLine != that.minLine) return false;
        if (operActive != that.operActive) return false;
        if (operChannelNumber != that.operChannelNumber) return false;
        if (operConferenceNumber != that.operConferenceNumber) return false;
        if (operatorNumber != that.operatorNumber) return false;
        if (operScreen != that.operScreen) return false;
        if (operTalkChar != that.operTalkChar) return false;
        if (oprAnnChan != that.oprAnnChan) return false;
        if (pollConf != that.pollConf) return false;
        if (pollMode != that.pollMode) return false;
        if (prevAccessedChan != that.prevAccessedChan) return false;
        if (prevQaChan != that.prevQaChan) return false;
        if (printDevice != that.printDevice) return false;
        if (processID != that.processID) return false;
        if (qaChan != that.qaChan) return false;
        if (qaConf != that.qaConf) return false;
        if (qaMode != that.qaMode) return false;
        if (remote != that.remote) return false;
        if (scanTime != that.scanTime) return false;
        if (showConf != that.showConf) return false;
        if (sysMsg != that.sysMsg) return false;
        if (termPrompt != that.termPrompt) return false;
        if (updateAll != that.updateAll) return false;
        if (vwConf != that.vwConf) return false;
        if (!Arrays.equals(autoscConf, that.autoscConf)) return false;
        if (!Arrays.equals(autoscMod, that.autoscMod)) return false;
        if (!Arrays.equals(printFileName, that.printFileName)) return false;
        if (!Arrays.equals(signinName, that.signinName)) return false;
        if (!Arrays.equals(telNum, that.telNum)) return false;
        if (!Arrays.equals(termDevice, that.termDevice)) return false;
        if (!Arrays.equals(termType, that.termType)) return false;

        return true;
    }

    /**
     * Hashes only operatorNumber and apiSlot. equals compares both of them, so equal messages
     * always hash alike. Messages that differ only in other fields share a hash.
     */
    @Override
    public int hashCode() {
        int result;
        // The signed short is widened with its sign, so operator 65535 contributes -1.
        result = (int) operatorNumber;
        result = 31 * result + (int) apiSlot;
        return result;
    }

    @Override
    public String toString() {
        // Short fields are appended as stored, not masked. Operator 40000 therefore prints as
        // -25536.
        StringBuffer buf;
        buf = new StringBuffer("AbstractOperatorMessage");
        buf.append('[');
        // access is printed first here, although on the wire it comes after termPrompt.
        buf.append("access = ");
        buf.append(access);
        buf.append(", ");
        buf.append("operatorNumber = ");
        buf.append(operatorNumber);
        buf.append(", ");
        buf.append("apiSlot = ");
        buf.append(apiSlot);
        buf.append(", ");
        buf.append("bitRate = ");
        buf.append(bitRate);
        buf.append(", ");
        buf.append("printDevice = ");
        buf.append(printDevice);
        buf.append(", ");
        buf.append("beepMode = ");
        buf.append(beepMode);
        buf.append(", ");
        buf.append("beepTime = ");
        buf.append(beepTime);
        buf.append(", ");
        buf.append("operChannelNumber = ");
        buf.append(operChannelNumber);
        buf.append(", ");
        buf.append("processID = ");
        buf.append(processID);
        buf.append(", ");
        buf.append("duProcessID = ");
        buf.append(duProcessID);
        buf.append(", ");
        buf.append("idleLoginID = ");
        buf.append(idleLoginID);
        buf.append(", ");
        buf.append("vwConf = ");
        buf.append(vwConf);
        buf.append(", ");
        buf.append("operConferenceNumber = ");
        buf.append(operConferenceNumber);
        buf.append(", ");
        buf.append("scanTime = ");
        buf.append(scanTime);
        buf.append(", ");
        buf.append("accessedChan = ");
        buf.append(accessedChan);
        buf.append(", ");
        buf.append("prevAccessedChan = ");
        buf.append(prevAccessedChan);
        buf.append(", ");
        buf.append("qaChan = ");
        buf.append(qaChan);
        buf.append(", ");
        buf.append("prevQaChan = ");
        buf.append(prevQaChan);
        buf.append(", ");
        buf.append("operScreen = ");
        buf.append(operScreen);
        buf.append(", ");
        buf.append("confGroup = ");
        buf.append(confGroup);
        buf.append(", ");
        buf.append("maxLine = ");
        buf.append(maxLine);
        buf.append(", ");
        buf.append("minLine = ");
        buf.append(minLine);
        buf.append(", ");
        buf.append("chanWinActv = ");
        buf.append(chanWinActv);
        buf.append(", ");
        buf.append("confWinActv = ");
        buf.append(confWinActv);
        buf.append(", ");
        buf.append("chanWinDisp = ");
        buf.append(chanWinDisp);
        buf.append(", ");
        buf.append("confWinDisp = ");
        buf.append(confWinDisp);
        buf.append(", ");
        buf.append("fdconf = ");
        buf.append(fdconf);
        buf.append(", ");
        buf.append("pollConf = ");
        buf.append(pollConf);
        buf.append(", ");
        buf.append("qaConf = ");
        buf.append(qaConf);
        buf.append(", ");
        buf.append("oprAnnChan = ");
        buf.append(oprAnnChan);
        buf.append(", ");
        buf.append("casChan = ");
        buf.append(casChan);
        buf.append(", ");
        buf.append("casConf = ");
        buf.append(casConf);
        buf.append(", ");
        buf.append("operTalkChar = ");
        buf.append(operTalkChar);
        buf.append(", ");
        buf.append("remote = ");
        buf.append(remote);
        buf.append(", ");
        buf.append("termPrompt = ");
        buf.append(termPrompt);
        buf.append(", ");
        buf.append("operActive = ");
        buf.append(operActive);
        buf.append(", ");
        buf.append("updateAll = ");
        buf.append(updateAll);
        buf.append(", ");
        buf.append("showConf = ");
        buf.append(showConf);
        buf.append(", ");
        buf.append("pollMode = ");
        buf.append(pollMode);
        buf.append(", ");
        buf.append("qaMode = ");
        buf.append(qaMode);
        buf.append(", ");
        buf.append("sysMsg = ");
        buf.append(sysMsg);
        buf.append(", ");
        buf.append("beepAcknowledge = ");
        buf.append(beepAcknowledge);
        buf.append(", ");
        buf.append("disableForm = ");
        buf.append(disableForm);
        buf.append(", ");
        buf.append("LANused = ");
        buf.append(LANused);
        buf.append(", ");
        buf.append("casMode = ");
        buf.append(casMode);
        buf.append(", ");
        buf.append("casActive = ");
        buf.append(casActive);
        buf.append(", ");
        // Byte arrays are shown through extractString rather than as raw bytes.
        buf.append("termDevice = ");
        buf.append(extractString(termDevice));
        buf.append(", ");
        buf.append("termType = ");
        buf.append(extractString(termType));
        buf.append(", ");
        buf.append("printFileName = ");
        buf.append(extractString(printFileName));
        buf.append(", ");
        buf.append("signinName = ");
        buf.append(extractString(signinName));
        buf.append(", ");
        buf.append("telNum = ");
        buf.append(extractString(telNum));
        buf.append(", ");
        buf.append("autoscConf = ");
        buf.append(extractString(autoscConf));
        buf.append(", ");
        buf.append("autoscMod = ");
        buf.append(extractString(autoscMod));
        buf.append(']');

        return buf.toString();
    }

    /**
     * The read order must match writeModApi field for field, since nothing on the wire marks where
     * a field begins. version is not consulted, so every protocol version uses this layout.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Raw signed shorts are stored. The getters recover 0..65535 by masking.
        this.operatorNumber = in.readShort();
        this.apiSlot = in.readShort();
        this.bitRate = in.readInt();
        this.printDevice = in.readInt();
        this.beepMode = in.readInt();
        this.beepTime = in.readInt();

        // Turns the server's 0-based channel into the 1-based value held in this object. Wire 0
        // becomes 1 here, and wire -1 becomes 0.
        this.operChannelNumber = in.readInt() + 1; // server assumes channel in range 0 to n - 1
        this.processID = in.readInt();
        this.duProcessID = in.readInt();
        this.idleLoginID = in.readInt();
        this.vwConf = in.readInt();
        this.operConferenceNumber = in.readInt();
        this.scanTime = in.readInt();
        this.accessedChan = in.readInt();
        this.prevAccessedChan = in.readInt();
        this.qaChan = in.readInt();
        this.prevQaChan = in.readInt();
        this.operScreen = in.readInt();
        this.confGroup = in.readInt();
        this.maxLine = in.readInt();
        this.minLine = in.readInt();
        this.chanWinActv = in.readInt();
        this.confWinActv = in.readInt();
        this.chanWinDisp = in.readInt();
        this.confWinDisp = in.readInt();
        this.fdconf = in.readInt();
        this.pollConf = in.readInt();
        this.qaConf = in.readInt();
        this.oprAnnChan = in.readInt();
        this.casChan = in.readInt();
        this.casConf = in.readInt();
        // Fifteen single-byte flags follow the ints, in the same order that writeModApi uses.
        this.operTalkChar = in.readByte();
        this.remote = in.readByte();
        this.termPrompt = in.readByte();
        this.access = in.readByte();
        this.operActive = in.readByte();
        this.updateAll = in.readByte();
        this.showConf = in.readByte();
        this.pollMode = in.readByte();
        this.qaMode = in.readByte();
        this.sysMsg = in.readByte();
        this.beepAcknowledge = in.readByte();
        this.disableForm = in.readByte();
        this.LANused = in.readByte();
        this.casMode = in.readByte();
        this.casActive = in.readByte();
        // Each array is filled to its full declared length, starting with the one reserved byte.
        in.readArray(this.rfu);
        in.readArray(this.termDevice);
        in.readArray(this.termType);
        in.readArray(this.printFileName);
        in.readArray(this.signinName);
        in.readArray(this.telNum);
        in.readArray(this.autoscConf);
        in.readArray(this.autoscMod);
    }

    /**
     * Mirror of readModApi. Reordering or adding a field here without the same change there breaks
     * both directions.
     */
    public void writeModApi(ModApiOutput out, ProtocolVersion version)
            throws IOException {
        out.writeShort(this.operatorNumber);
        out.writeShort(this.apiSlot);
        out.writeInt(this.bitRate);
        out.writeInt(this.printDevice);
        out.writeInt(this.beepMode);
        out.writeInt(this.beepTime);

        // Undoes the +1 from readModApi, so a message that is read and then written sends the same
        // channel value.
        out.writeInt(this.operChannelNumber - 1); // server assumes channel in range 0 to n - 1
        out.writeInt(this.processID);
        out.writeInt(this.duProcessID);
        out.writeInt(this.idleLoginID);
        out.writeInt(this.vwConf);
        out.writeInt(this.operConferenceNumber);
        out.writeInt(this.scanTime);
        out.writeInt(this.accessedChan);
        out.writeInt(this.prevAccessedChan);
        out.writeInt(this.qaChan);
        out.writeInt(this.prevQaChan);
        out.writeInt(this.operScreen);
        out.writeInt(this.confGroup);
        out.writeInt(this.maxLine);
        out.writeInt(this.minLine);
        out.writeInt(this.chanWinActv);
        out.writeInt(this.confWinActv);
        out.writeInt(this.chanWinDisp);
        out.writeInt(this.confWinDisp);
        out.writeInt(this.fdconf);
        out.writeInt(this.pollConf);
        out.writeInt(this.qaConf);
        out.writeInt(this.oprAnnChan);
        out.writeInt(this.casChan);
        out.writeInt(this.casConf);
        out.writeByte(this.operTalkChar);
        out.writeByte(this.remote);
        out.writeByte(this.termPrompt);
        out.writeByte(this.access);
        out.writeByte(this.operActive);
        out.writeByte(this.updateAll);
        out.writeByte(this.showConf);
        out.writeByte(this.pollMode);
        out.writeByte(this.qaMode);
        out.writeByte(this.sysMsg);
        out.writeByte(this.beepAcknowledge);
        out.writeByte(this.disableForm);
        out.writeByte(this.LANused);
        out.writeByte(this.casMode);
        out.writeByte(this.casActive);
        // rfu is sent back exactly as it was read. It is all zero unless readModApi filled it.
        out.writeArray(this.rfu);
        out.writeArray(this.termDevice);
        out.writeArray(this.termType);
        out.writeArray(this.printFileName);
        out.writeArray(this.signinName);
        out.writeArray(this.telNum);
        out.writeArray(this.autoscConf);
        out.writeArray(this.autoscMod);
    }

    /**
     * Gets the apiSlot.
     *
     * @return the apiSlot
     */
    public int getApiSlot() {
        // Masking avoids sign extension. A stored short of -1 is reported as 65535.
        return apiSlot & 0xffff;
    }

    /**
     * Gets the operator number.
     *
     * @return the operator number.
     */
    public int getOperatorNumber() {
        return operatorNumber & 0xffff;
    }

    /**
     * Sets apiSlot.
     *
     * @param slot apiSlot to set
     */
    public void setApiSlot(int slot) {
        // Only the low 16 bits are kept. 65536 becomes 0.
        this.apiSlot = (short) (slot & 0xffff);
    }

    /**
     * Sets the sign-in name.
     *
     * @param name a signin name for later identification (unique?)
     */
    public void setSigninName(String name) {
        // Writes into the fixed 21-byte signinName buffer. That buffer's size does not change.
        injectString(signinName, name);
    }

}
