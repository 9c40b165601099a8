package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.Arrays;

/**
 * Login to MOD API.
 *
 * <p>
 * <b>Discussion:</b><br/>
 * The client specifies ports and options for UDP and/or TCP status reports,
 * a notification interval and an operator number.
 * <br>
 *
 * <table border="1">
 * <tr><th>Type</th></tr>
 * <tr><td>28</td></tr>
 * </table>
 */
public class Login extends AbstractCommand {

    /**
     * Login message type.
     */
    public final static short MESSAGE = 28;

    // Message member
    private String username = "";
    /**
     * Starts empty, never null. The setter rejects null, so equals and hashCode can use the array
     * directly.
     */
    private char[] password = new char[0];
    private short udpStatusPort = 0;
    private short udpStatusOpts = 0;
    private short tcpStatusPort = 0;
    private short tcpStatusOpts = 0;
    private short notifyInterval = 0;
    /**
     * 33 bytes on the wire. Only readModApi fills it in this class, so a message built locally
     * sends zeros.
     */
    private byte[] ipAddress = new byte[33];
    /**
     * Byte flag set to 1 for true and 0 for false. Any nonzero value read from the wire counts as
     * true.
     */
    private byte allowDuplicateLogins = 0;
    private short operNum = 0;
    private byte[] rfu2 = new byte[20];


    // Constructors

    /**
     * Constructs a Login message with no fields set.
     * You should use getters and setters to complete the construction.
     *
     * @see #Login(String, char[], int, int, int, int, int, int, boolean)
     */
    public Login(){
    }


    /**
     * Equivalent to Login(String, char[], int, int, int, int, int, int, boolean)
     * with <b>allowDuplicateLogins</b> set to false
     */
    public Login(String username, char[] password, int tcpStatusPort, int tcpStatusOpts,
                 int udpStatusPort, int udpStatusOpts, int notifyInterval, int operNum) {

        // Parameters come TCP first, then UDP, while the wire order is UDP first, then TCP.
        this(username, password, tcpStatusPort, tcpStatusOpts, udpStatusPort, udpStatusOpts,
                notifyInterval, operNum, false);
    }

    /**
     * Create a new Login message and injects the data from all the parameters.
     *
     * @param username            the username to log in with.
     * @param password            the password used to log in.
     * @param tcpStatusPort       port where the TCP status messages will be sent by MOD.
     * @param tcpStatusOpts       options to filter the TCP status messages.
     * @param udpStatusPort       port where the UDP status messages will be sent by MOD.
     * @param udpStatusOpts       options to filter the UDP status messages.
     * @param notifyInterval      period of time between two notifications in seconds.
     * @param operNum             operator Number.
     * @param allowDuplicateLogins whether user allows duplicate logins.
     *
     * @see #setAllowDuplicateLogins(boolean)
     * @see #setOperNum(int)
     * @see #setPassword(char[])
     * @see #setTcpStatusOpts(int)
     * @see #setTcpStatusPort(int)
     * @see #setUdpStatusOpts(int)
     * @see #setUdpStatusPort(int)
     * @see #setUsername(String)
     * @see #setNotifyInterval(int)
     */
    public Login(String username, char[] password, int tcpStatusPort, int tcpStatusOpts,
                 int udpStatusPort, int udpStatusOpts, int notifyInterval, int operNum, boolean allowDuplicateLogins) {

        // Not null-checked. equals and hashCode dereference username, so it must not be null when
        // they run.
        this.username = username;

        // Checked before cloning, so a null fails here with a message rather than at clone().
        if (password == null) {
            throw new NullPointerException("non-nullable parameter");
        }

        // Copied so the caller can clear its own array afterwards without changing this message.
        this.password = password.clone();

        // The casts keep the low 16 bits. Port 50000 is stored as -15536, and the getter returns
        // 50000 again.
        this.udpStatusPort = (short) udpStatusPort;
        this.udpStatusOpts = (short) udpStatusOpts;
        this.tcpStatusPort = (short) tcpStatusPort;
        this.tcpStatusOpts = (short) tcpStatusOpts;

        this.notifyInterval = (short) notifyInterval;

        this.operNum = (short) operNum;
        this.allowDuplicateLogins = allowDuplicateLogins ? (byte) 1 : 0;
    }

    // Methods
    /**
     * Get the password.
     *
     * @return a clone of the password value as a char array.
     * @see #setPassword(char[])
     */
    public char[] getPassword() {
        // Returns a copy, so clearing the returned array does not affect the stored password.
        return password.clone();
    }

