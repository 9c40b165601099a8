package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*

Layout:
    UINT16 conference number;
    UINT16 number of dialing entries;
    UINT8  dial list name[9];
    UINT8  user code[17];
    UINT16 annunciator message;
    // bit 0 = set when this is not the initial message
    // bit 1 = set for the final message
    UINT8  flags;
    UINT8  RFU1;
    UINT16 initial channel number;
    UINT8  RFU[64];
    dialing details[11];

 */
public class BlastDialOut extends AbstractCommand {

	public static final short MESSAGE = 262;

    private short conferenceNum = 0;
    private final byte [] dialListName = new byte[9];
    private final byte [] userCode = new byte[17];
    private short annunciatorMsgToPlay = 0;
    /**
     * The no-argument and name-only constructors leave both flags set, meaning a single message
     * that is both first and last.
     */
    private boolean initialMsg = true;
    private boolean finalMsg = true;
    private final byte [] rfu1 = new byte[1];
    private short initialChannelNumber = 0;
    private final byte [] rfu2 = new byte[64];
    private final List<DialingDetails> dialingList = new ArrayList<DialingDetails>();



	public BlastDialOut() {}

	public BlastDialOut(final int conferenceNum, final String userCode, final int annunciatorMsgToPlay,
						final int initialChannelNumber, final String dialListName) {

        this.conferenceNum = (short)(conferenceNum & 0xffff);
        setUserCode(userCode);
        this.annunciatorMsgToPlay = (short)(annunciatorMsgToPlay & 0xffff);
        this.initialChannelNumber = (short)(initialChannelNumber & 0xffff);
        this.initialMsg = true;
        this.finalMsg = true;
        injectString(this.dialListName, dialListName);

    }

	public BlastDialOut(final int conferenceNum, final String userCode, final int annunciatorMsgToPlay,
						final int initialChannelNumber, final boolean initialMsg, final List<DialingDetails> dialingList) {

        this.conferenceNum = (short)(conferenceNum & 0xffff);
        setUserCode(userCode);
        this.annunciatorMsgToPlay = (short)(annunciatorMsgToPlay & 0xffff);
        this.initialChannelNumber = (short)(initialChannelNumber & 0xffff);
        this.initialMsg = initialMsg;
        // The list-taking constructors clear finalMsg. The caller must set it on the last message
        // of a sequence.
        this.finalMsg = false;
        this.dialingList.addAll(dialingList);
    }

	public BlastDialOut(final int conferenceNum, final String userCode, final int annunciatorMsgToPlay,
						final int initialChannelNumber, final boolean initialMsg, final DialingDetails[] dialingArray) {

        this.conferenceNum = (short)(conferenceNum & 0xffff);
        setUserCode(userCode);
        this.annunciatorMsgToPlay = (short)(annunciatorMsgToPlay & 0xffff);
        this.initialChannelNumber = (short)(initialChannelNumber & 0xffff);
        this.initialMsg = initialMsg;
        this.finalMsg = false;
        this.dialingList.addAll(Arrays.asList(dialingArray));
    }

	public BlastDialOut(final int conferenceNum, final String userCode, final int annunciatorMsgToPlay,
						final int initialChannelNumber, final boolean initialMsg, final String dialListName,
						final List<DialingDetails> dialingList) {

        this.conferenceNum = (short)(conferenceNum & 0xffff);
        setUserCode(userCode);
        this.annunciatorMsgToPlay = (short)(annunciatorMsgToPlay & 0xffff);
        this.initialChannelNumber = (short)(initialChannelNumber & 0xffff);
        this.initialMsg = initialMsg;
        this.finalMsg = false;
        injectString(this.dialListName, dialListName);
        this.dialingList.addAll(dialingList);
    }

