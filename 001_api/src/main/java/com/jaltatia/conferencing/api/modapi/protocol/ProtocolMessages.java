/*
 * Maps the 16-bit MODAPI message type codes to the Message subclasses that represent them, and
 * creates a new, empty message object for a given code. The static block fills one shared static
 * map when the class is initialized, calling register once for each code and class pair. register
 * refuses a code or a class that is already present, so any clash makes class initialization fail
 * instead of silently replacing an entry. After that, newInstance is the only public operation: it
 * looks up the code and calls the class's no-argument constructor through reflection, returning
 * null for a code that was never registered.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ActiveTalkers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AddToSubconference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnaloguePlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnalogueRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BlastDialOut;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Channel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelPutOnHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelRecordingDetailsResponse;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelSNRMeasurement;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelTakeOffHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Conference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceTransfer;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DTMFEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DeleteOnBridgeDialList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace420;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlaceAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetAnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeRole;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeTime;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetCallBrandingTable;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetChannelList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetChannelRecordingDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetConferenceList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetDialListDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeDialLists;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeRecordingsList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeRecordingsList502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetOperatorInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetReservationGroupTable;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetSessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetStatus;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetSystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.InterceptEnd;
import com.jaltatia.conferencing.api.modapi.protocol.messages.InterceptStart;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Login;
import com.jaltatia.conferencing.api.modapi.protocol.messages.LoginSuccessful;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Logout;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MeasureChannelSNR;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ModifyPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteOperator;
import com.jaltatia.conferencing.api.modapi.protocol.messages.NighttimeState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Null;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStart;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ObserveStop;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeDialLists;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeRecordingsList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeRecordingsList502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OpenConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OperatorChat;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OperatorInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PauseDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Ping;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectAnyDTMF;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectEventInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectExactMatch;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayAndCollectLimitedMatch;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayLineInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayRoster;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PollCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.QueueChanged;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RecordPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RegisterDTMFEvents;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RemoveFromSubconference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ResumeDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetActiveTalkersFrequency;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetChannelFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetConferenceFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetDebugLogging;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetHelpRequestState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetOperatorInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetSessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetTimers;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalPlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalPlayback502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopDigitalRecordingOrPlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopPromptPlayRecord;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.messages.TransferChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Version;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and a private constructor, so there are no instances and every caller
 * shares the single map below. Adding a message means adding one register line to the static block
 * with a code and a class that are not yet listed.
 */