    /**
     * Set the password.
     * <br>
     * The array is copied.
     * <br>
     * This method does not accept null parameters. In order to clear
     * this value please set it to an empty char array.
     *
     * @param password The password used to log in.
     * @see #getPassword()
     */
    public void setPassword(char[] password) {
        if (password == null) {
            throw new NullPointerException("non-nullable parameter");
        }
        this.password = password.clone();
    }

    /**
     * Get the user name used to log in.
     * 
     * <p><b>Returns a reference</b> to the text String field.</p>
     * 
     * @return the user name used to log in
     * @see #setUsername(String)
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the user name used to log in.
     *
     * @param username the user name used to log in.
     * @see #getUsername()
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Get allowed duplicate login users.
     *
     * @return true if duplicate login users are allowed, false otherwise.
     * @see #setAllowDuplicateLogins(boolean)
     */
    public boolean isAllowDuplicateLogins() {
        return allowDuplicateLogins != 0;
    }

    /**
     * Set allowed duplicate login users.
     *
     * @param allowDuplicateLogins set to true only if duplicate login users are allowed.
     * @see #isAllowDuplicateLogins()
     */
    public void setAllowDuplicateLogins(boolean allowDuplicateLogins) {
        this.allowDuplicateLogins = allowDuplicateLogins ? (byte) 1 : 0;
    }

    // overridden Object methods
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Login login = (Login) o;

        if (notifyInterval != login.notifyInterval) return false;
        if (operNum != login.operNum) return false;
        if (tcpStatusOpts != login.tcpStatusOpts) return false;
        if (tcpStatusPort != login.tcpStatusPort) return false;
        if (udpStatusOpts != login.udpStatusOpts) return false;
        if (udpStatusPort != login.udpStatusPort) return false;
        // Compared here but not hashed. The contract still holds, because equal messages still
        // hash alike.
        if (allowDuplicateLogins != login.allowDuplicateLogins) return false;
        if (!Arrays.equals(ipAddress, login.ipAddress)) return false;
        if (!Arrays.equals(password, login.password)) return false;
        if (!username.equals(login.username)) return false;

