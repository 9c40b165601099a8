package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Layout:
 *
 * UINT16   number of messages in the list
 * UINT8    RFU[14]
 * 12 message slots of 80 bytes each:
 *     UINT16   message number
 *     UINT8    message text[71]
 *     UINT8    RFU[7]
 */
public class AnnunciatorMessageList extends
		AbstractCommand {
	public static final short MESSAGE = 222;

	private final byte [] rfu = new byte[14];

    /**
     * The list holds at most 12 entries, one per message slot on the wire.
     */
    private final List<AnnunciatorMessage> msgList =
        new ArrayList<AnnunciatorMessage>();

	public AnnunciatorMessageList() {
	}

	/* ---------------------  Generic Command Methods ----------------------- */

	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}

        if (!(obj instanceof AnnunciatorMessageList)) {
			return false;
		}

		AnnunciatorMessageList o = (AnnunciatorMessageList) obj;

		return (this.msgList.equals(o.msgList));
	}

	public int hashCode() {
		// Multiplying by the size keeps the hash consistent with equals, because equal lists have
		// equal sizes.
		return this.msgList.hashCode() * this.msgList.size();
	}

	public String toString() {
		StringBuilder tmp = new StringBuilder()
			.append("<AnnunciatorMessageList (").append(this.msgList.size())
		    .append(")> - ")
			.append("[Modapi message - ").append(MESSAGE).append("]");

		for (AnnunciatorMessage msg : this.msgList) {
			tmp.append("\n").append(msg.toString());
		}

		return tmp.toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	/* ---------------------  ModApi Command Methods ---------------------- */


	public void readModApi(final ModApiInput in, final ProtocolVersion version)
		throws IOException {
		short numberOfMessages = in.readShort();
        // Counts above 12 are capped, so no more than the 12 fixed slots are ever parsed.
        numberOfMessages = (numberOfMessages < 12) ? numberOfMessages : 12;
        in.readArray(rfu);

        // Messages are appended to whatever the list already holds.
        for (int i = 0; i < numberOfMessages; i++) {
            AnnunciatorMessage msg = new AnnunciatorMessage();
            msg.readModApi(in);
            msgList.add(msg);
        }

        // skip the unused message slots
        in.readArray(new byte[(12 - numberOfMessages) * AnnunciatorMessage.MSG_LENGTH]);
	}

	public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
		throws IOException {
		short numberOfMessages = (short)(this.msgList.size());
		out.writeShort(numberOfMessages);
        out.writeArray(rfu);

        for (AnnunciatorMessage msg : msgList) {
            msg.writeModApi(out, version);
        }

        // Zero-filled slots make up the fixed 12. For example, 5 messages give 7 * 80 = 560 zero
        // bytes.
        out.writeArray(new byte[(12 - numberOfMessages) * AnnunciatorMessage.MSG_LENGTH]);
	}

	/**
	 * @return the number of messages loaded into the message list
	 */
	public int getNumberOfMessages() {
		return this.msgList.size();
	}

	/**
	 * @return the message at the specified array element.
	 */
	public String getMessageAtElement(final int elementNumber) {
        // The index is the position in the list (insertion order), not the message number. Out of
        // range throws IndexOutOfBoundsException.
        return msgList.get(elementNumber).getMessage();
	}

	/**
	 * @return the message number of the message at the specified array element.
	 */
	public int getNumberOfMessage(final int elementNumber) {
        return msgList.get(elementNumber).getMessageNumber();
	}

	/**
	 * Set the message text associated with the specified message number. If the message
	 * number is not already in the list, a new message is added - otherwise the
	 * existing is updated.
	 */
	public void setMessage(final int messageNumber, final String messageText) {
		// see if we have alread got a message with the same number
        for (AnnunciatorMessage msg : msgList) {
            if (msg.getMessageNumber() == messageNumber) {
                msg.setMessage(messageText);
                return;
            }
        }

        // When 12 messages are already held, a new message number is dropped without notice.
        if (msgList.size() < 12) {
            msgList.add(new AnnunciatorMessage(messageNumber, messageText));
        }
	}

	//  The master list of messages numbered for display by ports
	private class AnnunciatorMessage {

        private static final int RFU_SIZE     =  7;
        /**
         * 2 + 71 + 7 = 80 bytes per slot. The skip and padding sizes above depend on this.
         */
        public  static final int MSG_LENGTH  = 71 + 2 +	RFU_SIZE;  //  80 bytes message

        private short	messageNumber = 0;
        private final byte message	   [] = new byte[71];
        private final byte rfu	   [] = new byte[RFU_SIZE];

        public AnnunciatorMessage() {
        }

        public AnnunciatorMessage(final int messageNumber, final String messageText) {
            this.messageNumber = (short)messageNumber;
           injectString(this.message, messageText);
        }

        public int getMessageNumber() {
            return this.messageNumber;
        }

        public void setMessage(final String message) {
            injectString(this.message, message);
        }

        public String getMessage() {
            return extractString(this.message);
        }

        public void readModApi(final ModApiInput in)
            throws IOException {
            this.messageNumber = in.readShort();
            in.readArray(message);
            in.readArray(rfu);
        }

        public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
            throws IOException {
            out.writeShort(messageNumber);
            out.writeArray(message);
            out.writeArray(rfu);
        }

        public String toString() {
            return new StringBuilder()
                .append("<AnnunciatorMessage (").append(this.messageNumber).append(") - ")
                .append(this.getMessage()).append(">")
                .toString();
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof AnnunciatorMessage)) {
                return false;
            }

            AnnunciatorMessage o = (AnnunciatorMessage) obj;

            // Compares the number and the raw 71 text bytes. The reserved bytes are ignored.
            return ((messageNumber == o.messageNumber) && (Arrays.equals(message, o.message)));
        }

        public int hashCode() {
            return (31 * messageNumber) + Arrays.hashCode(message);
        }
    }

}
