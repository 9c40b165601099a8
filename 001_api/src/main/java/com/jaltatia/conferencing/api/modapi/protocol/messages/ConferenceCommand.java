/*
 * Holds a conference command: a command id, a range flag and a list of 16-bit numbers, carried on
 * the wire as id, flag, count and then the numbers. The constructor and setNumbers take ints and
 * keep only their low 16 bits, and getNumbers masks them back to 0..65535. An empty list still
 * takes a count and one padding short on the wire, so reading and writing each handle at least two
 * shorts after the flag.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * A command to perform a conference command
 */
@SuppressWarnings({"unused"})
public class ConferenceCommand extends AbstractCommand {
    public static final short MESSAGE = (short) 0x00ea;

    public static final int OPAPI_CONFERENCE_CMD_CLEARALL = 1;

    private short commandId;
    private boolean range = false;
    // Starts as one zero entry, so a default instance writes a count of 1. Calling setNumbers with
    // no arguments makes the list empty instead.
    private short[] numbers = new short[1];

    public ConferenceCommand() {
    }

    public ConferenceCommand(int commandId, int... numbers) {
        this.commandId = (short) commandId;
        setNumbers(numbers);
    }

    public void setNumbers(int... numbers) {
        this.numbers = new short[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // For example, 40000 is stored as -25536, and getNumbers returns 40000 again.
            this.numbers[i] = (short) numbers[i];
        }
    }

    public int[] getNumbers() {
        int[] numbers = new int[this.numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = this.numbers[i] & 0xffff;
        }
        return numbers;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConferenceCommand that = (ConferenceCommand) o;

        if (commandId != that.commandId)
            return false;
        if (range != that.range)
            return false;
        if (!Arrays.equals(numbers, that.numbers))
            return false;

        return true;
    }

    public int hashCode() {
        int result = commandId;
        result = 31 * result + (range ? 1 : 0);
        result = 31 * result + Arrays.hashCode(numbers);
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("ConferenceCommand");
        buf.append('[');

        buf.append("commandId = ");
        buf.append(commandId);
        buf.append(", ");

        buf.append("range = ");
        buf.append(range);
        buf.append(", ");

        buf.append("numbers = {");
        // Prints the stored signed values, each followed by a separator, so {40000} shows as
        // {-25536, }.
        for (short number : numbers) {
            buf.append(number);
            buf.append(", ");
        }
        buf.append("}");

        buf.append("]");
        return buf.toString();
    }

    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        commandId = in.readShort();
        // Any nonzero short counts as a range.
        range = in.readShort() != 0;
        // Masking lets a count above 32767 be read as a positive array size.
        int length = in.readShort() & 0xffff;
        numbers = new short[length];
        // An empty list is still followed by one padding short
        if (length >= 1)
            in.readArray(numbers);
        else
            in.readShort();
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(commandId);
        out.writeShort(range ? 1 : 0);
        // The count goes out before the array so that the reader can size its array before reading
        // the numbers.
        if (numbers.length >= 1) {
            out.writeShort(numbers.length);
            out.writeArray(numbers);
        } else {
            out.writeShort(0);
            out.writeShort(0);
        }
    }

    public int getCommandId() {
        return commandId & 0xffff;
    }

    public void setCommandId(int commandId) {
        this.commandId = (short) commandId;
    }
}