        return true;
    }

    public int hashCode() {
        // Throws NullPointerException if username is null.
        int result = username.hashCode();
        result = 31 * result + Arrays.hashCode(password);
        result = 31 * result + (int) udpStatusPort;
        result = 31 * result + (int) udpStatusOpts;
        result = 31 * result + (int) tcpStatusPort;
        result = 31 * result + (int) tcpStatusOpts;
        result = 31 * result + (int) notifyInterval;
        result = 31 * result + Arrays.hashCode(ipAddress);
        result = 31 * result + (int) operNum;
        return result;
    }

    public int getModApiType() {
        return MESSAGE;
    }

    /**
     * Wire order is a 9-byte user name, a 9-char password, UDP port and options, TCP port and
     * options, notify interval, the 33-byte address, the duplicate flag byte, the operator number,
     * then 20 reserved bytes.
     */
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        username = in.readFixedStringZ(0x9);
        // Read as chars, so the password never becomes a String in this class.
        password = in.readFixedStringZChar(0x9);
        udpStatusPort = in.readShort();
        udpStatusOpts = in.readShort();
        tcpStatusPort = in.readShort();
        tcpStatusOpts = in.readShort();
        notifyInterval = in.readShort();
        in.readArray(ipAddress);
        allowDuplicateLogins = in.readByte();
        operNum = in.readShort();
        in.readArray(rfu2);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        // The order must stay identical to readModApi.
        out.writeFixedStringZ(0x9, username);
        out.writeFixedStringZChar(0x9, password);
        out.writeShort(udpStatusPort);
        out.writeShort(udpStatusOpts);
        out.writeShort(tcpStatusPort);
        out.writeShort(tcpStatusOpts);
        out.writeShort(notifyInterval);
        out.writeArray(ipAddress);
        out.writeByte(allowDuplicateLogins);
        out.writeShort(operNum);
        out.writeArray(rfu2);
    }

    /**
     * Return the number N of seconds between two notification signals.
     *
     * @return the number N of seconds between two notification signals, as an unsigned value.
     * @see #setNotifyInterval(int)
     */
    public int getNotifyInterval() {
        // Masking gives 0..65535.
        return notifyInterval & 0xFFFF;
    }

    /**
     * Get the operator number.
     *
     * @return the operator number.
     * @see #setOperNum(int)
     */
    public int getOperNum() {
        return operNum & 0xFFFF;
    }

    /**
     * Get the filter used to filter TCP status messages sent by MOD.
     *
     * @return the filter used to filter TCP status messages sent by MOD.
     * @see #setTcpStatusOpts(int)
     */
    public int getTcpStatusOpts() {
        return tcpStatusOpts & 0xFFFF;
    }

    /**
     * The port where tcp status messages will be delivered to by MOD.
     * 
     * @return port where tcp status messages will be delivered.
     * @see #setTcpStatusPort(int)
     */
    public int getTcpStatusPort() {
        return tcpStatusPort & 0xFFFF;
    }

    /**
     * Get the filter used to filter UDP status messages sent by MOD.
     *
     * @return the filter used to filter UDP status messages sent by MOD.
     * @see #setUdpStatusOpts(int)
     */
    public int getUdpStatusOpts() {
        return udpStatusOpts & 0xFFFF;
    }

    /**
     * Get the port where UDP status messages will be delivered to by MOD.
     *
     * @return the port where UDP status messages will be delivered to by MOD.
     * @see #setUdpStatusPort(int)
     */
    public int getUdpStatusPort() {
        return udpStatusPort & 0xFFFF;
    }

    /**
     * Set the number seconds between two notification signals.
     *
     * @param notifyInterval number N of seconds between two notification signals.
     * @see #getNotifyInterval() 
     */
    public void setNotifyInterval(int notifyInterval) {
        // No range check is done and the low 16 bits are kept, so 65536 becomes 0.
        this.notifyInterval = (short) notifyInterval;
    }

    /**
     * Set the operator number.
     *
     * @param operNum operator number.
     * @see #getOperNum()
     */
    public void setOperNum(int operNum) {
        this.operNum = (short) operNum;
    }

    /**
     * Set the filter used to filter TCP status messages sent by MOD.
     *
     * @param tcpStatusOpts options used to filter TCP status messages sent by MOD.
     * @see #getTcpStatusOpts()
     */
    public void setTcpStatusOpts(int tcpStatusOpts) {
        this.tcpStatusOpts = (short) tcpStatusOpts;
    }

    /**
     * Set the port where the TCP status messages will be sent by MOD.
     *
     * @param tcpStatusPort the port where the TCP status messages will be sent by MOD.
     * @see #getTcpStatusPort()
     */
    public void setTcpStatusPort(int tcpStatusPort) {
        this.tcpStatusPort = (short) tcpStatusPort;
    }

    /**
     * Set the filter to filter UDP status messages sent by MOD.
     *
     * @param udpStatusOpts options used to filter UDP status messages sent by MOD.
     * @see #getUdpStatusOpts()
     */
    public void setUdpStatusOpts(int udpStatusOpts) {
        this.udpStatusOpts = (short) udpStatusOpts;
    }

    /**
     * port where UDP status messages will be delivered to by MOD.
     *
     * @param udpStatusPort port where UDP status messages will be delivered to by MOD.
     * @see #getUdpStatusPort()
     */
    public void setUdpStatusPort(int udpStatusPort) {
        this.udpStatusPort = (short) udpStatusPort;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("Login");
        buf.append('[');

        buf.append("username = ");
        buf.append('\'').append(username).append('\'');
        // The password itself is never printed.
        buf.append(", pasword = ******, ");

        buf.append("udpStatusPort = ");
        // Prints the signed short, so port 50000 appears as -15536, unlike the getter.
        buf.append(udpStatusPort);
        buf.append(", ");
        buf.append("udpStatusOpts = ");
        buf.append(udpStatusOpts);
        buf.append(", ");

        buf.append("tcpStatusPort = ");
        buf.append(tcpStatusPort);
        buf.append(", ");
        buf.append("tcpStatusOpts = ");
        buf.append(tcpStatusOpts);
        buf.append(", ");

        buf.append("notifyInterval = ");
        buf.append(notifyInterval);
        buf.append(", ");

        buf.append("operNum = ");
        buf.append(operNum);
        buf.append(", ");

        buf.append("allowDuplicateLogins = ");
        buf.append(allowDuplicateLogins != 0);
        buf.append(", ");

        buf.append("ipAddress = ");
        buf.append(extractString(ipAddress));

        buf.append(']');
        return buf.toString();
    }
}