	public BlastDialOut(final int conferenceNum, final String userCode, final int annunciatorMsgToPlay,
						final int initialChannelNumber, final boolean initialMsg, final String dialListName,
						final DialingDetails[] dialingArray) {

        this.conferenceNum = (short)(conferenceNum & 0xffff);
        setUserCode(userCode);
        this.annunciatorMsgToPlay = (short)(annunciatorMsgToPlay & 0xffff);
        this.initialChannelNumber = (short)(initialChannelNumber & 0xffff);
        this.initialMsg = initialMsg;
        this.finalMsg = false;
        injectString(this.dialListName, dialListName);
        this.dialingList.addAll(Arrays.asList(dialingArray));
    }

    /**
     * @return - the number of the conference
     */
	public int getConferenceNum() {
		// Returns the signed short. For example, conference 40000 comes back as -25536. The other
		// short getters here behave the same way.
		return this.conferenceNum;
	}

    /**
     * @param conferenceNum - the number of the conference
     */
	public void setConferenceNum(final int conferenceNum) {
		this.conferenceNum = (short)(conferenceNum & 0xffff);
	}

    /**
     * @return - the number of entries in the dialing list
     */
	public int getConfereeCount() {
		return this.dialingList.size();
	}

    /**
     * @return - the userCode (PIN) for the conference or "" if no PIN
     */
	public String getUserCode() {
		String tmp = extractString(this.userCode);
        // Sixteen zeros are the on-wire form of "no PIN" and map back to "".
        return (tmp.equals("0000000000000000")) ? "" : tmp;
	}

    /**
     * An empty userCode is sent as sixteen zeros.
     * @param userCode - the userCode (PIN) for the conference
     */
	public void setUserCode(final String userCode) {
		// A null userCode throws NullPointerException here, and so does every constructor that
		// calls this.
		injectString(this.userCode, (userCode.equals("")) ? "0000000000000000" : userCode);
	}

    /**
     * @return the annunciator message to play
     */
	public int getAnnunciatorMsgToPlay() {
		return this.annunciatorMsgToPlay;
	}

    /**
     * @param annunciatorMsgToPlay the master annunciator message index
     */
	public void setAnnunciatorMsgToPlay(final int annunciatorMsgToPlay) {
		this.annunciatorMsgToPlay = (short)(annunciatorMsgToPlay & 0xffff);
	}

	/**
	 * @return the channel number to dial initially
	 */

	public int getInitialChannelNumber() {
		return this.initialChannelNumber;
	}

    /**
     * @param initialChannelNumber the channel number of the initial dial
     */
	public void setInitialChannelNumber(final int initialChannelNumber) {
		this.initialChannelNumber = (short)(initialChannelNumber & 0xffff);
	}

    /**
     * @return whether this is the first set of dialing details
     */
	public boolean isInitialMsg() {
		return this.initialMsg;
	}

    /**
     * @param initialMsg whether this is the first set of dialing details
     */
	public void setInitialMsg(final boolean initialMsg) {
		this.initialMsg = initialMsg;
	}

    /**
     * @return whether this is the last set of dialing details.
     */
	public boolean isFinalMsg() {
		return this.finalMsg;
	}

    /**
     * @param finalMsg whether this is the last set of dialing details
     */
	public void setFinalMsg(final boolean finalMsg) {
		this.finalMsg = finalMsg;
	}

    /**
     * @return the dial list name
     */
	public String getDialListName() {
		return extractString(this.dialListName);
	}

    /**
     * @param dialListName the dial list name
     */
	public void setDialListName(final String dialListName) {
		injectString(this.dialListName, dialListName);
	}

    /**
     * @return an array of the additional participants to dial.
     */
	public DialingDetails[] getDialingList() {
		// Returns a new array, but the DialingDetails objects in it are the ones held by this
		// command.
		return this.dialingList.toArray(new DialingDetails[this.dialingList.size()]);
	}

    /**
     * @param dialingList the participants to add the command
     */
	public void addToDialingList(final List<DialingDetails> dialingList) {
		this.dialingList.addAll(dialingList);
	}

