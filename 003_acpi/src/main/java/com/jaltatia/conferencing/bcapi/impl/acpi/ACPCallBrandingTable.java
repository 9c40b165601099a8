/*
 * Builds a DNIS routing table from a connection's participant code groups and answers which
 * reservation group a dialed number belongs to. The constructor walks each group's call flow
 * mapping rules and turns each rule into an ACPCallBrandingTableEntry. That entry's matching
 * expression comes from parseDnisNum and its function code from getCallBrandingFuncCode.
 * parseDnisNum also writes the shared matchingDigits and isMatchingShort fields, which
 * getReservationGroupFromDNIS then reads to decide how many trailing digits to compare. Group
 * names are recorded by number so getReservationGroupName can return them later.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.api.acp.control.CallFlowMappingRule;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Message;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.spectel.bcapi.BridgeException;
import com.spectel.bcapi.CallBrandingTable;
import com.spectel.bcapi.CallBrandingTableEntry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ACPCallBrandingTable implements CallBrandingTable {
    /**
     * Entries are kept by identity, because ACPCallBrandingTableEntry does not override equals, so
     * two rules with identical values still give two entries.
     */
    private final Set<ACPCallBrandingTableEntry> callBrandingTableEntries = new HashSet<ACPCallBrandingTableEntry>();
    /**
     * parseDnisNum overwrites this for every rule, so after construction it holds the digit count
     * of the last rule processed; it stays 16 only if there were no rules.
     */
    private int matchingDigits = 16;
    private boolean isMatchingShort = true;
    /**
     * Keyed by reservation group number, so a later group with the same number replaces the
     * earlier name; Hashtable throws NullPointerException if a group name is null.
     */
    private final Map<Integer, String> reservationGroupNames = new Hashtable<Integer, String>();
    
    /**
     * Creates a call branding table based on an ACP configuration.
     * @param acpiConn the connection whose configuration is read
     */
    public ACPCallBrandingTable(Connection acpiConn)
    {
        Collection<ParticipantCodeGroup> participantCodeGroups = acpiConn.getChildren(ParticipantCodeGroup.class);
        MessageSet[] messageSets = acpiConn.getMessageSets();

        for (ParticipantCodeGroup participantCodeGroup : participantCodeGroups) {

            int resGroupNumber;
            try {
                //the participant code group's external id is the reservation group number;
                // it is 0 when the external id is not a number.
                resGroupNumber = Integer.parseInt(participantCodeGroup.getExternalId());
            } catch (NumberFormatException nfe) {
                // Every group whose external id is not a number therefore shares number 0 and a
                // single entry in reservationGroupNames.
                resGroupNumber = 0;
            }
            String resGroupName = participantCodeGroup.getName();
            reservationGroupNames.put(resGroupNumber, resGroupName);

            for (CallFlowMappingRule callFlowMappingRule : participantCodeGroup.getChildren(CallFlowMappingRule.class)) {
                String companyName = (String)callFlowMappingRule.getEndPointProperties().get(EndPoint.ORGANIZATION_NAME);
                String lineName    = (String)callFlowMappingRule.getEndPointProperties().get(EndPoint.NAME);

                //the prompt set is the index of the rule's message set among the connection's message sets
                MessageSet messageSet = callFlowMappingRule.getMessageSet();
                Integer promptSet = Integer.valueOf(1);//default for unmatched.
                // A match gives the zero-based index, so the first message set yields 0; with no
                // match the default of 1 stays.
                for (int i=0; i<messageSets.length; i++) {
                    if (messageSet.equals(messageSets[i])) {
                        promptSet = i;
                        break;
                    }
                }

                //the greeting number is whatever follows the last "/" of the welcome message's media URI
                Message annunMessage = callFlowMappingRule.getWelcomeMessage();
                int annunMessageNum = 0;
                if (annunMessage != null) {
                    String mediaURI = annunMessage.getMediaURI();
                    try {
                        // A media URI ending in "/12" yields 12; a URI with no slash is parsed
                        // whole, since lastIndexOf returns -1 and adding 1 makes the start 0.
                        annunMessageNum = Integer.parseInt(mediaURI.substring(mediaURI.lastIndexOf("/")+1));
                    } catch (NumberFormatException nfe) {
                        annunMessageNum = 0;
                    }
                }

                //the DNIS is taken from the first parenthesized group of the destination regex
                String dnisNum = parseDnisNum(callFlowMappingRule.getDestinationUriRegex());

                String callBrandingFuncCode = getCallBrandingFuncCode(callFlowMappingRule);

                boolean isUsingConferencePromptSetWhenInConference = callFlowMappingRule.isConferenceMessageSetApplied();
                                
                // Rule priority becomes the call branding reference, and the lowest value wins
                // when several entries match a DNIS.
                int callBrandingReference = callFlowMappingRule.getRulePriority();

                ACPCallBrandingTableEntry acpCallBrandingTableEntry = new ACPCallBrandingTableEntry(
                        callBrandingReference, dnisNum, callBrandingFuncCode, lineName, companyName, annunMessageNum, promptSet, resGroupNumber, resGroupName, isUsingConferencePromptSetWhenInConference);
                callBrandingTableEntries.add(acpCallBrandingTableEntry);
            }
        }
    }
    
    /**
     * Turns the destination regex into a 16 character matching expression
     * where ? stands for any digit.
     */
    private String parseDnisNum(Pattern dnisNumPattern)
    {
        // Only the text between the first "(" and the first ")" is kept, and a regex without them
        // makes substring throw. Example: for ^(\d\d\d4\d*)$ the group is \d\d\d4\d*, which ends
        // with * so isMatchingShort becomes true. Dropping \d* and turning \d into ? gives ???4,
        // so matchingDigits is 4 and the result is twelve ? followed by ???4.
        String tmpDnisNumPattern = dnisNumPattern.toString();
        int endIndex = tmpDnisNumPattern.indexOf(")");
        int beginIndex = tmpDnisNumPattern.indexOf("(") + 1;
        
        String dnisNum = tmpDnisNumPattern.substring(beginIndex, endIndex); 
        
        // a trailing * allows matching a shorter DNIS
        isMatchingShort = dnisNum.endsWith("*");
        
        // \d* has to go before \d is replaced, otherwise it would become ?* and count toward the
        // length.
        dnisNum = dnisNum.replace("\\d*", "");
        dnisNum = dnisNum.replace("\\d", "?");
        
        final String string16QuestionMarks = "????????????????";
        // Measured after replacement, so it counts the digit positions that must match; a result
        // longer than 16 makes the padding substring throw StringIndexOutOfBoundsException.
        matchingDigits = dnisNum.length();
        dnisNum = string16QuestionMarks.substring(dnisNum.length()) + dnisNum;
        
        return dnisNum;
    }

    /**
     * Maps the rule's inbound call flow name to a call branding function code.
     */
    private String getCallBrandingFuncCode(CallFlowMappingRule callFlowMappingRule)
    {
        String name = callFlowMappingRule.getInboundCallFlow().getName();
        // Names not listed keep this empty code, and both ENTER_SCAN_CONFERENCE and
        // CONFERENCING_PROVIDER_LINK give E.
        String callBrandingFuncCode = "";
        
        if ( name.equals("DIRECT_SCAN_CONFERENCE") )
            callBrandingFuncCode = "S";
        else if ( name.equals("ENTER_QUEUE") )
            callBrandingFuncCode = "D";
        else if ( name.equals("ENTER_FLEX_CONFERENCE") )
            callBrandingFuncCode = "F";
        else if ( name.equals("HANGUP") )
            callBrandingFuncCode = "H";
        else if ( name.equals("ENTER_SCAN_CONFERENCE") )
            callBrandingFuncCode = "E";
        else if ( name.equals("CONFERENCING_PROVIDER_LINK") )
            callBrandingFuncCode = "E";
        
        return callBrandingFuncCode;
    }
    

    @Override
    public int getMatchingDigits() {
        return matchingDigits;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getReservationGroupFromDNIS(String argDNIS) throws BridgeException 
    {
        final String string16QuestionMarks = "????????????????";
        
        int iReservationGroup = -1;            
        if (argDNIS == null) 
        {
            argDNIS = "";
        }

        int iArgDnisLength = argDNIS.length();
        
        // An empty DNIS can only be served by a catch-all entry whose expression is sixteen ?
        // characters; the same holds for one shorter than matchingDigits when short matches are
        // not allowed. The first such entry found in the unordered set wins, and without one a
        // BridgeException is thrown.
        if (iArgDnisLength == 0 || ( iArgDnisLength < matchingDigits && !isMatchingShort)) 
        {
            Iterator oIter = iterator();
            while (oIter.hasNext()) 
            {
                ACPCallBrandingTableEntry oCallBrandingTableEntry = (ACPCallBrandingTableEntry)oIter.next();
                String strDnisMatchingExpression = oCallBrandingTableEntry.getDnisMatchingExpression();
                if (string16QuestionMarks.equals(strDnisMatchingExpression) ) 
                {
                    oIter = null;
                    return oCallBrandingTableEntry.getReservationGroup();
                }
            }
            // throw an exception for debug purpose
            throw new BridgeException("getReservationGroupFromDNIS FAILED : NO Match For DNIS [" + argDNIS +"] " + "with DnisMatchingDigits=[" + matchingDigits + "] " + "and IsMatchingShort=[" + isMatchingShort +"]");
        }
        
        int iMatchingLength = iArgDnisLength;

        // Example: with matchingDigits 4, the seven-digit DNIS 5551234 is longer than four, so
        // only 1234 is compared; with short matching on, the DNIS 34 compares just the last two
        // table positions.
        if ( !isMatchingShort || iArgDnisLength > matchingDigits )
        {
            // compare no more than the table's matching digits
            iMatchingLength = matchingDigits;
        }
       
        Iterator oIter = iterator();
        CallBrandingTableEntry currentLowestMatchingEntry = null; 
        
        while (oIter.hasNext()) 
        {
            ACPCallBrandingTableEntry oCallBrandingTableEntry = (ACPCallBrandingTableEntry)oIter.next();
            String strDnisMatchingExpression = oCallBrandingTableEntry.getDnisMatchingExpression();
            
            // Both strings are walked from their right ends so they line up on their last digit;
            // the loop stops at the first mismatch, when either string runs out, or once the
            // matching length is used up.
            int idxCharInDnisArg = iArgDnisLength; // compare from the last DNIS digit backwards
            int idxCharInDnisExpression = strDnisMatchingExpression.length();
            int tmpMatchingLength = iMatchingLength;
            char chQuestionMark = '?';
            boolean bIsMatching = true;

            while (bIsMatching && (--idxCharInDnisArg >= 0) && (--idxCharInDnisExpression >= 0) && tmpMatchingLength > 0) 
            {
                char chDnisArg = argDNIS.charAt(idxCharInDnisArg);
                char chDnisExp = strDnisMatchingExpression.charAt(idxCharInDnisExpression);
                
                // a ? in the table matches any digit
                if ((chDnisExp != chDnisArg) && (chDnisExp != chQuestionMark)) 
                {
                    bIsMatching = false;
                }
                else
                {
                    tmpMatchingLength--;                    
                }
            }

            // Among all matching entries the lowest call branding reference wins; on equal
            // references the one met first in the unordered iteration is kept.
            if (bIsMatching) 
            {
                if (currentLowestMatchingEntry == null) 
                {
                    currentLowestMatchingEntry = oCallBrandingTableEntry;
                }
                else 
                {
                    int currentCBRef = currentLowestMatchingEntry.getCallBrandingReference();
                    int newCBRef = oCallBrandingTableEntry.getCallBrandingReference();
                    if (newCBRef < currentCBRef) 
                    {
                        currentLowestMatchingEntry = oCallBrandingTableEntry;
                    }
                }
            }
        }
        
        if (currentLowestMatchingEntry != null) 
        {
            return currentLowestMatchingEntry.getReservationGroup();
        }
        // throw an exception for debug purpose
        throw new BridgeException("getReservationGroupFromDNIS FAILED-2 : NO Match For DNIS [" + argDNIS +"] " + "with DnisMatchingDigits=[" + matchingDigits + "] " + "and IsMatchingShort=[" + isMatchingShort +"]");
    }

    @Override
    public boolean isMatchingShort() {
        return isMatchingShort;
    }

    @Override
    public Iterator iterator() {
        if (callBrandingTableEntries != null) {
            // The iterator walks a copy, so it is not tied to the live set, and its order is
            // whatever HashSet gives, carrying no priority.
            return new HashSet<ACPCallBrandingTableEntry>(callBrandingTableEntries).iterator();
        }
        return null;
    }

    public String getReservationGroupName(int argReservationGroup) throws BridgeException {
        //keep only the lower 16 bits of the reservation group
        argReservationGroup &= 0x0000FFFF;

        if (reservationGroupNames != null) {
            // After masking, 0x00010005 looks up group 5, and a number with no recorded name gives
            // the empty string rather than null.
            String strName = reservationGroupNames.get(argReservationGroup);
            if (strName != null) {
                return strName;
            }
        }
        return "";
    }
}
