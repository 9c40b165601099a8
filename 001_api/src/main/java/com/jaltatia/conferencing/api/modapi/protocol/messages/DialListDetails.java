package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class: DialListDetails
 * <p/>
 * Description: This message is used to change an existing Dial List or input a new one. Commands to abort or complete
 * a dial list dialing are also included via the username and userCode field. ModAPI commands that effect existing Dial
 * Lists require the username and userCode to match those of the original dial list definition.
 */
public class DialListDetails extends AbstractCommand {

    /** Message ID */
    public static final short MESSAGE = 0xE2;

    // Begin Data Fields
    private final byte[] dlName = new byte[9];        // offset  2, size 9
    /**
     * The user code is 17 bytes, and setUserCode documents at most 16 characters. An empty code is
     * stored as sixteen '0' characters, and getUserCode maps that back to an empty string.
     */
    private final byte[] userCode = new byte[17];     // offset 11, size 17
    // offset 28, size 1
    private boolean initialMsg = true;              // Indicates whether the message represents an initial or updated dialList
    // offset 29, size 3;
    private final byte[] rfu = new byte[3];
    // offset 32, size 11 * structsize
    private final List<DialingDetails> dialingList = new ArrayList<>();    // Array of dial list details.

    /**
     * Constructor. No arg for {@link com.jaltatia.conferencing.api.modapi.protocol.messages.io.MessageIO}class.
     */
    public DialListDetails() {
    }

    /**
     * Conveniance constructor for a Collection of Dialing entries
     *
     * @param dlName
     * @param userCode
     * @param dialingList a Collection of dialing entries. Note: a maximum of 11 entries only will be max be added,
     *                    further entires will be ignored.
     * @param initialMsg
     */
    public DialListDetails(String dlName, String userCode, List<DialingDetails> dialingList, boolean initialMsg) {
        setDlName(dlName);
        setUserCode(userCode);
        setInitialMsg(initialMsg);
        // Only the first 11 entries are kept. Any entries beyond that are dropped without an
        // error.
        addToDialingList(dialingList);
    }