    /**
     * @param dialingArray the participants to add the command
     */
	public void addToDialingList(final DialingDetails[] dialingArray) {
		this.dialingList.addAll(Arrays.asList(dialingArray));
	}

	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof BlastDialOut)) {
			return false;
		}

		final BlastDialOut obj = (BlastDialOut) o;

		// finalMsg is not compared, so two messages that differ only in being last are equal.
		return ((this.conferenceNum == obj.conferenceNum) &&
				(Arrays.equals(this.dialListName, obj.dialListName)) &&
				(Arrays.equals(this.userCode, obj.userCode)) &&
                (this.annunciatorMsgToPlay == obj.annunciatorMsgToPlay) &&
				(this.initialChannelNumber == obj.initialChannelNumber) &&
                (this.initialMsg == obj.initialMsg) &&
				(this.dialingList.equals(obj.dialingList)));
	}

	public int hashCode() {
		// All instances share one hash. This is consistent with equals but puts every instance in
		// the same hash bucket.
		return this.getClass().hashCode();
	}

	public String toString() {
		final StringBuilder tmp = new StringBuilder()
			.append("<BlastDialOut (").append(this.conferenceNum).append(") ")
            .append("[Msg to play:").append(this.annunciatorMsgToPlay).append("] ")
			.append("[InitialChannel:").append(this.initialChannelNumber).append("] ")
			.append("[dialList:").append(extractString(this.dialListName)).append("] ")
            .append("[additionalDials(").append(dialingList.size()).append("): ");

        for (DialingDetails dd : dialingList) {
            tmp.append(dd.toString()).append(" ");
        }

        tmp.append("]> [Modapi message - ").append(MESSAGE).append("]");

		return tmp.toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(final ModApiInput in, final ProtocolVersion version)
		throws IOException {
        this.conferenceNum = in.readShort();
        // Only the first confereeCount entries are kept. The rest of the 11 fixed slots are still
        // read.
        short confereeCount = in.readShort();
        in.readArray(dialListName);
        in.readArray(userCode);
        this.annunciatorMsgToPlay = in.readShort();
        byte flags = in.readByte();
        // Bit 0 has an inverted sense: it is clear for the initial message. Bit 1 is set for the
        // final one.
        this.initialMsg = (flags & 0x1) == 0;
        this.finalMsg = (flags & 0x2) != 0;
        in.readArray(rfu1);
        this.initialChannelNumber = in.readShort();
        in.readArray(rfu2);

        int i;

        for (i = 0; i < confereeCount; i++) {
            DialingDetails newDialingDetails = new DialingDetails();
            newDialingDetails.readModApi(in, version);
            dialingList.add(newDialingDetails);
        }

        DialingDetails discardDetails = new DialingDetails();
        // For example, a count of 4 reads 7 further slots into one scratch object and discards
        // them.
        for (; i < 11; i++) {
            discardDetails.readModApi(in, version);
        }
	}

	public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
		throws IOException {
		int numEntries = this.dialingList.size();
		byte flags = 0;
		// For example, a lone message (initial and final) gives 0x2, and a middle message of a
		// sequence gives 0x1.
		if (!initialMsg) flags |= 0x1;
		if (finalMsg) flags |= 0x2;

        out.writeShort(this.conferenceNum);
		out.writeShort((short)numEntries);
		out.writeArray(dialListName);
		out.writeArray(userCode);
		out.writeShort(this.annunciatorMsgToPlay);
        out.writeByte(flags);
        out.writeArray(rfu1);
        out.writeShort(this.initialChannelNumber);
        out.writeArray(rfu2);

        //Send out the list that we have
		for (DialingDetails dd : dialingList) {
            dd.writeModApi(out, version);
        }

		// Blank entries fill the list out to 11 slots. For example, 4 entries give 7 empty
		// DialingDetails.
		final DialingDetails emptyDD = new DialingDetails();
		//Pad the output packet to have a list of 11 entries
        for (; numEntries < 11; numEntries++) {
            emptyDD.writeModApi(out, version);
        }
	}
}
