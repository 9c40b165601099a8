/*
 * Holds one dial-list entry (name, phone number, organisation, moderator flag and Q&A priority)
 * and converts it to and from mod api wire bytes. Number and organisation live only in fixed byte
 * buffers, set through injectString and read back through extractString. The name is kept as a
 * plain string and is packed into its 21-byte buffer only at write time, behind a one-character
 * prefix. readModApi reverses this by stripping the prefix and setting the moderator flag or
 * priority from it.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Message class for dial details for sending to mod api.
 */
public final class DialingDetails extends AbstractCommand {

    /**
     * Name prefix that marks a moderator; writeModApi uses it instead of any priority prefix, so a
     * moderator entry never carries a priority marker on the wire.
     */
    private static final char MODERATOR_CHAR = '@';

    /**
     * 
     * This enum defines the different priority that
     * any specific dial list can have. 
     * The priority is represented as below in the dial list name field
     * Highest:   +<name>
     * Lower:     =<name>
     * None:      <name> no changes.      
     *
     */
    public enum QaPriority {
       
        /**
         * When reading, only the first character of the "+" and "=" prefixes is compared; the
         * empty prefix of QA_NORMAL_PRIORITY adds nothing to the name when written.
         */
        QA_TOP_PRIORITY("+"),
        QA_LOCKOUT("="),
        QA_NORMAL_PRIORITY("");
        
        private final String priority;
        
        // enums constructor
        private QaPriority(String priority) {
            this.priority = priority;
        }
        
        private String getPriorityStr() {
            return priority;
        }
    }
    
    /**
     * Holds the prefixed name only during readModApi and writeModApi; between those calls the name
     * field holds the unprefixed form.
     */
    private final byte[] modapiName = new byte[21];     
    protected final byte[] number = new byte[257];
    protected final byte[] organisation = new byte[21];
    /**
     * One reserved byte, filled by readModApi and written back by writeModApi.
     */
    protected final byte[] rfu = new byte[1];
    
    protected String name = "";
    protected boolean moderator = false;
    /**
     * With these defaults writeModApi sends the bare name with no prefix.
     */
    protected QaPriority qaPriority = QaPriority.QA_NORMAL_PRIORITY;
   
    // Default constructor
    public DialingDetails() {
         
    }

    /**
     * Construct the moderator details with name, phone number,
     * organisation and moderator indicator without the leading 
     * moderator character (@) on the name.
     * And priority 
     * @param name
     * @param number
     * @param organisation
     * @param qaPriority
     * @param moderator
     */
    public DialingDetails(String name, String number, String organisation,
                          QaPriority qaPriority,boolean moderator) {
        // The name is stored as given, so it must not include the '@'; with moderator true, "@Ann"
        // would be written as "@@Ann".
        this.name = name;
        injectString(this.number, number);
        injectString(this.organisation, organisation);
        this.moderator= moderator;
        this.qaPriority = qaPriority;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getNumber() {
        return extractString(number);
    }
    
    public void setNumber(String number) {
        injectString(this.number, number);
    }
    
    public String getOrganisation() {
        return extractString(organisation);
    }
    
    public void setOrganisation(String organisation) {
        injectString(this.organisation, organisation);
    }
    
    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }
    
    public QaPriority getQaPriority() {
        return this.qaPriority;
    }
    
    public boolean isModerator() {
        return this.moderator;
    }

    
    @Override
    public int getModApiType() {    
        // Returns 0 here, whereas the other commands in this package return their MESSAGE
        // constant.
        return 0;
    }

    @Override
    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // Reads the four buffers in the order writeModApi writes them: name 21, number 257,
        // organisation 21, reserved 1, which is 300 bytes in all.
        in.readArray(modapiName);
        in.readArray(number);
        in.readArray(organisation);
        in.readArray(rfu);

        name = extractString(modapiName);
        // At most one prefix is stripped, checked in the order '@', '+', '='; for example "+Bob"
        // gives QA_TOP_PRIORITY and the name "Bob". If there is no prefix, moderator and
        // qaPriority keep the values they had before the call.
        if (name.length() > 0) {
            char specialChar = name.charAt(0);
            if (specialChar == MODERATOR_CHAR) {
                moderator = true;
                name = name.substring(1);
            } else if (specialChar == QaPriority.QA_TOP_PRIORITY.getPriorityStr().charAt(0)) {
                qaPriority = QaPriority.QA_TOP_PRIORITY;
                name = name.substring(1);
            } else if (specialChar == QaPriority.QA_LOCKOUT.getPriorityStr().charAt(0)) {
                qaPriority = QaPriority.QA_LOCKOUT;
                name = name.substring(1);
            }
        }
    }


    @Override
    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        // The moderator flag wins over priority. Name "Ann" becomes "@Ann" as a moderator, "=Ann"
        // with QA_LOCKOUT, "+Ann" with QA_TOP_PRIORITY and "Ann" with QA_NORMAL_PRIORITY.
        injectString(modapiName, (moderator ? MODERATOR_CHAR : this.qaPriority.getPriorityStr()) + name);
        out.writeArray(modapiName);
        out.writeArray(number);
        out.writeArray(organisation);
        out.writeArray(rfu);
    }

    @Override
    public String toString() {
        return MessageFormat.format("<DialingDetails [name:{0}] [number:{1}] [moderator: {2}] [Qa Priority: {3}]>", name, extractString(number), moderator, this.qaPriority);
    }

    @Override
    public int hashCode() {
        // Hashes only the number bytes; equals also requires equal numbers, so equal objects
        // always get equal hashes.
        return Arrays.hashCode(number);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DialingDetails)) {
            return false;
        }
        
        final DialingDetails obj = (DialingDetails) o;   
        // Compares the unprefixed name, the raw number and organisation buffers, the moderator
        // flag and the priority.
        return name.equals(obj.name) && Arrays.equals(number, obj.number) &&
                Arrays.equals(organisation, obj.organisation) && moderator == obj.moderator
                && qaPriority == obj.qaPriority;
    }


}
