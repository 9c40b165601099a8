package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

/**
 * Response message 42. It reports the mod-api protocol version and the host's hardware and
 * software version. On the wire that is two API bytes, a 16-bit host value and four host bytes, 8
 * bytes in all.
 */
public class Version extends AbstractResponse {

	// Static fields/initializers
	// --------------------------------------------
	/**
	 * Defines the mod-api type code for this message
	 */
	public static final short MESSAGE = 42;

	// Fields
	// ----------------------------------------------------------------------------------

	/**
	 * Defines the mod-api major version number in the protocol
	 */
	private byte apiMajor;
	/**
	 * Defines the mod-api minor version number in the protocol
	 */
	private byte apiMinor;
	/**
	 * Defines the host hardware type
	 */
	private short host;
	/**
	 * Defines the host hardware product type
	 */
	private byte hostProd;
	/**
	 * Defines the host product software major version
	 */
	private byte hostMajor;
	/**
	 * Defines the host product software minor version
	 */
	private byte hostMinor;
	/**
	 * Defines the host product software revision number
	 */
	private byte hostRev;

	// Constructors
	// -----------------------------------------------------------------------------

	public Version() {
	}

	/**
	 * Creates a version message carrying the given mod-api version
	 */
	public Version(ProtocolVersion version) {
		// Only the API fields are set here; all host fields stay 0. The cast to byte keeps the low
		// 8 bits, so a major version of 300 becomes 44.
		this.apiMajor = (byte) version.getMajor();
		this.apiMinor = (byte) version.getMinor();
	}

	// Methods
	// -------------------------------------------------------------------------------------

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * 
	 * The equals method implements an equivalence relation:
	 * <ul>
	 * <li>It is <i>reflexive</i>: for any reference value <code>x</code>,
	 * <code>x.equals(x)</code> should return <code>true</code>.
	 * <li>It is <i>symmetric</i>: for any reference values <code>x</code> and
	 * <code>y</code>, <code>x.equals(y)</code> should return <code>true</code>
	 * if and only if <code>y.equals(x)</code> returns <code>true</code>.
	 * <li>It is <i>transitive</i>: for any reference values <code>x</code>,
	 * <code>y</code>, and <code>z</code>, if <code>x.equals(y)</code> returns
	 * <code>true</code> and <code>y.equals(z)</code> returns <code>true</code>,
	 * then <code>x.equals(z)</code> should return <code>true</code>.
	 * <li>It is <i>consistent</i>: for any reference values <code>x</code> and
	 * <code>y</code>, multiple invocations of <tt>x.equals(y)</tt> consistently
	 * return <code>true</code> or consistently return <code>false</code>,
	 * provided no information used in <code>equals</code> comparisons on the
	 * objects is modified.
	 * <li>For any reference value <code>x</code>, <code>x.equals(null)</code>
	 * should return <code>false</code>.
	 * </ul>
	 * 
	 * @param o
	 *            the reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj argument;
	 *         <code>false</code> otherwise.
	 * @see #hashCode()
	 * @see java.util.Hashtable
	 */
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		// Comparing classes means a subclass instance is never equal to a Version, even with
		// matching fields.
		if (o == null || (getClass() != o.getClass()))
			return false;
		final Version version = (Version) o;
		if (apiMajor != version.apiMajor)
			return false;
		if (apiMinor != version.apiMinor)
			return false;
		if (host != version.host)
			return false;
		if (hostMajor != version.hostMajor)
			return false;
		if (hostMinor != version.hostMinor)
			return false;
		if (hostProd != version.hostProd)
			return false;
		if (hostRev != version.hostRev)
			return false;
		return true;
	}

	/**
	 * Returns a hash code value for the object. This method is supported for
	 * the benefit of hashtables such as those provided by
	 * <code>java.util.Hashtable</code>.
	 * 
	 * The general contract of <code>hashCode</code> is:
	 * <ul>
	 * <li>Whenever it is invoked on the same object more than once during an
	 * execution of a Java application, the <tt>hashCode</tt> method must
	 * consistently return the same integer, provided no information used in
	 * <tt>equals</tt> comparisons on the object is modified. This integer need
	 * not remain consistent from one execution of an application to another
	 * execution of the same application.
	 * <li>If two objects are equal according to the <tt>equals(Object)</tt>
	 * method, then calling the <code>hashCode</code> method on each of the two
	 * objects must produce the same integer result.
	 * <li>It is <em>not</em> required that if two objects are unequal according
	 * to the {@link Object#equals(Object)}method, then calling the
	 * <tt>hashCode</tt> method on each of the two objects must produce distinct
	 * integer results. However, the programmer should be aware that producing
	 * distinct integer results for unequal objects may improve the performance
	 * of hashtables.
	 * </ul>
	 * 
	 * @return a hash code value for this object.
	 * @see java.lang.Object#equals(java.lang.Object)
	 * @see java.util.Hashtable
	 */
	public int hashCode() {
		int result;
		// The hash uses only the API major and minor numbers. Both are compared in equals, so
		// equal objects hash alike, and messages that differ only in host fields share a hash.
		// Major 3 with minor 1 gives 3 * 31 + 1 = 94.
		result = apiMajor;
		result = 31 * result + apiMinor;
		return result;
	}

	/**
	 * Returns a string representation of the contents the Version object.
	 * 
	 * @return a common representation for debugging
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("Version");
		buf.append('[');
		buf.append("apiMajor = ");
		buf.append(apiMajor);
		buf.append(", ");
		buf.append("apiMinor = ");
		buf.append(apiMinor);
		buf.append(", ");
		buf.append("host = ");
		buf.append(host);
		buf.append(", ");
		buf.append("hostProd = ");
		buf.append(hostProd);
		buf.append(", ");
		buf.append("hostMajor = ");
		buf.append(hostMajor);
		buf.append(", ");
		buf.append("hostMinor = ");
		buf.append(hostMinor);
		buf.append(", ");
		buf.append("hostRev = ");
		buf.append(hostRev);
		buf.append(']');
		return buf.toString();
	}

	public int getModApiType() {
		return MESSAGE;
	}

	public void readModApi(final ModApiInput in, final ProtocolVersion version)
			throws IOException {
		apiMajor = in.readByte();
		apiMinor = in.readByte();
		// The host value sits between the API minor byte and hostProd. writeModApi must keep the
		// same order.
		host = in.readShort();
		hostProd = in.readByte();
		hostMajor = in.readByte();
		hostMinor = in.readByte();
		hostRev = in.readByte();
	}

	public void writeModApi(final ModApiOutput out, final ProtocolVersion version)
			throws IOException {
		// The write order must match readModApi field for field.
		out.writeByte(apiMajor);
		out.writeByte(apiMinor);
		out.writeShort(host);
		out.writeByte(hostProd);
		out.writeByte(hostMajor);
		out.writeByte(hostMinor);
		out.writeByte(hostRev);
	}

	/**
	 * Return the value of the API version
	 */
	public ProtocolVersion getApiVersion() {
		// The bytes are passed as signed values, so wire values 128..255 reach
		// ProtocolVersion.valueOf as negative numbers.
		return ProtocolVersion.valueOf(apiMajor, apiMinor);
	}
}
