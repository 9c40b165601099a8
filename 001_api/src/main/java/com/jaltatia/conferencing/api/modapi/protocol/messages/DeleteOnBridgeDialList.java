/*
 * Carries the operator request, code 218, that deletes a named on-bridge dial list. The name is
 * kept in a 9-byte array that the string accessors convert through injectString and extractString.
 * readModApi and writeModApi move the name and the 7 reserved bytes in the same order.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import static com.jaltatia.conferencing.api.modapi.protocol.messages.Constants.MODAPI_MAX_SIGNIN;
import static com.jaltatia.conferencing.api.modapi.protocol.messages.Constants.OPAPI_MSG_DLIST_DELETE;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * Fixed length modapi structure sent to delete an on bridge dial list: the dial
 * list name (MODAPI_MAX_SIGNIN + 1 bytes) followed by 7 bytes kept for alignment.
 */
public class DeleteOnBridgeDialList extends AbstractCommand {

	public static final short MESSAGE = OPAPI_MSG_DLIST_DELETE;

	/**
	 * Sized MODAPI_MAX_SIGNIN + 1 = 9. The array is final, so the constructor and setter rewrite
	 * its contents rather than replacing it.
	 */
	private final byte[] diallistName = new byte[MODAPI_MAX_SIGNIN + 1];
	/**
	 * Reserved bytes that no constructor or setter fills. readModApi reads into them and
	 * writeModApi writes them out as they stand.
	 */
	private final byte[] rfu = new byte[7];

	public DeleteOnBridgeDialList() {
	}

	public DeleteOnBridgeDialList(String diallistName) {
		injectString(this.diallistName, diallistName);
	}

	public String getDiallistName() {
		return extractString(diallistName);
	}

	public void setDiallistName(String diallistName) {
		injectString(this.diallistName, diallistName);
	}

	/**
	 * Equality and hashCode use only the name bytes, so two instances whose reserved bytes differ
	 * still compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		}
		if(o instanceof DeleteOnBridgeDialList) {
			DeleteOnBridgeDialList obj = (DeleteOnBridgeDialList) o;
			return Arrays.equals(this.diallistName, obj.diallistName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.diallistName);
	}

	@Override
	public String toString() {
		return new StringBuilder("<DeleteOnBridgeDialList [diallistName:").append(extractString(diallistName)).append("]> [Modapi message - ").append(MESSAGE) //$NON-NLS-1$ //$NON-NLS-2$
				.append("]").toString(); //$NON-NLS-1$
	}

	@Override
	public int getModApiType() {
		return MESSAGE;
	}

	/**
	 * Reads the name before the reserved bytes, the same order writeModApi uses; the version
	 * argument is not consulted.
	 */
	@Override
	public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
		in.readArray(diallistName);
		in.readArray(rfu);
	}

	@Override
	public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
		out.writeArray(diallistName);
		out.writeArray(rfu);
	}

}