    /**
     * Conveniance constructor for an Array of Dialing entries
     *
     * @param dlName
     * @param userCode
     * @param dialingList an Array of dialing entries. Note: a maximum of 11 entries only will be max be added,
     *                    further entires will be ignored.
     * @param initialMsg
     */
    public DialListDetails(String dlName, String userCode, DialingDetails[] dialingList, boolean initialMsg) {
        setDlName(dlName);
        setUserCode(userCode);
        setInitialMsg(initialMsg);
        addToDialingList(dialingList);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DialListDetails)) {
            return false;
        }

        DialListDetails obj = (DialListDetails) o;

        // All user-visible fields are compared. The reserved rfu bytes are not compared.
        return (Arrays.equals(dlName, obj.dlName) &&
                Arrays.equals(userCode, obj.userCode) &&
                (initialMsg == obj.initialMsg) && dialingList.equals(obj.dialingList));
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The hash uses only dlName. equals also compares dlName, so equal objects get equal
        // hashes.
        return Arrays.hashCode(dlName);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder tmp1 = new StringBuilder();
        for (DialingDetails dd : dialingList) {
            tmp1.append(dd.toString());
        }

        return MessageFormat.format("<DialListDetails ({0}) " +
                        "[userCode:{1}] " +
                        "[initialMessage:{2}] " +
                        "[DialList ({3}):{4}]> - [Modapi message - {5}]",
                extractString(dlName),
                extractString(userCode),
                initialMsg,
                dialingList.size(),
                tmp1.toString(),
                MESSAGE);
    }

    /** {@inheritDoc} */
    @Override
    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Decode the ModApi struct fields from the passed {@link com.jaltatia.conferencing.api.modapi.protocol.ModApiInput}.
     *
     * @param in InputStream to read the ModApi fields from
     *
     * @throws java.io.IOException if errors occur during read
     */
    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        int    dialCount;
        DialingDetails discardDetails;

        // The entry count comes first on the wire, before the name and the user code.
        dialCount = in.readShort();
        in.readArray(dlName);
        in.readArray(userCode);
        // This flag is inverted on the wire: 0 means an initial list and 1 means an update. Any
        // byte other than 1 reads as initial.
        initialMsg = (in.readByte() != 1);
        in.readArray(rfu);

        int i = 0;
        // If the count is above 11, all the counted entries are read and the padding loop below
        // does nothing.
        while (i < dialCount) {
            DialingDetails newDialingDetails = new DialingDetails();
            newDialingDetails.readModApi(in, version);
            dialingList.add(newDialingDetails);
            i++;
        }

        // The remaining unused slots up to the fixed size of 11 are read and discarded
        discardDetails = new DialingDetails();
        // One scratch entry is reused because only the stream position matters here.
        while (i < 11) {
            discardDetails.readModApi(in, version);
            i++;
        }
    }

    /**
     * Encode the ModApi struct fields to the passed {@link com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput}.
     *
     * @param out OutputStream to write the encoded struct to
     *
     * @throws java.io.IOException indicates an error during write operation
     */
    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        DialingDetails emptyDD = new DialingDetails();
        int numEntries = dialingList.size();
        // The real count is written, not 11, so the reader knows how many slots hold data.
        out.writeShort((short) numEntries);
        out.writeArray(dlName);
        out.writeArray(userCode);
        out.writeByte(initialMsg ? 0 : 1);
        out.writeArray(rfu);
        for (DialingDetails dd : dialingList) {
            dd.writeModApi(out, version);
        }
        // Blank entries fill the block up to 11 slots, so the message length stays fixed. The
        // reader skips these slots by the same rule.
        while (numEntries < 11) {
            emptyDD.writeModApi(out, version);
            numEntries++;
        }
    }

    /**
     * Return the dialingList.
     *
     * @return the dialingList. Wrapper for the internally used List.
     */
    public DialingDetails[] getDialingList() {
        // This returns a new array, so resizing or replacing its elements does not change this
        // message. The entry objects themselves are shared.
        return dialingList.toArray(new DialingDetails[dialingList.size()]);
    }

    /**
     * Adds a list of Dialing details entries to a DialList. Only one dialing entry is required per list, however each
     * dialing details must have a port number specified. Each dialing entry must contain a unique port number. There is
     * a limit of 11 entries per Dial List. Entries in excess of 11 entries in any one list will be ignored.
     *
     * @param dialingArray an DialingDetails to be added to the DialList
     */
    public void addToDialingList(DialingDetails[] dialingArray) {
        int currentSize = dialingList.size();
        // Only as many entries as fit under the limit of 11 are taken. For example, with 9 present
        // and 5 offered, the first 2 are added.
        if (dialingArray.length + currentSize > 11) {
            for (int i = 0; i + currentSize < 11; i++) {
                dialingList.add(dialingArray[i]);
            }
        } else {
            dialingList.addAll(Arrays.asList(dialingArray));
        }
    }

    public void addToDialingList(List<DialingDetails> dialingList) {
        int currentSize = this.dialingList.size();

        // With 4 present and 10 offered, subList(0, 7) adds the first 7 entries.
        if (dialingList.size() + currentSize > 11) {
            this.dialingList.addAll(dialingList.subList(0, 11 - currentSize));
        } else {
            this.dialingList.addAll(dialingList);
        }
    }

    /**
     * Adds a single Dialing details entry to a DialList. Only one dialing entry is required per list, however each
     * dialing details must have a port number specified. Each dialing entry must contain a unique port number. There is
     * a limit of 11 entries per Dial List. Entries in excess of 11 entries in any one list will be ignored.
     *
     * @param dialingEntry an DialingDetails to be added to the DialList
     */
    public void addToDialingList(DialingDetails dialingEntry) {
        // When the list already holds 11 entries, the new entry is ignored.
        if (dialingList.size() < 11) {
            dialingList.add(dialingEntry);
        }
    }

    /**
     * Return the dlName.
     *
     * @return the dlName
     */
    public String getDlName() {
        return extractString(dlName);
    }

    /**
     * Sets the dialList name
     *
     * @param dlName the dial list name. A manually set dlName must be unique.
     */
    public void setDlName(String dlName) {
        injectString(this.dlName, dlName);
    }

    /**
     * Return the UserCode. If left unspecified, UserCode may be an empty string.
     *
     * @return the UserCode.
     */
    public String getUserCode() {
        String tmp = extractString(userCode);
        // Sixteen '0' characters are how an empty code is stored, so they are reported as "".
        return tmp.equals("0000000000000000") ? "" : tmp;
    }

    /**
     * Sets the UserCode. Unique Identifier from the user administering the dial list. This is not a check against the
     * Username used in the ModAPI login sequence. This username and UserCode will need to be used for any additional
     * commands to be sent to the DialList. The maximum length is 16 characters.
     *
     * @param userCode the unique identifier for the DialList. Will be used for any additional commands being sent to the
     *                 DialList
     */
    public void setUserCode(String userCode) {
        // An empty code is replaced by sixteen '0' characters before it is stored. A null code
        // throws NullPointerException here.
        injectString(this.userCode, userCode.equals("") ? "0000000000000000" : userCode);
    }

    /**
     * Sets whether the message represents an initial or updated dialList.
     *
     * @param initialMsg {@code true} message is an inital dilist, {@code false} message is an update
     */
    public void setInitialMsg(boolean initialMsg) {
        this.initialMsg = initialMsg;
    }

    /**
     * Returns whether the message represents an initial or updated dialList. This method returns {@code true} on a
     * newly instantiated object as by default the message initialMsg field is set to {@code true}.
     *
     * @return {@code true} message is an inital dilist, {@code false} message is an update
     */
    public boolean isInitialMsg() {
        return initialMsg;
    }
}