public final class ProtocolMessages
{
    /**
     * Keys are boxed Short values, and lookup compares them by value, so a short passed to
     * newInstance finds its entry. register lets each code appear once and each class appear under
     * at most one code, so the mapping is one-to-one. The field must be declared above the static
     * block because static initializers run in textual order; declared below it, the map would
     * still be null when register first runs and containsKey would throw NullPointerException.
     */
    private static final Map<Short, Class<? extends Message>> typeMap = new HashMap<Short, Class<? extends Message>>() ;
    static {
        // The hex literals are int, so each needs the (short) cast to match register's parameter;
        // every code here is between 0x0000 and 0x01B6, so the cast keeps its value. The order of
        // these calls does not change lookup results. It only decides which call fails on a clash:
        // the later one throws and names the earlier class. For example, a second class registered
        // under 0x0021 after Ping would throw and report Ping as already registered.
        register(Channel.class, (short)0x010F ) ;
        register(Ping.class, (short)0x0021 ) ;
        register(Login.class, (short)0x001C ) ;
        register(CommandAck.class, (short)0x0001 ) ;
        register(CommandError.class, (short)0x0002 ) ;
        register(ActiveTalkers.class, (short)0x0029 ) ;
        register(GetSystemConfiguration.class, (short)0x0112 ) ;
        register(GetConference.class, (short)0x0013 ) ;
        register(SystemConfiguration.class, (short)0x0113 ) ;
        register(LoginSuccessful.class, (short)0x001B ) ;
        register(Conference.class, (short)0x010E) ;
        register(GetVersion.class, (short)0x0019 ) ;
        register(Version.class, (short)0x002A ) ;
        register(GetBridgeTime.class, (short)0x003E ) ;
        register(BridgeTime.class, (short)0x003F ) ;
        register(GetChannel.class, (short)0x0012 ) ;
        register(MessageError.class, (short)0x0011 ) ;
        // Null is registered under code 0x0000 like any other class, so newInstance((short)0x0000)
        // returns a Null message object rather than Java null. Callers can therefore tell this
        // message apart from an unregistered code.
        register(Null.class, (short)0x0000 ) ;
        register(Status.class, (short)0x0114 ) ;
        register(MuteAck.class, (short)0x004E ) ;
        // DialPlace, DialPlace420 and DialPlace52 are separate classes with separate codes
        // (0x0055, 0x0051, 0x005C). register refuses one class under two codes, so each variant
        // needs a class of its own. The same holds for the StartDigitalPlayback and
        // recordings-list pairs further down.
        register(DialPlace.class, (short)0x0055 ) ;
        register(DialPlace420.class, (short)0x0051 ) ;
        register(DialPlace52.class, (short)0x005C ) ;
        register(DialPlaceAck.class, (short)0x004B ) ;
        register(Logout.class, (short)0x001D ) ;
        register(GetBridgeInfo.class, (short)0x0047 ) ;
        register(BridgeInfo.class, (short)0x0048 ) ;
        register(SetActiveTalkersFrequency.class, (short)0x0026) ;
        register(ConferenceCommand.class, (short)0x00EA ) ;
        register(ConferenceHangup.class, (short)0x0005 ) ;
        register(ConferenceTransfer.class, (short)0x010D ) ;
        register(ChannelHangup.class, (short)0x00D6 ) ;
        register(ChannelPutOnHold.class, (short)0x018C) ;
        register(ChannelTakeOffHold.class, (short)0x018D) ;
        register(SetConferenceFlags.class, (short)0x0024 ) ;
        register(OpenConference.class, (short)0x01B3);
        register(TransferChannel.class, (short)0x002C ) ;
        register(PollCommand.class, (short)0x0136 ) ;
        register(PlaceChannelInConference.class, (short)0x002E ) ;
        register(PlaceChannelInConference52.class, (short)0x005B ) ;
        register(StartDigitalRecording.class, (short)0x000B ) ;
        register(StopDigitalRecordingOrPlayback.class, (short)0x000D ) ;
        register(StartDigitalPlayback.class, (short)0x000A ) ;
        // StartDigitalPlayback502 has code 0x0057, distinct from StartDigitalPlayback's 0x000A, so
        // both can be looked up independently.
        register(StartDigitalPlayback502.class, (short)0x0057) ;
        register(AnalogueRecording.class, (short)0x003C ) ;
        register(AnaloguePlayback.class, (short)0x003B ) ;
        register(GetBridgeRole.class, (short)0x0053 ) ;
        register(BridgeRole.class, (short)0x0054 ) ;
        register(GetStatus.class, (short)0x00E4 ) ;
        register(GetSessionId.class, (short)0x0044) ;
        register(SetSessionId.class, (short)0x0046) ;
        register(SessionId.class, (short)0x0045) ;
        register(PauseDigitalRecording.class, (short)0x0008) ;
        register(ResumeDigitalRecording.class, (short)0x000C) ;
        register(AddToSubconference.class, (short)0x01AF) ;
        register(ChannelDial.class, (short)0x00E0) ;
        register(RemoveFromSubconference.class, (short)0x01B0) ;
        register(SetHelpRequestState.class, (short)0x0043) ;
        register(AccessChannel.class, (short)0x018F) ;
        register(ChannelAccessed.class, (short)0x017D) ;
        register(ReleaseChannel.class, (short)0x018A) ;
        register(GetCallBrandingTable.class, (short)0x01B4 );
        register(GetOperatorInfo.class, (short)0x0110) ;
        register(OperatorInfo.class, (short)0x0111) ;
        register(SetOperatorInfo.class, (short)0x0117) ;
        register(PlayLineInfo.class, (short)0x018E) ;
        register(PlayRoster.class, (short)0x0040) ;
        register(ManageQASession.class, (short)0x0154) ;
        register(GetAnnunciatorMessageList.class, (short)0x00DD) ;
        register(AnnunciatorMessageList.class, (short)0x00DE) ;
        register(NighttimeState.class, (short)0x016F) ;
        register(RegisterDTMFEvents.class, (short)0x0049) ;
        register(DTMFEventInfo.class, (short)0x0123) ;
        register(GetReservationGroupTable.class, (short)0x01B5) ;
        register(PlayAndCollectAnyDTMF.class, (short)0x0052) ;
        register(PlayAndCollectLimitedMatch.class, (short)0x0050) ;
        register(PlayAndCollectExactMatch.class, (short)0x004F) ;
        register(PlayAndCollectEventInfo.class, (short)0x0124) ;
        register(GetOnBridgeRecordingsList.class, (short)0x0016) ;
        register(OnBridgeRecordingsList.class, (short)0x000F) ;
        // The request and response classes of each 502 pair have their own codes (0x0058 and
        // 0x0059). They sit beside the plain pair at 0x0016 and 0x000F without clashing.
        register(GetOnBridgeRecordingsList502.class, (short)0x0058) ;
        register(OnBridgeRecordingsList502.class, (short)0x0059) ;
        register(ObserveStart.class, (short)0x012A) ;
        register(ObserveStop.class, (short)0x0129) ;
        register(MuteOperator.class, (short)0x004D) ;
        register(InterceptStart.class, (short)0x01A4) ;
        register(InterceptEnd.class, (short)0x01A5) ;
        register(GetOnBridgeDialLists.class, (short)0x00D5) ;
        register(OnBridgeDialLists.class, (short)0x00D9) ;
        register(GetDialListDetails.class, (short)0x00E1) ;
        register(DialListDetails.class, (short)0x00E2) ;
        register(DeleteOnBridgeDialList.class, (short)0x00DA) ;
        register(BlastDialOut.class, (short)0x0106) ;
        register(SetChannelFlags.class, (short)0x0025) ;
        register(GetOnBridgeTextFile.class, (short)0x011B) ;
        register(OnBridgeTextFile.class, (short)0x0118) ;
        register(SetDebugLogging.class, (short)0x0007) ;
        register(QueueChanged.class, (short)0x0155) ;
        register(GetChannelList.class, (short)0x0115) ;
        register(GetConferenceList.class, (short)0x0014) ;
        register(ConferenceList.class, (short)0x0006) ;
        register(GetChannelRecordingDetails.class, (short)0x0015) ;
        register(ChannelRecordingDetailsResponse.class, (short)0x000E) ;
        register(ChannelSNRMeasurement.class, (short)0x01B6) ;
        register(MeasureChannelSNR.class, (short)0x0056) ;
        register(SetTimers.class, (short)0x0027) ;
        register(OperatorChat.class, (short)0x0122) ;
        register(PlayPrompt.class, (short)0x00CD) ;
        register(RecordPrompt.class, (short)0x00CE) ;
        register(ModifyPrompt.class, (short)0x00CF) ;
        // The block ends here. If any register call above throws, static initialization fails, and
        // the class is unusable for the rest of the JVM's life.
        register(StopPromptPlayRecord.class, (short)0x00D0) ;
    }

    /**
     * Checks both directions before inserting, so the map stays one-to-one. Because it is called
     * from the static initializer, a thrown IllegalStateException reaches the first user of this
     * class as ExceptionInInitializerError, and later uses get NoClassDefFoundError. A duplicate
     * in the table is therefore found on first use, not when a message of that type arrives.
     */
    private static void register(Class<? extends Message> messageClass, short type) {
        // The code is checked first, so a line that repeats both code and class reports the code
        // clash. In the message, type is printed in decimal and then in hex. For code 0x0021, that
        // is "33 (0x21)", because Integer.toHexString(33) returns "21".
        if (typeMap.containsKey(type)) {
            throw new IllegalStateException("Cannot register " + messageClass + " as MODAPI Message type " + type + " (0x" + Integer
                    .toHexString(type) + ") because " + typeMap.get(type) + " is already registered.");
        } else if (typeMap.containsValue(messageClass)) {
            // containsValue scans every registered class. This rejects one class bound to a second
            // code, so each class appears under exactly one code.
            throw new IllegalStateException("Cannot register " + messageClass + " for multiple MODAPI Message types ");
        } else {
            // This is reached only after both checks pass, so put never overwrites an existing
            // entry.
            typeMap.put(type, messageClass);
        }
    }

    /**
     * Each call builds a new object through Class.newInstance, so callers can fill the result
     * without affecting other messages. Every registered class therefore needs an accessible
     * no-argument constructor and must not be abstract. Otherwise this throws
     * IllegalAccessException or InstantiationException, and any exception from the constructor
     * itself propagates as well. Example: newInstance((short)0x0021) returns a new Ping, while
     * newInstance((short)0x0003) returns null because that code is not in the table.
     */
    public static Message newInstance(short type) throws IllegalAccessException, InstantiationException {
        // The short argument is autoboxed to Short for the lookup; get returns null for any code
        // that was never registered.
        Class<? extends Message> result = typeMap.get(type);
        // The null check avoids calling newInstance on a missing class. Callers must handle a null
        // result as an unknown message type rather than expect an exception.
        return result == null ? null : result.newInstance();
    }

    /**
     * Private so the class cannot be instantiated; all access goes through the static newInstance.
     */
    private ProtocolMessages() {
    }
}
