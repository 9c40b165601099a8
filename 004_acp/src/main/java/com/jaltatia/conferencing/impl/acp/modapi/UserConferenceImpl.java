/*
 * Implements a user conference on a bridge reached over the modapi protocol. A static table maps
 * each operation verb to a performer that decides whether the verb is available and enabled,
 * builds protocol messages, sends them through the connection and sets a future on the operation.
 * Bridge status arrives as primitive tags in statusUpdate, which gathers them into a change map,
 * settles activation, participant codes, the parent conference and the Q&A queue, applies the map
 * in one step and then signals a condition. ModifyDetails waits on that condition to confirm its
 * edits, and RecordingModeStart uses a flag and a property listener to collect the file name the
 * bridge reports. A static block registers the performer table with ConnectionImpl, and the
 * constructor replays the initial status through the same update path.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CallListContents;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.ConferencingProvider;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Filters;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ConferenceListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationNotEnabledException;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Access;
import com.jaltatia.conferencing.api.acp.control.operations.AutomaticGainControlMode;
import com.jaltatia.conferencing.api.acp.control.operations.CallListGet;
import com.jaltatia.conferencing.api.acp.control.operations.CancelHelp;
import com.jaltatia.conferencing.api.acp.control.operations.CompletedFuture;
import com.jaltatia.conferencing.api.acp.control.operations.DTMFPassthrough;
import com.jaltatia.conferencing.api.acp.control.operations.DTMFRegeneration;
import com.jaltatia.conferencing.api.acp.control.operations.Disconnect;
import com.jaltatia.conferencing.api.acp.control.operations.LectureMode;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCall;
import com.jaltatia.conferencing.api.acp.control.operations.MakeCallsFromList;
import com.jaltatia.conferencing.api.acp.control.operations.ModeratorDisconnectMode;
import com.jaltatia.conferencing.api.acp.control.operations.ModifyDetails;
import com.jaltatia.conferencing.api.acp.control.operations.Mute;
import com.jaltatia.conferencing.api.acp.control.operations.Observe;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModePause;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeResume;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.PlaybackModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.PollingModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.PollingModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.PollingQuery;
import com.jaltatia.conferencing.api.acp.control.operations.PollingQueryDetail;
import com.jaltatia.conferencing.api.acp.control.operations.PollingReset;
import com.jaltatia.conferencing.api.acp.control.operations.ProtectDetails;
import com.jaltatia.conferencing.api.acp.control.operations.QAModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.QAModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModePause;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeResume;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStart;
import com.jaltatia.conferencing.api.acp.control.operations.RecordingModeStop;
import com.jaltatia.conferencing.api.acp.control.operations.RequestHelp;
import com.jaltatia.conferencing.api.acp.control.operations.SecuredMode;
import com.jaltatia.conferencing.api.acp.control.operations.SecurityFeatures;
import com.jaltatia.conferencing.api.acp.control.operations.StateChangingOperation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnaloguePlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AnalogueRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.BlastDialOut;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelPutOnHold;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ConferenceHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlaceAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.DialingDetails;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetStatus;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ManageQASession;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MuteOperator;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PauseDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PollCommand;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ResumeDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetChannelFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetConferenceFlags;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SetHelpRequestState;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalPlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalPlayback502;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StartDigitalRecording;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Status;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopDigitalRecordingOrPlayback;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SystemConfiguration;
import com.jaltatia.conferencing.api.modapi.protocol.types.BridgeFeature;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelFlag;
import com.jaltatia.conferencing.api.modapi.protocol.types.ConferenceFlag;
import com.jaltatia.conferencing.api.modapi.protocol.types.HelpRequestType;
import com.jaltatia.conferencing.api.modapi.protocol.types.PollCommandType;
import com.jaltatia.conferencing.api.modapi.protocol.types.StartRecordType;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.OneShotPCL;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.impl.acp.common.references.FutureReference;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceTypes;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A conference whose properties mirror bridge status tags and whose operations are carried out by
 * the performers in PERFORMERS. An instance is constructed with a connection, a conference number
 * and the initial status tags, and statusUpdate keeps it current after that; the performers reach
 * the instance only through the BaseConferenceImpl they are given and cast it back where they need
 * this class's lock or fields.
 */
public class UserConferenceImpl extends BaseConferenceImpl
{

  /**
   * Besides logging, this logger's format method builds the text of most exceptions thrown or set
   * as failures below, so log lines and error messages share the same message keys.
   */
  private static final Logger LOGGER = Logger.getLogger(UserConferenceImpl.class);

  /**
   * Child object types passed to the base constructor: endpoints, endpoint queues such as the Q&A
   * question queue created in statusUpdate, and conferences, which is how a subconference is
   * attached to its parent when tag 370 names one.
   */
  private static final Class<?>[] CHILD_CLASS_ARRAY =
      {EndPoint.class, EndPointQueue.class, Conference.class};

  /**
   * Property key for the file name the bridge reports for a recording. statusUpdate stores it from
   * tag 539 only while needRecordingFileName is set, and RecordingModeStart listens for its change
   * to build the recording URI.
   */
  protected static final String RECORDING_FILENAME =
      "modapi.recordingFileName";

  /**
   * Property key set from status tag 379, true when the tag value is non-zero; the constructor
   * defaults it to FALSE.
   */
  protected static final String USE_CONFERENCE_VIEWER =
      "modapi.useConferenceViewer";

  /**
   * Property key set from status tag 384, true for a non-zero tag value; the constructor defaults
   * it to FALSE.
   */
  protected static final String AUTO_RECORD =
      "modapi.autoRecord";

  /**
   * Property key set from status tag 382 with inverted sense, so a tag value of 0 allows recording
   * control. RecordingCtrlSecPerformer reads it to decide whether a non-operator caller may use
   * the recording verbs; the constructor defaults it to TRUE.
   */
  protected static final String ALLOW_RECORDING_CONTROL =
      "modapi.allowRecordingControl";

  /**
   * The welcome message type.
   */
  static final String WELCOME_MESSAGE = ConferencingProvider
      .constant("modapi.welcomeMessage");

  /**
   * Whether personal prompts are enabled. TRUE/FALSE
   */
  static final String PERSONAL_PROMPT_ENABLED = ConferencingProvider
      .constant("modapi.personalPromptEnabled");

  /**
   * Selects endpoints whose state includes MODERATOR; RequestHelp and CancelHelp use it to choose
   * the endpoint on whose behalf the help flag is set or cleared.
   */
  private static final Filter MODERATOR_FILTER = Filters
      .stateIncludesAny(States.MODERATOR);

  /**
   * Seconds allowed for a dialled call to move from active to established, in both MakeCall
   * routes.
   */
  private static final long LONG_TIME = 60L;
  /**
   * Seconds RecordingModeStart waits for the bridge to report the recording file name before it
   * gives up and returns an empty URI.
   */
  private static final int FILENAME_WAIT_TIME = 30;
  /**
   * Seconds used for most single request/response exchanges below, and for the wait until a new
   * DialPlace channel becomes active.
   */
  private static final long SHORT_TIME = 10L;

  /**
   * Lock shared between statusUpdate and the ModifyDetails task. statusUpdate takes it only to
   * signal, and the task holds it across its check and await, so a signal cannot arrive in the gap
   * between checking the properties and starting to wait.
   */
  private final ReentrantLock statusUpdateLock = new ReentrantLock();
  /**
   * Signalled with signalAll at the end of every statusUpdate call that has a delta, in both the
   * activation and the ordinary branch.
   */
  private final Condition statusUpdate = statusUpdateLock.newCondition();

  /**
   * Verb-to-performer map built from BASE_PERFORMERS plus the performers below. Each anonymous
   * performer may narrow the inherited availability and enablement checks, and its perform method
   * either sets an already completed future, for failures found up front, or submits a Callable
   * through the connection and sets that future on the operation.
   */
  private static final Map<Verb, Performer<BaseConferenceImpl, ?>> PERFORMERS =
      DefaultPerformer.buildPerformerMap(BASE_PERFORMERS,
          new BaseConferenceSecPerformer<ModifyDetails>(Verb.MODIFY_DETAILS) {


            // MODIFY_DETAILS is disabled while the conference's details are protected (tag 305)
            // and on access conferences, on top of the inherited checks.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.getState().contains(States.DETAILS_PROTECTED)
                  && !instance.isAccessConference();
            }

            // Translates each requested property into a status tag, rejects unrecognised ones when
            // the operation is validating, then submits a task that sends one Status message and
            // waits until the conference's own properties reflect the change. Example: setting
            // NAME to Sales produces tag 273 with the conference number followed by tag 523 with
            // Sales.
            @Override public void perform(
                final ModifyDetails operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              // The first tag identifies the target conference by number; each property tag built
              // below is appended to the same list, and the whole list goes out as a single Status
              // message.
              final List<ASN1Event> events = new ArrayList<ASN1Event>();
              events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                  273,
                  instance.getId().getConferenceNumber()));

              // valid collects the names of properties that produced a tag; it is compared with
              // the request size for validation, selects which properties are tracked when
              // validating, and is the task's result.
              final Set<String> valid = new HashSet<String>();
              // Tracks whether either sent custom field differs from the conference's current
              // value; it later decides whether CUSTOM_FIELDS is treated as a change to wait for.
              boolean customFieldsChanged = false;
              // Values of an unexpected type, and media sources that are not active, produce no
              // tag and stay out of valid, so a validating request fails on them while a
              // non-validating one drops them without error.
              for(final Map.Entry<String,Object> entry : operation
                  .getPropertyValues().entrySet())
              {
                final String name = entry.getKey();
                if(Conference.NAME.equals(name))
                {
                  events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                      523, entry
                          .getValue().toString()));
                  valid.add(name);
                }
                else if(Conference.CUSTOM_FIELDS.equals(name)
                    && entry.getValue() instanceof List)
                {
                  // Custom fields arrive as a list of up to two values: index 0 goes out as tag
                  // 515 and index 1 as tag 516, each only when present and non-null.
                  final List<?> value = (List<?>)entry.getValue();
                  if(value.size() >= 1 && value.get(0) != null)
                  {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                        515, value.get(
                            0).toString()));
                    // Compares against the current custom field at the same index. Example:
                    // current ["A","B"] and request ["A","C"] leave the flag false after index 0
                    // and set it at index 1; the trailing || keeps any earlier true.
                    customFieldsChanged =
                        !instance.getCustomFields().get(0).equals(value.get(0))
                            || customFieldsChanged;
                  }

                  if(value.size() >= 2 && value.get(1) != null)
                  {
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                        516, value.get(
                            1).toString()));
                    customFieldsChanged =
                        !instance.getCustomFields().get(1).equals(value.get(1))
                            || customFieldsChanged;
                  }

                  // The name counts as valid even when neither entry was usable, for instance an
                  // empty list, in which case nothing is sent for it.
                  valid.add(name);
                }
                else if(Conference.NOTES.equals(name))
                {
                  events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                      520, entry
                          .getValue().toString()));
                  valid.add(name);
                }
                else if(Conference.BILLING_CONFERENCE_ID.equals(name))
                {
                  events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                      521, entry.getValue()
                          .toString()));
                  valid.add(name);
                }
                else if(Conference.MEDIA_SOURCE.equals(name))
                {
                  // Only an active MediaSourceImpl is sent, as tag 312 carrying its modapi music
                  // type; any other value leaves MEDIA_SOURCE out of valid.
                  if(entry.getValue() instanceof MediaSourceImpl)
                  {
                    final MediaSourceImpl mediaSource =
                        (MediaSourceImpl)entry.getValue();
                    if(mediaSource.isActive())
                    {
                      events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                          312,
                          mediaSource.getModapiMusicType()));
                      valid.add(name);
                    }
                  }
                }
                else if(Conference.MESSAGE_SET.equals(name))
                {
                  // The message set is sent as tag 365 with its type; values of other classes are
                  // skipped.
                  if(entry.getValue() instanceof MessageSetImpl)
                  {
                    final MessageSetImpl promptSet =
                        (MessageSetImpl)entry.getValue();
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                        365, promptSet.getType()));
                    valid.add(name);
                  }
                }
                else if(Conference.PARTICIPANT_ENTRY_ANNOUNCER.equals(name))
                {
                  // Entry and exit announcers use tags 284 and 286 respectively, each with the
                  // integer form of the announcer's modapi type.
                  if(entry.getValue() instanceof ParticipantAnnouncerImpl)
                  {
                    final ParticipantAnnouncerImpl announcer =
                        (ParticipantAnnouncerImpl)entry.getValue();
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                        284, announcer
                            .getModapiType().toInt()));
                    valid.add(name);
                  }
                }
                else if(Conference.PARTICIPANT_EXIT_ANNOUNCER.equals(name))
                {
                  if(entry.getValue() instanceof ParticipantAnnouncerImpl)
                  {
                    final ParticipantAnnouncerImpl announcer =
                        (ParticipantAnnouncerImpl)entry.getValue();
                    events.add(ASN_1_EVENT_FACTORY.createPrimitiveTag(0,
                        286, announcer
                            .getModapiType().toInt()));
                    valid.add(name);
                  }
                }
              }

              // Validation happens before anything is sent: if any requested property produced no
              // tag, perform throws at once with a map of only the rejected names and their
              // values.
              if(operation.isValidating()
                  && valid.size() != operation.getPropertyValues().size())
              {
                final Map<String,Object> badProperties =
                    new HashMap<String,Object>();
                for(final Map.Entry<String,Object> entry : operation
                    .getPropertyValues().entrySet())
                {
                  if(!valid.contains(entry.getKey()))
                    badProperties.put(entry.getKey(), entry.getValue());
                }
                throw new OperationExecutionException(LOGGER.format(
                    LogMessages.UCI0142, instance, badProperties));
              }

              // The connection both runs the task below and supplies the property values the task
              // compares against.
              final ConnectionImpl connection = instance.getConnection();
              // A final copy of the flag so the anonymous Callable can read it.
              final boolean customFieldsModified = customFieldsChanged;
              // The task's future becomes the operation's result; it completes with the set of
              // accepted names or with the exception thrown inside call().
              operation
                  .set(connection
                      .submit(new Callable<Set<String>>() {

                        public Set<String> call() throws Exception
                        {
                          // deltas maps each property that currently differs from its requested
                          // value to its present value, so a later difference from that value
                          // shows the bridge has applied the change. When validating only accepted
                          // names are examined; otherwise every requested name is.
                          final Map<String,Object> deltas =
                              new HashMap<String,Object>();
                          for(final String property :
                          operation.isValidating() ? valid : operation
                              .getPropertyValues().keySet())
                          {
                            if(!instance.getPropertyValue(property).equals(
                                operation.getPropertyValues().get(property)))
                            {
                              // CUSTOM_FIELDS is tracked only when a sent entry differs, since a
                              // list that differs only in entries that were never sent would not
                              // change and would keep the property pending until the wait ran out.
                              if(Conference.CUSTOM_FIELDS.equals(property))
                              {
                                if(customFieldsModified)
                                  deltas.put(property, instance
                                      .getPropertyValue(property));
                              }
                              else
                                deltas.put(property, instance
                                    .getPropertyValue(property));
                            }
                          }

                          // Blocks until the bridge replies to the Status message sent with the
                          // caller's authentication; a first reply other than CommandAck raises
                          // IOException and nothing is waited for.
                          final List<Message> rsp =
                              instance.send(authentication, new Status(events))
                                  .get();
                          LOGGER.log(Level.FINE, LogMessages.UCI0001, rsp);
                          // Only the first message of the reply list is inspected.
                          if(!(rsp.iterator().next() instanceof CommandAck))
                          {
                            throw new IOException(LOGGER.format(
                                LogMessages.UCI0139, instance, rsp));
                          }

                          // The cast reaches the statusUpdate lock and condition of this class;
                          // the performer is registered only for UserConferenceImpl.
                          final UserConferenceImpl checkInstance =
                              (UserConferenceImpl)instance;
                          // The lock is taken before the first check so any statusUpdate signal
                          // from here on is seen by the await; updates that landed between the
                          // acknowledgement and this point are caught by the immediate
                          // checkChanges call.
                          checkInstance.statusUpdateLock.lock();
                          try
                          {
                            checkChanges(deltas, instance);

                            // Waits up to 5 seconds in total. Each wake-up rechecks the pending
                            // properties and recomputes the time left; the loop ends when every
                            // property has changed, when the time is spent, or when await returns
                            // false on timeout.
                            final long end =
                                System.currentTimeMillis()
                                    + 5000L;
                            long waitTime = end - System.currentTimeMillis();
                            while(!deltas.isEmpty()
                                && waitTime > 0
                                && ((UserConferenceImpl)instance).statusUpdate
                                    .await(waitTime, TimeUnit.MILLISECONDS))
                            {
                              checkChanges(deltas, instance);
                              waitTime = end - System.currentTimeMillis();
                            }

                            // Properties still unchanged after the wait are reported with the
                            // values the caller asked for, not with the old values held in deltas.
                            if(!deltas.isEmpty())
                            {
                              final Map<String,Object> map =
                                  new HashMap<String,Object>();
                              for(final Map.Entry<String,Object> entry : deltas
                                  .entrySet())
                              {
                                map.put(entry.getKey(), operation
                                    .getPropertyValues().get(entry.getKey()));
                              }

                              throw new OperationExecutionException(
                                  LOGGER.format(LogMessages.UCI0140, instance,
                                      map));
                            }

                            // Success returns the names that produced tags, which for a
                            // non-validating request may be fewer than those supplied.
                            return valid;
                          } finally
                          {
                            ((UserConferenceImpl)instance).statusUpdateLock
                                .unlock();
                          }
                        }
                      }));
            }
          }, new BaseConferenceSecPerformer<MakeCall>(Verb.MAKE_CALL) {

            // MAKE_CALL is disabled in secured mode, on top of the inherited checks.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.getState().contains(States.SECURED_MODE);
            }

            // Moderators face two more rules: dial-out must be allowed by the last tag 368 value,
            // and under ENFORCE_PARTICIPANT_LIMITS the number of non-operator endpoints must be
            // below the maximum. Example: a maximum of 10 with 10 such endpoints hides the verb
            // from a moderator, while other authentication classes need only the inherited check.
            @Override protected boolean checkEnabledAs(BaseConferenceImpl instance,
                Class<? extends CPAuthentication> authClass)
            {
              if(super.checkEnabledAs(instance, authClass))
              {
                if(CPAuthModerator.class.isAssignableFrom(authClass))
                {
                  if(!((UserConferenceImpl)instance).allowModeratorDialout)
                    return false;

                  if(instance.isInState(States.ENFORCE_PARTICIPANT_LIMITS))
                  {
                    return instance.getEndPoints(
                        Filters.stateExcludesAll(States.OPERATOR)).size() < instance
                        .getMaxNumberOfParticipants();
                  }
                }
                return true;
              }
              return false;
            }

            // Dials a destination into this conference by one of two routes. Without a resource
            // pool, or with one that is not a special resource, a DialPlace command asks the
            // bridge to dial and the result waits for the new endpoint's call to be established.
            // With a special resource pool, a free link-line channel is accessed, dialled, placed
            // into the conference and then released. Either route ends with the new endpoint or a
            // failed future.
            @Override public void perform(final MakeCall operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              MediaResourcePool resourcePool =
                  operation.getMediaResourcePool();

              // A pool the caller is not permitted to use fails the operation at once with a
              // completed future, before any default pool is looked up.
              if(resourcePool != null && !resourcePool.isPermitted(authentication))
              {
                operation
                    .set(new CompletedFuture<EndPoint>(
                        new IllegalStateException(LOGGER.format(
                            LogMessages.UCI0002, resourcePool.getName()))));
                return;
              }

              final ConnectionImpl connection = instance.getConnection();
              // Without an explicit pool the connection's default is used; that may also be null,
              // which selects the DialPlace route.
              if(resourcePool == null)
              {
                resourcePool = connection.findDefaultMediaResourcePool();
              }

              // Only a non-null special resource pool selects the link-line route in the else
              // branch below.
              if(resourcePool == null || !resourcePool.isSpecialResource())
              {
                LOGGER.log(Level.INFO, LogMessages.UCI0027, operation
                    .getDestination(), instance);

                final DialPlace cmd;
                // The command class follows the conference's identification mode: secured
                // identified mode sends the participant identifier and secret PIN, identified mode
                // only the identifier, and any other mode just the destination.
                if(instance.getState().contains(
                    States.SECURED_IDENTIFIED_PARTICIPANT_MODE))
                {
                  cmd = new DialPlace52(
                      instance.getId().getConferenceNumber(),
                      operation.getDestination(),
                      operation.getUniqueParticpantIdentifier(),
                      operation.getSecretPIN());
                }
                else if(instance.getState().contains(
                    States.IDENTIFIED_PARTICIPANT_MODE))
                {
                  cmd = new DialPlace52(
                      instance.getId().getConferenceNumber(),
                      operation.getDestination(),
                      operation.getUniqueParticpantIdentifier());
                }
                else
                {
                  cmd = new DialPlace(
                      instance.getId().getConferenceNumber(),
                      operation.getDestination());
                }
                // Endpoint properties supply the channel name, company and Q&A priority; a null
                // name or company becomes an empty string, and the priority stays NORMAL unless
                // one is supplied.
                String newName = "";
                QAPriorityImpl priority = QAPriorityImpl.NORMAL;
                for(final Map.Entry<String,Object> entry : operation
                    .getEndPointProperties().entrySet())
                {
                  final String property = entry.getKey();
                  if(EndPoint.NAME.equals(property))
                  {
                    newName =
                        entry.getValue() == null ? "" : (String)entry.getValue();
                  }
                  else if(EndPoint.ORGANIZATION_NAME.equals(property))
                  {
                    cmd
                        .setChannelCompany(entry.getValue() == null
                            ? ""
                            : (String)entry.getValue());
                  }
                  else if(EndPoint.QA_PRIORITY.equals(property))
                  {
                    priority = (QAPriorityImpl)entry.getValue();
                  }
                }

                // Requested endpoint states become flags on the dial command. HELD uses the
                // connection's default hold source unless the conference's media source is a
                // MediaSourceImpl, whose hold type then takes precedence.
                // CONFERENCING_PROVIDER_LINK sets the moderator flag, the same as MODERATOR.
                for(final State state : operation.getEndPointStates())
                {
                  if(States.MUTED.equals(state))
                  {
                    cmd.setChannelMuted(true);
                  }
                  else if(States.HELD.equals(state))
                  {
                    int source = connection.getDefaultMediaSource().getModapiHoldType();
                    final MediaSource confSource = instance.getMediaSource();
                    if(confSource != null && confSource instanceof MediaSourceImpl)
                      source = ((MediaSourceImpl)confSource).getModapiHoldType();

                    cmd.setChannelHeld(true);
                    cmd.setChannelHoldMusicSource(source);
                  }
                  else if(States.SILENCED.equals(state))
                  {
                    cmd.setChannelSilenced(true);
                  }
                  else if(States.MODERATOR.equals(state))
                  {
                    cmd.setChannelModerator(true);
                  }
                  else if(States.CONFERENCING_PROVIDER_LINK.equals(state))
                  {
                    cmd.setChannelModerator(true);
                  }
                }

                // The name prefix is chosen after the states are read: a moderator flag, from
                // MODERATOR or CONFERENCING_PROVIDER_LINK, takes the moderator prefix; otherwise
                // the Q&A priority's prefix is applied.
                cmd.setChannelName(cmd.isChannelModerator()
                    ? QAPriorityImpl.applyModeratorPrefix(newName)
                    : priority.applyPrefix(newName));
                cmd.setConferenceNumber(instance.getId().getConferenceNumber());

                // The port group is the pool's name, or the literal default when no pool was found
                // at all.
                if(resourcePool != null)
                  cmd.setPortGroup(resourcePool.getName());
                else
                  cmd.setPortGroup("default");

                // The submitted task sends the dial command and waits on a listener that finishes
                // setting up the new endpoint; its future becomes the operation's result.
                operation
                    .set(connection
                        .submit(new Callable<EndPoint>() {
                          // Listener called when the bridge reports an endpoint for the dial
                          // command's sequence number. It is also the Future that call() waits on:
                          // every Future method forwards to the delegate, which onSequenceMatch
                          // completes with the endpoint or an exception.
                          class EPConnectedListener implements
                              ModapiSequenceListener<EndPointImpl>,
                              Future<EndPoint>
                          {

                            /**
                             * Holds the outcome until the waiter in call() collects it; it is set
                             * by set on success or by threw on any failure.
                             */
                            private FutureReference<EndPoint> delegate =
                                new FutureReference<EndPoint>();

                            /**
                             * Runs once the endpoint exists: waits for its call to go active and
                             * then established, applies the requested properties and states, and
                             * disconnects the endpoint if applying them fails. Each exit path
                             * completes the delegate, so the waiter in call() is released with a
                             * result or an error.
                             */
                            public void onSequenceMatch(final EndPointImpl instance)
                            {
                              try
                              {
                                // Both waits run under the endpoint's modapi state lock with its
                                // condition, so a state change signalled between a check and an
                                // await is not lost.
                                instance.getModapiStateLock().lock();
                                try
                                {
                                  // First wait, up to SHORT_TIME seconds, for the channel to
                                  // become active; awaitNanos returns the time left, so repeated
                                  // wake-ups do not extend the total.
                                  long nanosTimeout =
                                      TimeUnit.SECONDS.toNanos(SHORT_TIME);
                                  while(!instance.isModapiStateActive()
                                      && nanosTimeout > 0)
                                  {
                                    nanosTimeout =
                                        instance.getModapiStateChanged()
                                            .awaitNanos(nanosTimeout);
                                  }

                                  // If the channel is inactive then the call
                                  // was rejected immediately
                                  nanosTimeout =
                                      TimeUnit.SECONDS
                                          .toNanos(LONG_TIME);
                                  // Second wait: while the channel is active but not yet
                                  // established, wait up to LONG_TIME seconds; running out of time
                                  // fails the delegate with 'never answered'. The loop also ends
                                  // if the channel goes inactive, which the check after the lock
                                  // reports as a rejection.
                                  while(instance.isModapiStateActive()
                                      && !instance.isModapiStateEstablished())
                                  {
                                    if(nanosTimeout <= 0)
                                    {
                                      delegate
                                          .threw(new OperationExecutionException(
                                              "Call was never answered"));
                                      return;
                                    }
                                    nanosTimeout =
                                        instance.getModapiStateChanged()
                                            .awaitNanos(nanosTimeout);
                                  }
                                } finally
                                {
                                  instance.getModapiStateLock().unlock();
                                }

                                // Reached with the call established, or with the channel inactive,
                                // either because it dropped or because it never became active
                                // during the first wait.
                                if(!instance.isModapiStateEstablished())
                                {
                                  delegate
                                      .threw(new OperationExecutionException(
                                          "Call was rejected"));
                                  return;
                                }
                              } catch(final InterruptedException e)
                              {
                                // Interruption during either wait completes the delegate with the
                                // InterruptedException itself.
                                LOGGER.log(Level.FINE, LogMessages.UCI0030);
                                delegate.threw(e);
                                return;
                              }

                              // The endpoint properties from the request are applied with
                              // validation off, so properties the endpoint cannot take are dropped
                              // rather than failing; the result is awaited for up to SHORT_TIME
                              // seconds.
                              final ModifyDetails modifyDetails =
                                  instance.getConnection()
                                      .getOperationFactory().newModifyDetails();
                              modifyDetails.setValidating(false);
                              modifyDetails.setPropertyValues(operation
                                  .getEndPointProperties());

                              try
                              {
                                instance.execute(modifyDetails);
                                modifyDetails.get(
                                    SHORT_TIME,
                                    TimeUnit.SECONDS);
                              } catch(final InterruptedException e)
                              {
                                // Any failure here, including a timeout, completes the delegate
                                // with that exception and then disconnects the partly configured
                                // endpoint; the disconnect is not awaited.
                                LOGGER.log(Level.FINE, LogMessages.UCI0030);
                                delegate.threw(e);
                                instance.execute(instance.getConnection()
                                    .getOperationFactory().newDisconnect());
                                return;
                              } catch(final ExecutionException e)
                              {
                                delegate.threw(e);
                                instance.execute(instance.getConnection()
                                    .getOperationFactory().newDisconnect());
                                return;
                              } catch(final OperationExecutionException e)
                              {
                                delegate.threw(e);
                                instance.execute(instance.getConnection()
                                    .getOperationFactory().newDisconnect());
                                return;
                              } catch(final TimeoutException e)
                              {
                                delegate.threw(e);
                                instance.execute(instance.getConnection()
                                    .getOperationFactory().newDisconnect());
                                return;
                              }

                              // Candidate verbs start as every Verb value. A verb whose operation
                              // does not change state is dropped the first time it is seen, and a
                              // verb that has been applied is dropped too, so later states scan a
                              // shorter list.
                              final List<Verb> verbs =
                                  new ArrayList<Verb>(Arrays.asList(Verb
                                      .values()));

                              for(final State state : operation
                                  .getEndPointStates())
                              {
                                // States the endpoint already has need no operation, for example
                                // MUTED when the dial command already muted the channel.
                                if(instance.isInState(state))
                                  continue;

                                final Iterator<Verb> it = verbs.iterator();
                                while(it.hasNext())
                                {
                                  final Verb verb = it.next();
                                  // A fresh operation is created per verb just to learn whether it
                                  // changes state and, if so, which state it targets.
                                  final Operation op =
                                      instance.getConnection()
                                          .getOperationFactory().newOperation(
                                              verb);
                                  if(op instanceof StateChangingOperation)
                                  {
                                    final StateChangingOperation sco =
                                        (StateChangingOperation)op;

                                    // A verb targeting the wanted state is switched on and
                                    // executed, with up to SHORT_TIME seconds for its result; any
                                    // failure completes the delegate exceptionally and disconnects
                                    // the endpoint.
                                    if(state.equals(sco.getState()))
                                    {
                                      sco.on();

                                      try
                                      {
                                        instance.execute(op);
                                        op.get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);
                                      } catch(final InterruptedException e)
                                      {
                                        LOGGER.log(Level.INFO, LogMessages.UCI0030);
                                        delegate.threw(e);
                                        instance.execute(instance
                                            .getConnection()
                                            .getOperationFactory()
                                            .newDisconnect());
                                        return;
                                      } catch(final ExecutionException e)
                                      {
                                        LOGGER.log(Level.INFO, e);
                                        delegate.threw(e);
                                        instance.execute(instance
                                            .getConnection()
                                            .getOperationFactory()
                                            .newDisconnect());
                                        return;
                                      } catch(final UnsupportedOperationException e)
                                      {
                                        delegate.threw(e);
                                        instance.execute(instance
                                            .getConnection()
                                            .getOperationFactory()
                                            .newDisconnect());
                                        return;
                                      } catch(final TimeoutException e)
                                      {
                                        delegate.threw(e);
                                        instance.execute(instance
                                            .getConnection()
                                            .getOperationFactory()
                                            .newDisconnect());
                                        return;
                                      }

                                      // The applied verb is removed so later states skip it; the
                                      // scan continues, so another verb targeting the same state
                                      // would also be executed.
                                      it.remove();
                                    }
                                  }
                                  else
                                  {
                                    it.remove();
                                  }
                                }
                              }

                              // Every requested property and state has been handled, so the
                              // endpoint becomes the result.
                              delegate.set(instance);
                            }

                            public boolean cancel(boolean mayInterruptIfRunning)
                            {
                              return delegate.cancel(mayInterruptIfRunning);
                            }

                            public boolean isCancelled()
                            {
                              return delegate.isCancelled();
                            }

                            public boolean isDone()
                            {
                              return delegate.isDone();
                            }

                            public EndPoint get() throws InterruptedException,
                                ExecutionException
                            {
                              return delegate.get();
                            }

                            public EndPoint get(long timeout, TimeUnit unit)
                                throws InterruptedException,
                                ExecutionException,
                                TimeoutException
                            {
                              return delegate.get(timeout, unit);
                            }

                          }

                          // Sends the dial command and needs a DialPlaceAck; its command sequence
                          // is used to register the listener for the endpoint the bridge will
                          // report. call() then waits up to 65 seconds for the listener's outcome,
                          // and a TimeoutException from that wait fails the operation.
                          public EndPoint call() throws Exception
                          {
                            LOGGER.log(Level.FINE, LogMessages.UCI0028, cmd);
                            final List<Message> rsp = connection.send(authentication, cmd).get();
                            final Message r = rsp.iterator().next();

                            if(r instanceof DialPlaceAck)
                            {
                              LOGGER.log(Level.FINE, LogMessages.UCI0029, r);
                              final DialPlaceAck ack = (DialPlaceAck)r;
                              final EPConnectedListener seqListener =
                                  new EPConnectedListener();
                              connection.setCommandSequenceListener(
                                  EndPointImpl.class, ack
                                      .getCommandSequence(), seqListener);
                              return seqListener.get(
                                  65L,
                                  TimeUnit.SECONDS);
                            }
                            else
                            {
                              // Any other first reply fails with an OperationExecutionException
                              // naming the destination, the conference and the reply.
                              throw new OperationExecutionException(
                                  LOGGER.format(LogMessages.UCI0033, operation
                                      .getDestination(), instance.getId(), r));
                            }
                          }
                        }));
              }
              else
              {
                // Link-line route: the dial happens on a spare channel from the configured
                // link-line range, which is then moved into this conference and released once the
                // call is established.
                final String number = operation.getDestination();
                final MediaResourcePoolImpl rp =
                    (MediaResourcePoolImpl)resourcePool;

                operation
                    .set(connection
                        .submit(
                            new Callable<EndPoint>() {
                              public EndPoint call() throws Exception
                              {
                                connection.removePhantomOperator(authentication);
                                LOGGER.log(Level.FINE, LogMessages.UCI0003, operation, instance);
                                // Channels are tried from the link-line start up to but excluding
                                // start plus count. Example: a start of 100 and a count of 4 try
                                // 100, 101, 102 and 103.
                                int useChannel =
                                    connection.getConfig().getLinkLineChannelStart();
                                final int lastChannel =
                                    useChannel
                                        + connection.getConfig().getLinkLineChannelCount();

                                LOGGER.log(Level.FINER, LogMessages.UCI0004, useChannel);
                                List<Message> resp = Collections.emptyList();

                                // The loop breaks with useChannel on the first channel the bridge
                                // accepts; if none is accepted it ends with useChannel equal to
                                // lastChannel.
                                EndPoint chanEP;
                                for(; useChannel < lastChannel; useChannel++)
                                {
                                  chanEP = connection.lookupEndPoint(useChannel);

                                  if((LOGGER.isEnabledFor(Level.FINEST)))
                                  {
                                    if(chanEP != null)
                                    {
                                      LOGGER.log(
                                          Level.FINEST,
                                          LogMessages.UCI0005,
                                          new Object[]
                                          {chanEP, useChannel,
                                           chanEP.isActive()
                                               ? 1 : 0});
                                    }
                                    else
                                    {
                                      LOGGER
                                          .log(Level.FINEST,
                                              LogMessages.UCI0006, useChannel);
                                    }
                                  }

                                  // A channel is tried only when no endpoint occupies it or its
                                  // endpoint is inactive; AccessChannel must answer
                                  // ChannelAccessed within SHORT_TIME seconds, otherwise the next
                                  // channel is tried.
                                  if(chanEP == null
                                      || !chanEP.isActive())
                                  {
                                    LOGGER.log(Level.FINER, LogMessages.UCI0007, useChannel);
                                    resp =
                                        instance.send(authentication,
                                            new AccessChannel(useChannel)).get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);

                                    if(resp.get(0) instanceof ChannelAccessed)
                                    {
                                      LOGGER.log(Level.FINEST, LogMessages.UCI0008, useChannel);
                                      break;
                                    }
                                    else
                                    {
                                      LOGGER.log(Level.FINER, LogMessages.UCI0009, useChannel, resp
                                          .get(0));
                                    }
                                  }
                                }

                                LOGGER.log(Level.FINER, LogMessages.UCI0010,useChannel);
                                // Proceeding needs all three conditions: the loop stopped early, a
                                // reply exists and it is ChannelAccessed. An exhausted range fails
                                // with an IOException naming the pool.
                                if(useChannel < lastChannel
                                    && !resp.isEmpty()
                                    && resp.get(0) instanceof ChannelAccessed)
                                {
                                  LOGGER.log(Level.FINE, LogMessages.UCI0012, useChannel);
                                  final ChannelAccessed channelAccessed =
                                      (ChannelAccessed)resp.get(0);
                                  LOGGER.log(Level.FINE, LogMessages.UCI0013, channelAccessed);
                                  // The channel number comes from the bridge's ChannelAccessed
                                  // reply, and it is this number that is dialled, placed and later
                                  // released.
                                  final int channelNumber =
                                      channelAccessed.getChannelNumber();

                                  EndPointImpl impl;
                                  try
                                  {
                                    LOGGER.log(Level.INFO, LogMessages.UCI0014,
                                        channelNumber, authentication, number);
                                    // ChannelDial replaces any previous dial string (append false)
                                    // and carries the name and company from the endpoint
                                    // properties; no Q&A priority prefix is applied on this route.
                                    final ChannelDial cmd =
                                        new ChannelDial();
                                    cmd.setDialString(number);
                                    cmd
                                        .setChannelNumber(channelNumber);
                                    cmd.setAppend(false);

                                    for(final Map.Entry<String,Object> entry : operation
                                        .getEndPointProperties().entrySet())
                                    {
                                      final String property = entry.getKey();
                                      if(EndPoint.NAME.equals(property))
                                      {
                                        cmd
                                            .setChannelName(entry.getValue() == null
                                                ? ""
                                                : (String)entry.getValue());
                                      }
                                      else if(EndPoint.ORGANIZATION_NAME
                                          .equals(property))
                                      {
                                        cmd
                                            .setChannelCompany(entry.getValue() == null
                                                ? ""
                                                : (String)entry.getValue());
                                      }
                                    }

                                    resp = instance.send(authentication, cmd).get(
                                                        SHORT_TIME,
                                                        TimeUnit.SECONDS);
                                    // A missing or non-acknowledgement reply fails the dial; the
                                    // catch below then releases the channel.
                                    if(resp.isEmpty()
                                        || !(resp.get(0) instanceof CommandAck))
                                    {
                                      throw new IOException(
                                          "Could not dial line: " + resp);
                                    }

                                    LOGGER.log(Level.FINE,
                                                LogMessages.UCI0015,
                                                channelNumber, number, resp.get(0));

                                    EndPointImpl endPoint = null;
                                    LOGGER.log(Level.FINER,
                                            LogMessages.UCI0016);
                                    // Polls every 50 ms for up to SHORT_TIME seconds for an
                                    // endpoint to appear on the dialled channel; count only feeds
                                    // the log.
                                    final long giveUp =
                                        System.currentTimeMillis()
                                            + TimeUnit.SECONDS
                                                .toMillis(SHORT_TIME);
                                    long count = 0L;
                                    while(giveUp > System.currentTimeMillis())
                                    {
                                      endPoint =
                                          connection
                                              .lookupEndPoint(channelNumber);

                                      if(endPoint != null)
                                      {
                                        break;
                                      }

                                      LOGGER.log(
                                          Level.FINER,
                                          LogMessages.UCI0017,
                                          count);
                                      connection
                                          .sleepWhileConnected(50L);
                                      count++;
                                    }

                                    if(endPoint == null)
                                    {
                                      // The call was rejected (e.g. invalid
                                      // number)
                                      throw new OperationExecutionException(
                                          "Call was rejected");
                                    }

                                    // Now that the call is in progress, place
                                    // the line in the conference

                                    final int confNumber =
                                        instance.getId()
                                            .getConferenceNumber();

                                    LOGGER
                                        .log(
                                            Level.FINE,
                                            LogMessages.UCI0018,
                                            confNumber);

                                    // The conferee codes are copied into an array so the first one
                                    // can be sent with the placement message.
                                    final String confCodes[] =
                                        instance.getConfereeCodes().toArray(
                                            new String[instance
                                                .getConfereeCodes().size()]);
                                    LOGGER.log(Level.FINER,
                                                LogMessages.UCI0019,
                                                confCodes.length);

                                    // The placement message follows the same identification rules
                                    // as DialPlace. In the two identified modes it is only built
                                    // here, leaving resp holding the ChannelDial acknowledgement;
                                    // in the plain mode it is sent at once, with the first
                                    // conferee code when there is one.
                                    final Message o;
                                    if(instance
                                        .getState()
                                        .contains(
                                            States.SECURED_IDENTIFIED_PARTICIPANT_MODE))
                                    {
                                      o =
                                          new PlaceChannelInConference52(
                                              channelNumber, confNumber,
                                              confCodes[0], operation
                                                  .getUniqueParticpantIdentifier(),
                                              operation.getSecretPIN());
                                    }
                                    else if(instance.getState().contains(
                                        States.IDENTIFIED_PARTICIPANT_MODE))
                                    {
                                      o =
                                          new PlaceChannelInConference52(
                                              channelNumber, confNumber,
                                              confCodes[0], operation
                                                  .getUniqueParticpantIdentifier());
                                    }
                                    else
                                    {
                                      if(confCodes.length > 0)
                                      {
                                        LOGGER.log(Level.FINER,
                                                    LogMessages.UCI0020,
                                                    confCodes[0]);
                                        o =
                                            new PlaceChannelInConference(
                                                channelNumber, confNumber,
                                                confCodes[0]);
                                        resp =
                                            instance.send(
                                                authentication, o).get(
                                                SHORT_TIME,
                                                TimeUnit.SECONDS);
                                      }
                                      else
                                      {
                                        LOGGER.log(Level.FINER,
                                                LogMessages.UCI0021);
                                        o =
                                            new PlaceChannelInConference(
                                                channelNumber, confNumber);
                                        resp =
                                            instance.send(
                                                authentication,
                                                o).get(
                                                SHORT_TIME,
                                                TimeUnit.SECONDS);
                                      }
                                    }

                                    // If resp is not an acknowledgement only a warning is logged.
                                    // Otherwise o is sent here and its reply must be an
                                    // acknowledgement, or the attempt fails with IOException and
                                    // the catch below releases the channel.
                                    if(resp.isEmpty()
                                        || !(resp.get(0) instanceof CommandAck))
                                    {
                                      LOGGER.log(Level.WARNING, LogMessages.UCI0022, endPoint,
                                                instance, resp, confNumber);
                                    }
                                    else
                                    {
                                      LOGGER.log(Level.FINER,
                                                  LogMessages.UCI0023);
                                      resp =
                                          instance.send(authentication, o).get(
                                              SHORT_TIME, TimeUnit.SECONDS);
                                      LOGGER.log(Level.INFO,
                                                  LogMessages.UCI0024,
                                                  resp, confNumber);
                                      if(resp.isEmpty()
                                          || !(resp.get(0) instanceof CommandAck))
                                      {
                                        LOGGER.log(Level.WARNING,
                                                    LogMessages.UCI0025,
                                                    new Object[]{endPoint, instance,
                                                                 resp, confNumber});

                                        throw new IOException(
                                            LOGGER.format(
                                                LogMessages.UCI0025, endPoint,
                                                instance, resp,
                                                confNumber));
                                      }
                                    }

                                    // Mute, silence, moderator and virtual-link-line states become
                                    // one SetChannelFlags message, sent only when at least one of
                                    // them was requested.
                                    final SetChannelFlags flags =
                                        new SetChannelFlags(
                                            channelNumber);
                                    boolean sendFlags = false;

                                    for(final State state : operation
                                        .getEndPointStates())
                                    {
                                      if(States.MUTED.equals(state))
                                      {
                                        flags.setValue(
                                            ChannelFlag.MUTED, Boolean.TRUE);
                                        sendFlags = true;
                                      }
                                      else if(States.SILENCED.equals(state))
                                      {
                                        flags.setValue(
                                            ChannelFlag.SILENCED, Boolean.TRUE);
                                        sendFlags = true;
                                      }
                                      else if(States.MODERATOR.equals(state))
                                      {
                                        flags.setValue(
                                            ChannelFlag.MODERATOR, Boolean.TRUE);
                                        sendFlags = true;
                                      }
                                      else if(States.CONFERENCING_PROVIDER_LINK
                                          .equals(state))
                                      {
                                        flags.setValue(
                                            ChannelFlag.VIRTUAL_LINK_LINE,
                                            Boolean.TRUE);
                                        sendFlags = true;
                                      }
                                    }

                                    // The flags and hold messages are both sent before either
                                    // reply is awaited, so the two requests overlap; each reply is
                                    // then checked within SHORT_TIME seconds, flags first.
                                    final Future<List<Message>> setFlagsFuture;
                                    if(sendFlags)
                                    {
                                      setFlagsFuture =
                                          instance.send(authentication,
                                              flags);
                                    }
                                    else
                                    {
                                      // No flags to set
                                      setFlagsFuture = null;
                                    }

                                    final Future<List<Message>> setHoldFuture;
                                    if(operation.getEndPointStates().contains(
                                        States.HELD))
                                    {
                                      // Hold source selection matches the DialPlace route: a
                                      // conference MediaSourceImpl overrides the connection's
                                      // default hold type.
                                      int source = connection.getDefaultMediaSource().getModapiHoldType();
                                      MediaSource confSource = instance.getMediaSource();
                                      if(confSource != null && confSource instanceof MediaSourceImpl)
                                        source = ((MediaSourceImpl)confSource).getModapiHoldType();

                                      setHoldFuture =
                                          instance.send(authentication,
                                              new ChannelPutOnHold(
                                                  channelNumber, source));
                                    }
                                    else
                                    {
                                      // No hold
                                      setHoldFuture = null;
                                    }

                                    // An unacknowledged flags reply fails the attempt with the
                                    // requested states and the reply in the message.
                                    if(setFlagsFuture != null)
                                    {
                                      resp =
                                          setFlagsFuture.get(
                                              SHORT_TIME,
                                              TimeUnit.SECONDS);
                                      if(resp.isEmpty()
                                          || !(resp.get(0) instanceof CommandAck))
                                      {
                                        LOGGER.log(Level.WARNING, LogMessages.UCI0135, 
                                                   new Object[]{operation.getEndPointStates(), resp});
                                        throw new IOException(
                                            LOGGER.format(
                                                LogMessages.UCI0135, operation.getEndPointStates(),
                                                resp));
                                      }
                                    }

                                    if(setHoldFuture != null)
                                    {
                                      resp =
                                          setHoldFuture.get(
                                              SHORT_TIME,
                                              TimeUnit.SECONDS);
                                      if(resp.isEmpty()
                                          || !(resp.get(0) instanceof CommandAck))
                                      {
                                        LOGGER.log(Level.WARNING, LogMessages.UCI0136, resp);
                                        throw new IOException(
                                            LOGGER.format(
                                                LogMessages.UCI0136, resp));
                                      }
                                    }

                                    // Finally update the attributes on the new
                                    // endpoint
                                    final ModifyDetails modifyDetails =
                                        endPoint.getConnection()
                                            .getOperationFactory()
                                            .newModifyDetails();
                                    // The request's endpoint properties are applied without
                                    // validation, and the result is not awaited; the call-state
                                    // wait below proceeds regardless.
                                    modifyDetails.setValidating(false);
                                    modifyDetails.setPropertyValues(operation
                                        .getEndPointProperties());
                                    endPoint.execute(modifyDetails);

                                    // Waits up to LONG_TIME seconds under the endpoint's state
                                    // lock for the call to be established; a timeout reports
                                    // 'never answered', and a channel that went inactive without
                                    // being established reports 'Call was rejected'.
                                    long nanosTimeout =
                                        TimeUnit.SECONDS
                                            .toNanos(LONG_TIME);
                                    endPoint.getModapiStateLock().lock();
                                    try
                                    {
                                      while(endPoint.isModapiStateActive()
                                          && !endPoint.isModapiStateEstablished())
                                      {
                                        if(nanosTimeout <= 0)
                                        {
                                          throw new OperationExecutionException(
                                              "Call was never answered");
                                        }

                                        nanosTimeout =
                                            endPoint.getModapiStateChanged()
                                                .awaitNanos(nanosTimeout);
                                      }

                                      if(!endPoint.isModapiStateEstablished())
                                      {
                                        throw new OperationExecutionException(
                                            "Call was rejected");
                                      }
                                    } finally
                                    {
                                      endPoint.getModapiStateLock().unlock();
                                    }

                                    LOGGER.log(Level.FINER,
                                                LogMessages.UCI0026, endPoint);
                                    impl = endPoint;
                                  } catch(final Throwable e)
                                  {
                                    // Any failure after the channel was accessed releases it with
                                    // ReleaseChannel. If the release is not acknowledged, an
                                    // IOException about the release replaces the original error;
                                    // otherwise the original Throwable is rethrown to fail the
                                    // operation.
                                    LOGGER.log(Level.FINE,
                                                LogMessages.OI0007,
                                                channelNumber, instance);
                                    resp =
                                        connection.send(authentication,
                                                        new ReleaseChannel(
                                                                           channelNumber)).get(
                                                        SHORT_TIME,
                                                        TimeUnit.SECONDS);

                                    if(resp.isEmpty()
                                        || !(resp.get(0) instanceof CommandAck))
                                    {
                                      LOGGER.log(Level.WARNING, LogMessages.OI0008,
                                                new Object[]{channelNumber, resp});

                                      throw new IOException(
                                          LOGGER
                                              .format(LogMessages.OI0008,
                                                  channelNumber, resp));
                                    }
                                    else
                                    {
                                      throw e;
                                    }
                                  }

                                  // Release the accessed link line channel
                                  LOGGER.log(Level.FINE,
                                              LogMessages.OI0007,
                                              channelNumber, instance);
                                  // The link-line channel is released on success as well, and an
                                  // unacknowledged release fails the operation even though the
                                  // call itself was established.
                                  resp =
                                      connection.send(authentication,
                                                      new ReleaseChannel(
                                                                         channelNumber)).get(
                                                      SHORT_TIME,
                                                      TimeUnit.SECONDS);

                                  if(resp.isEmpty()
                                      || !(resp.get(0) instanceof CommandAck))
                                  {
                                    LOGGER.log(Level.WARNING, LogMessages.OI0008,
                                              new Object[]{channelNumber, resp});

                                    throw new IOException(
                                        LOGGER
                                            .format(LogMessages.OI0008,
                                                channelNumber, resp));
                                  }

                                  return impl;
                                }
                                else
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0011, rp));
                                }
                              }
                            }));
              }
            }
          }, new BaseConferenceSecPerformer<MakeCallsFromList>(
              Verb.MAKE_CALLS_FROM_LIST) {

            // Sends a blast dial-out for an ad hoc list, a stored call list, or both.
            // Preconditions are checked in perform and failures become completed futures; the
            // entries are then split into BlastDialOut commands of at most 11 entries, which a
            // submitted task sends together.
            @Override public void perform(final MakeCallsFromList operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final ConnectionImpl conn =
                  instance.getConnection();
              final URLFactory urlFactory = conn.getUrlFactory();

              // At least one source is needed: an empty ad hoc array together with an empty
              // call-list URI fails with IllegalArgumentException.
              if(operation.getAdhocCallList().length == 0
                  && "".equals(operation.getCallListURI()))
              {
                operation.set(new CompletedFuture<Boolean>(
                    new IllegalArgumentException(LOGGER.format(
                        LogMessages.UCI0034))));
                return;
              }

              final SystemConfiguration conf =
                  conn.getConfig();

              // Refuses when the connection's endpoints already fill the configured user channel
              // count. Example: a count of 120 with 120 endpoints fails, while 119 endpoints let
              // the request proceed.
              final int maxNumChannels =
                  (conf.getUserChannelCount());

              if(maxNumChannels <= conn.getEndPoints().size())
              {
                operation.set(new CompletedFuture<Boolean>(
                    new IllegalStateException(
                        LOGGER.format(LogMessages.UCI0035, operation))));
                return;
              }

              // The default pool is looked up before the permission check here, so the default
              // itself must also be permitted to the caller.
              MediaResourcePool resourcePool =
                  operation.getMediaResourcePool();

              if(resourcePool == null)
                resourcePool =
                    instance.getConnection()
                        .findDefaultMediaResourcePool();

              if(resourcePool != null && !resourcePool.isPermitted(authentication))
              {
                operation.set(new CompletedFuture<Boolean>(
                    new IllegalStateException(
                        LOGGER.format(LogMessages.UCI0036, resourcePool
                        .getName()))));
                return;
              }

              // Special resource pools, which MakeCall uses for its link-line route, are refused
              // for blast dialling.
              if(resourcePool != null && resourcePool.isSpecialResource())
              {
                operation.set(new CompletedFuture<Boolean>(
                    new IllegalStateException(LOGGER.format(
                        LogMessages.UCI0037,
                        resourcePool.getName()))));
                return;
              }

              // The starting channel comes from the pool's free-channel search; with no pool at
              // all it is 0, and a failed search fails the operation.
              final int initialChannel;
              if(resourcePool != null)
              {
                try
                {
                  initialChannel =
                      ((MediaResourcePoolImpl)resourcePool).getFreeChannel(
                          true, instance.getConnection());
                } catch(final ExecutionException e)
                {
                  operation.set(new CompletedFuture<Boolean>(
                      new IllegalStateException(LOGGER.format(
                          LogMessages.UCI0038))));
                  return;
                }
              }
              else
              {
                initialChannel = 0;
              }

              // The ad hoc entries come first in the dialling order.
              final List<CallListContents> callListContents =
                  new ArrayList<CallListContents>(Arrays.asList(operation
                      .getAdhocCallList()));

              // The stored list is fetched synchronously and appended after the ad hoc entries; if
              // the fetch is interrupted or fails, the error is logged and dialling goes on with
              // the ad hoc entries alone.
              if(!"".equals(operation.getCallListURI()))
              {
                final CallListGet callListGet =
                    instance.getConnection()
                        .getOperationFactory().newCallListGet();
                callListGet.setCallListURI(operation.getCallListURI());
                callListGet.setSecurityCode(operation.getSecurityCode());
                try
                {
                  callListContents.addAll((instance
                      .getConnection().execute(callListGet)).get());
                } catch(final InterruptedException e)
                {
                  LOGGER.log(Level.SEVERE, e,
                      LogMessages.UCI0143,operation.getCallListURI());
                } catch(final ExecutionException e)
                {
                  LOGGER.log(Level.SEVERE, e,
                      LogMessages.UCI0143,operation.getCallListURI());
                }
              }

              final List<BlastDialOut> cmds = new ArrayList<BlastDialOut>();
              boolean initialMessage = true;
              final List<DialingDetails> dialingList =
                  new ArrayList<DialingDetails>();

              String dialListName = "";

              // The dial list name is the resource part extracted from the call-list URI, or empty
              // for a purely ad hoc request.
              if(!"".equals(operation.getCallListURI()))
                dialListName =
                    urlFactory.extractURIResource(operation
                        .getCallListURI());

              // prepare the blast commands; max of 11 "participants" per
              // command
              LOGGER.log(Level.FINE,LogMessages.UCI0039);
              // Chunking: before an entry is added, a list already holding 11 is turned into a
              // command. Example: 25 entries give commands of 11, 11 and 3; exactly 11 give a
              // single command; no entries give one command with an empty list. Only the first
              // command has initialMessage true.
              for(final CallListContents cd : callListContents)
              {
                if(dialingList.size() == 11)
                {
                  // Each command carries the conference number, security code, the same starting
                  // channel and list name, and an announcement number parsed as an integer from
                  // the annunciator URI's resource, or 242 when no annunciator is given.
                  final BlastDialOut cmd =
                      new BlastDialOut(
                          instance.getId().getConferenceNumber(),
                          operation.getSecurityCode(),
                          operation.getAnnunciatorURIToPlay() != null
                              ? Integer.parseInt(urlFactory
                                  .extractURIResource(operation
                                      .getAnnunciatorURIToPlay().getMediaURI()))
                              : 242,
                          initialChannel, initialMessage, dialListName,
                          dialingList);

                  LOGGER.log(Level.FINER,LogMessages.UCI0040, cmd);

                  cmds.add(cmd);

                  initialMessage = false;
                  dialingList.clear();
                }

                // Each entry keeps name, destination, organisation and moderator flag; a missing
                // Q&A priority becomes QA_NORMAL_PRIORITY, and a present one is mapped by its
                // toString name onto DialingDetails.QaPriority.
                dialingList.add(new DialingDetails(cd.getCalleeName(), cd
                    .getCallDestination(), cd.getCalleeOrganisation(),
                    cd
                        .getQAPriority() != null
                        ? DialingDetails.QaPriority.valueOf(cd
                            .getQAPriority().toString())
                        : DialingDetails.QaPriority.QA_NORMAL_PRIORITY, cd
                        .isModerator()));
              }

              // The entries left over after the loop form the last command, which is built even
              // when the list is empty.
              final BlastDialOut cmd =
                  new BlastDialOut(instance.getId().getConferenceNumber(),
                      operation.getSecurityCode(),
                      operation.getAnnunciatorURIToPlay() != null
                          ? Integer.parseInt(urlFactory
                              .extractURIResource(operation
                                  .getAnnunciatorURIToPlay().getMediaURI()))
                          : 242,
                      initialChannel, initialMessage, dialListName,
                      dialingList);

              // Marks the command that closes the sequence.
              cmd.setFinalMsg(true);

              LOGGER.log(Level.FINER,LogMessages.UCI0040, cmd);

              cmds.add(cmd);

              // submit the task
              operation
                  .set(instance.getConnection()
                      .submit(new Callable<Boolean>() {

                        // All commands go out in one send; the result is true when the first reply
                        // is CommandAck and false otherwise, with the operation and reply logged
                        // as a warning.
                        public Boolean call() throws Exception
                        {
                          final List<Message> resp =
                              instance.getConnection().send(
                                  authentication, cmds).get();
                          if(resp.get(0) instanceof CommandAck)
                          {
                            LOGGER.log(Level.INFO,LogMessages.UCI0041);
                            return true;
                          }
                          LOGGER.log(Level.WARNING,LogMessages.UCI0042, operation,
                              resp.get(0));
                          return false;
                        }
                      }));

            }
          }, new BaseConferenceSecPerformer<Mute>(Verb.MUTE,
              StdSecPerformer.SecLevel.MODERATOR,
              StdSecPerformer.SecLevel.MODERATOR, true, true, false) {

            // Under FLEX call flow any caller passing the inherited check may mute the conference;
            // under other call flows connection and operator authentications are excluded.
            @Override protected boolean checkEnabledAs(BaseConferenceImpl instance,
                Class<? extends CPAuthentication> authClass)
            {
              return (ConferenceCallFlowImpl.FLEX.equals(instance
                  .getCallFlow()) || (!Connection.class
                  .isAssignableFrom(authClass) && !Operator.class
                  .isAssignableFrom(authClass)))
                  && super.checkEnabledAs(instance, authClass);
            }

            // Two ways to mute the whole conference. Under FLEX call flow, for callers that are
            // not moderators, status tag 366 is sent with 1 or 0; otherwise SetConferenceFlags
            // carries the moderator's channel and the MUTEALL value. In both, the requested mode
            // is resolved against the current MUTED state.
            @Override public void perform(Mute operation,
                CPAuthentication authentication, BaseConferenceImpl instance)
            {
              if(ConferenceCallFlowImpl.FLEX
                  .equals(instance.getCallFlow())
                  && !(authentication instanceof CPAuthModerator))
              {
                operation
                    .set(successOnStatusCmdAck(instance, authentication,
                        366, operation.getMode()
                            .eval(
                                instance.isInState(States.MUTED),
                                1,
                                0)));
              }
              else
              {
                // This branch casts the caller to CPAuthModerator, whose endpoint channel number
                // is sent together with MUTEALL_MOD_ID set.
                final SetConferenceFlags cmd =
                    new SetConferenceFlags(
                        instance.getId().getConferenceNumber());
                final CPAuthModerator authModerator =
                    (CPAuthModerator)authentication;
                cmd
                    .setChannelNumber(authModerator.getEndPointId()
                        .getChannelNumber());

                cmd.setValue(ConferenceFlag.MUTEALL_MOD_ID, true);

                cmd.setValue(ConferenceFlag.MUTEALL, operation.getMode()
                    .eval(instance.isInState(States.MUTED), true, false));

                operation.set(successOnCmdAck(instance, authentication, cmd));
              }
            }

          }, new BaseConferenceSecPerformer<LectureMode>(Verb.LECTURE_MODE) {

            // Moderators see lecture mode only when the bridge configuration enables moderator
            // lecture; other callers need only the inherited check.
            @Override protected boolean checkAvailableAs(ConnectionImpl connection,
                Class<? extends CPAuthentication> authClass)
            {
              return super.checkAvailableAs(connection, authClass)
                  && (!CPAuthModerator.class.isAssignableFrom(authClass) || connection
                      .getConfig().isModeratorLectureEnabled());
            }

            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isAccessConference();
            }

            // Sends status tag 261 with 1 or 0, resolved from the mode and the current
            // LECTURE_MODE state, and uses the future from successOnStatusCmdAck as the result.
            @Override public void perform(final LectureMode operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {

              operation
                  .set(successOnStatusCmdAck(instance, authentication,
                      261, operation
                          .getMode().eval(
                              instance.isInState(States.LECTURE_MODE),
                              1, 0)));
            }

          }, new BaseConferenceSecPerformer<Access>(Verb.ACCESS,
              StdSecPerformer.SecLevel.OPERATOR,
              StdSecPerformer.SecLevel.OPERATOR, false, true, true) {
            // ACCESS is disabled in secured mode and on access conferences, on top of the
            // inherited checks.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.getState().contains(States.SECURED_MODE)
                  && !instance.isAccessConference();
            }

            // Moves the operator's channel so it speaks in this conference, or back to the
            // operator conference. The task compares the current access, meaning present here and
            // not observe-only, with the requested one and stops if they match; otherwise it
            // unmutes an operator already here, or performs a muted move and waits for the
            // endpoint's parent conference to change.
            @Override public void perform(final Access operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              assert authentication instanceof OperatorImpl;
              final OperatorImpl operator = (OperatorImpl)authentication;

              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Boolean>() {
                            public Boolean call() throws Exception
                            {
                              final int conferenceNumber =
                                  instance.getId()
                                      .getConferenceNumber();

                              final EndPointImpl operEndPoint =
                                  (EndPointImpl)operator.getEndPoint();
                              final boolean instanceHasOperator =
                                  operator.isInUserConference(instance);

                              // 1. Evaluate.
                              final boolean oldInstanceAccessed =
                                  (instanceHasOperator && !operEndPoint
                                      .getState().contains(States.OBSERVE_ONLY));
                              // Example: an operator observing this conference has
                              // oldInstanceAccessed false; turning access on yields true, and
                              // since the operator is already here, case 3a follows.
                              final boolean newInstanceAccessed =
                                  operation.getMode().eval(oldInstanceAccessed,
                                      true, false);

                              // 2. Optimize.
                              if(newInstanceAccessed == oldInstanceAccessed)
                              {
                                return newInstanceAccessed;
                              }

                              // Used by several of the pending cases.
                              final int operatorChannelNumber =
                                  operator.getOperatorChannelNumber();

                              // 3. Execute.

                              // 3a. Operator already in the conference; just
                              // unmute it.
                              if(newInstanceAccessed && instanceHasOperator)
                              {
                                // The reply is not enforced: a missing or different reply is only
                                // logged and access is still reported as granted.
                                final MuteOperator command =
                                    new MuteOperator(operatorChannelNumber,
                                        false);
                                final List<Message> resp =
                                    operator
                                        .send(command)
                                        .get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof MuteAck))
                                {
                                  LOGGER.log(Level.FINE,LogMessages.UCI0051,
                                      operator, resp);
                                }

                                return newInstanceAccessed;
                              }

                              // 3b. Move the operator into the conference.
                              if(newInstanceAccessed
                                  && !instanceHasOperator)
                              {
                                // Before moving, the operator leaves whatever else it is attached
                                // to, in order: an accessed endpoint, an observed endpoint and
                                // another user conference, each within SHORT_TIME seconds; a
                                // failure aborts with IOException before the channel is muted.
                                if(operator.isAccessingEndPoint()
                                    && !operator
                                        .unaccessEndpoints(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS))
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0132, operator));
                                }

                                if(operator.isObservingEndPoint()
                                    && !operator
                                        .unobserveEndPoint(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS))
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0133, operator));
                                }

                                if(operator.isInUserConference()
                                    && !operator
                                        .unaccessConference(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS))
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0134, operator));
                                }

                                LOGGER.log(Level.FINER,LogMessages.UCI0047,
                                    operator);
                                // The operator is muted before the move and the mute must be
                                // acknowledged with MuteAck, so the channel stays silent while it
                                // changes conference.
                                List<Message> resp =
                                    operator
                                        .send(
                                            new MuteOperator(
                                                operator
                                                    .getOperatorChannelNumber(),
                                                true))
                                        .get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof MuteAck))
                                {
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0048, operator,
                                          resp));
                                }

                                // The endpoint's parent-conference lock is held from before the
                                // placement until the move is seen, so the condition signal for
                                // the change cannot be missed. The wait has no timeout and ends
                                // when the operator is in this conference or its endpoint goes
                                // inactive.
                                operEndPoint.getParentConferenceLock().lock();
                                try
                                {
                                  LOGGER.log(Level.FINE,LogMessages.UCI0049,
                                      operator,
                                      instance);
                                  resp =
                                      operator.send(
                                          new PlaceChannelInConference(
                                              operator
                                                  .getOperatorChannelNumber(),
                                              conferenceNumber)).get(
                                          SHORT_TIME,
                                          TimeUnit.SECONDS);

                                  if(resp.isEmpty()
                                      || !(resp.get(0) instanceof CommandAck))
                                  {
                                    throw new IOException(
                                        LOGGER.format(
                                            LogMessages.UCI0050,
                                            new Object[]{operator, instance,
                                                         resp}));
                                  }

                                  // Loops on the condition because a wake-up does not by itself
                                  // mean the operator has arrived.
                                  while(!operator
                                      .isInUserConference(instance)
                                      && operEndPoint.isActive())
                                  {
                                    operEndPoint.getParentConferenceChanged()
                                        .await();
                                  }

                                } finally
                                {
                                  operEndPoint.getParentConferenceLock()
                                      .unlock();
                                }

                                // An endpoint that went inactive during the move returns false,
                                // and no unmute is sent.
                                if(!operEndPoint.isActive())
                                  return false;

                                // Unmuting after the move is best effort: a bad reply is logged
                                // and access is still reported as granted.
                                resp =
                                    operator
                                        .send(
                                            new MuteOperator(
                                                operator
                                                    .getOperatorChannelNumber(),
                                                false))
                                        .get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof MuteAck))
                                {
                                  LOGGER.log(Level.FINE,LogMessages.UCI0051,
                                      operator, resp);
                                }

                                return newInstanceAccessed;
                              }

                              // 3c. Return the operator to the operator
                              // conference.

                              LOGGER.log(Level.FINER,LogMessages.UCI0047,
                                  operator);
                              // Leaving this conference: the channel is muted first, but a reply
                              // that is not a MuteAck does not stop the return.
                              List<Message> resp =
                                  operator.send(
                                      new MuteOperator(operator
                                          .getOperatorChannelNumber(), true))
                                      .get(
                                          SHORT_TIME,
                                          TimeUnit.SECONDS);

                              if(!resp.isEmpty()
                                  && !(resp.get(0) instanceof MuteAck))
                              {
                                // Not fatal; the operator is moved back
                                // regardless
                              }

                              // Placement back into the operator conference uses the same
                              // lock-then-wait pattern as the move in, ending when the operator is
                              // in its operator conference or its endpoint goes inactive.
                              operEndPoint.getParentConferenceLock().lock();
                              try
                              {
                                LOGGER.log(Level.FINE,LogMessages.UCI0044,
                                    operator, instance);
                                resp =
                                    operator.send(
                                        new PlaceChannelInConference(
                                            operatorChannelNumber,
                                            operator
                                                .getOperatorConferenceNumber()))
                                        .get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof CommandAck))
                                {
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0045,
                                          new Object[]{operator, instance,
                                                       resp}));
                                }

                                while(!operator.isInOperatorConference()
                                    && operEndPoint.isActive())
                                {
                                  operEndPoint.getParentConferenceChanged()
                                      .await();
                                }
                              } finally
                              {
                                operEndPoint.getParentConferenceLock().unlock();
                              }

                              // Only reached when access is being turned off, so this returns
                              // false.
                              return newInstanceAccessed;
                            }
                          }));
            }

          }, new BaseConferenceSecPerformer<Observe>(Verb.OBSERVE,
              StdSecPerformer.SecLevel.OPERATOR,
              StdSecPerformer.SecLevel.OPERATOR, false, true, true) {
            // OBSERVE shares the exclusions of ACCESS: secured mode and access conferences.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.getState().contains(States.SECURED_MODE)
                  && !instance.isAccessConference();
            }

            // Lets the operator listen to this conference with its channel muted. Observing means
            // present here with OBSERVE_ONLY set on the operator's endpoint; the task compares
            // that with the requested mode and either mutes in place, moves in muted, or returns
            // the operator to the operator conference.
            @Override public void perform(final Observe operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              assert authentication instanceof OperatorImpl;
              final OperatorImpl operator = (OperatorImpl)authentication;

              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Boolean>() {
                            public Boolean call() throws Exception
                            {
                              final int conferenceNumber =
                                  instance.getId()
                                      .getConferenceNumber();

                              final EndPointImpl operEndPoint =
                                  (EndPointImpl)operator.getEndPoint();
                              final boolean instanceHasOperator =
                                  operator.isInUserConference(instance);

                              // 1. Evaluate.
                              final boolean oldInstanceObserved =
                                  instanceHasOperator
                                      && operEndPoint.getState().contains(
                                          States.OBSERVE_ONLY);

                              // Example: an operator with full access here is not observing, so
                              // requesting observation takes case 3a and only mutes the channel.
                              final boolean newInstanceObserved =
                                  operation.getMode().eval(oldInstanceObserved,
                                      true, false);

                              // 2. Optimize.
                              if(newInstanceObserved == oldInstanceObserved)
                              {
                                return newInstanceObserved;
                              }

                              // Used by several of the pending cases.
                              final int operatorChannelNumber =
                                  operator.getOperatorChannelNumber();

                              // 3. Execute.

                              // 3a. Operator already in the conference.
                              if(newInstanceObserved && instanceHasOperator)
                              {
                                // Just observe
                                final MuteOperator command =
                                    new MuteOperator(operatorChannelNumber,
                                        true);
                                // A missing or different reply to the mute is only logged;
                                // observation is still reported as on.
                                final List<Message> resp =
                                    operator
                                        .send(command)
                                        .get(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof MuteAck))
                                {
                                  LOGGER.log(Level.FINE,LogMessages.UCI0051,
                                      operator, resp);
                                }

                                return newInstanceObserved;
                              }

                              // 3b. Move the operator into the conference,
                              // muted.
                              if(newInstanceObserved
                                  && !instanceHasOperator)
                              {
                                if(operator.isAccessingEndPoint()
                                    && !operator
                                        .unaccessEndpoints(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS))
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0132, operator));
                                }

                                if(operator.isObservingEndPoint()
                                    && !operator
                                        .unobserveEndPoint(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS))
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0133, operator));
                                }

                                if(operator.isInUserConference()
                                    && !operator
                                        .unaccessConference(
                                            SHORT_TIME,
                                            TimeUnit.SECONDS))
                                {
                                  throw new IOException(LOGGER.format(
                                      LogMessages.UCI0134, operator));
                                }

                                LOGGER.log(Level.FINER,LogMessages.UCI0047,
                                    operator);
                                // The mute before the move must be acknowledged, and unlike ACCESS
                                // this task does not unmute afterwards.
                                List<Message> resp =
                                    operator.send(
                                        new MuteOperator(
                                            operatorChannelNumber, true)).get(
                                        SHORT_TIME,
                                        TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof MuteAck))
                                {
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0048, operator,
                                          resp));
                                }

                                // Same lock-then-wait pattern as ACCESS: the placement is sent
                                // under the parent-conference lock and the task waits until the
                                // operator is here or its endpoint goes inactive.
                                operEndPoint.getParentConferenceLock().lock();
                                try
                                {
                                  LOGGER.log(Level.FINE,LogMessages.UCI0049,
                                      operator,
                                      instance);
                                  resp =
                                      operator.send(
                                          new PlaceChannelInConference(
                                              operatorChannelNumber,
                                              conferenceNumber)).get(
                                          SHORT_TIME,
                                          TimeUnit.SECONDS);

                                  if(resp.isEmpty()
                                      || !(resp.get(0) instanceof CommandAck))
                                  {
                                    throw new IOException(
                                        LOGGER.format(
                                            LogMessages.UCI0050,
                                            new Object[]{operator, instance,
                                                         resp}));
                                  }

                                  while(!operator
                                      .isInUserConference(instance)
                                      && operEndPoint.isActive())
                                  {
                                    operEndPoint.getParentConferenceChanged()
                                        .await();
                                  }
                                } finally
                                {
                                  operEndPoint.getParentConferenceLock()
                                      .unlock();
                                }

                                // False when the endpoint went inactive during the move.
                                return newInstanceObserved
                                    && operEndPoint.isActive();
                              }

                              // 3c. Return the operator to the operator
                              // conference.

                              operEndPoint.getParentConferenceLock().lock();
                              // Stopping observation sends no mute change; the operator's channel
                              // is placed back in the operator conference and the task waits for
                              // that move as ACCESS does.
                              try
                              {
                                LOGGER.log(Level.FINE,LogMessages.UCI0044,
                                    operator, instance);
                                final List<Message> resp =
                                    operator.send(
                                        new PlaceChannelInConference(
                                            operatorChannelNumber,
                                            operator
                                                .getOperatorConferenceNumber())).get(
                                        SHORT_TIME,
                                        TimeUnit.SECONDS);

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof CommandAck))
                                {
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0045,
                                          new Object[]{operator, instance,
                                                       resp}));
                                }

                                while(!operator.isInOperatorConference()
                                    && operEndPoint.isActive())
                                {
                                  operEndPoint.getParentConferenceChanged()
                                      .await();
                                }
                              } finally
                              {
                                operEndPoint.getParentConferenceLock().unlock();
                              }

                              // Only reached when observation is being turned off, so this returns
                              // false.
                              return newInstanceObserved;
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<QAModeStart>(Verb.QA_MODE_START) {

            // Q&A verbs exist only on bridges that report the Q_AND_A feature.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.Q_AND_A);
            }

            // Q&A cannot start while already in Q&A, secured, polling or playback mode, or on an
            // access conference.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              if(super.checkEnabled(instance))
              {
                final Set<State> state = instance.getState();
                return !state.contains(States.QA_MODE)
                    && !state.contains(States.SECURED_MODE)
                    && !state.contains(States.POLLING_MODE)
                    && !state.contains(States.PLAYBACK_MODE)
                    && !instance.isAccessConference();
              }
              else
              {
                return false;
              }
            }

            // Starts a Q&A session and returns its question queue. statusUpdate creates that queue
            // when the QA_MODE state turns on, so the task waits for the state change before
            // looking the queue up.
            @Override public void perform(final QAModeStart operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              LOGGER.log(Level.FINE,LogMessages.UCI0059,instance);
              operation
                  .set(instance.getConnection()
                          .submit(new Callable<EndPointQueue>() {

                            public EndPointQueue call() throws IOException,
                                InterruptedException, ExecutionException
                            {
                              final ManageQASession cmd = new ManageQASession();
                              cmd.setConferenceNumber(instance
                                  .getId().getConferenceNumber());

                              final Set<ManageQASession.Flags> flags =
                                  new HashSet<ManageQASession.Flags>();

                              // Operators use OPERATOR_ENTER_AND_START; moderators and any other
                              // caller use START.
                              if(authentication instanceof OperatorImpl)
                              {
                                flags.add(ManageQASession.Flags.OPERATOR_ENTER_AND_START);
                              }
                              else if(authentication instanceof CPAuthModerator)
                              {
                                flags.add(ManageQASession.Flags.START);
                              }
                              else
                              {
                                flags.add(ManageQASession.Flags.START);
                              }

                              cmd.setFlags(flags);

                              // The listener is registered before the command is sent, so a fast
                              // state change is not missed; on its first call it releases the
                              // latch and unregisters itself.
                              final CountDownLatch qaStartedSignal =
                                  new CountDownLatch(1);
                              instance.addStateChangeListener(
                                  States.QA_MODE,
                                  new StateChangeListener() {

                                    public void stateChanged(
                                        final StateChangeEvent stateChangeEvent)
                                    {
                                      qaStartedSignal.countDown();
                                      instance.removeStateChangeListener(
                                          States.QA_MODE, this);
                                    }
                                  });

                              // The start command must be acknowledged before any waiting happens.
                              final List<Message> resp =
                                  instance.getConnection()
                                      .send(authentication, cmd).get();
                              if(resp.isEmpty()
                                  || !(resp.get(0) instanceof CommandAck))
                              {

                                throw new IOException(
                                    LOGGER.format(LogMessages.UCI0060, instance,
                                        resp));
                              }

                              // Clearing the queue reuses the same command object with only
                              // CLEAR_QUEUE set; that reply is neither awaited nor checked.
                              if(operation.isClearQAQueue())
                              {
                                cmd.setFlags(Collections
                                    .singleton(ManageQASession.Flags.CLEAR_QUEUE));
                                instance.getConnection()
                                    .send(authentication, cmd);
                              }

                              // Waits up to 5 seconds for QA_MODE to change, then sleeps one more
                              // second before fetching the first queue whose purposes are the Q&A
                              // questions set; no change within 5 seconds fails with IOException.
                              if(qaStartedSignal.await(
                                  5L,
                                  TimeUnit.SECONDS))
                              {
                                Thread
                                    .sleep(1000L);

                                // The aggressive assumption that the q&a queue
                                // exists
                                return (instance.getChildren(
                                    EndPointQueue.class, Filters
                                        .propertyEquals(
                                            EndPointQueue.PURPOSES,
                                            Collections.singleton(ConferencingObjectQueue.Purposes.QA_QUESTIONS)))
                                    .iterator().next());
                              }

                              throw new IOException(
                                  LOGGER.format(
                                      LogMessages.UCI0060,
                                      instance, ""));
                            }
                          }));
            }

          }, new BaseConferenceSecPerformer<QAModeStop>(Verb.QA_MODE_STOP) {

            // Stopping Q&A also needs the bridge's Q_AND_A feature.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.Q_AND_A);
            }

            // Only enabled while QA_MODE is set and not on access conferences.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.getState().contains(States.QA_MODE)
                  && !instance.isAccessConference();
            }

            // Sends ManageQASession with only the STOP flag; the acknowledgement future from
            // successOnCmdAck becomes the result.
            @Override public void perform(QAModeStop operation,
                CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final ManageQASession cmd = new ManageQASession();
              cmd.setConferenceNumber(instance.getId().getConferenceNumber());
              cmd.setFlags(Collections
                  .singleton(ManageQASession.Flags.STOP));

              LOGGER.log(Level.INFO,LogMessages.UCI0061,cmd);
              operation.set(successOnCmdAck(instance, authentication, cmd));
            }

          }, new BaseConferenceSecPerformer<Disconnect>(Verb.DISCONNECT) {

            // Ends the conference. Polling and Q&A are stopped first, each awaited in perform
            // itself, then a task sends ConferenceHangup followed by a ConferenceCommand and waits
            // briefly for ACTIVE to change.
            @Override
            public void perform(final Disconnect operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              LOGGER.log(Level.INFO,LogMessages.UCI0062,instance);
              // A running poll is stopped before hang-up; interruption or the stop being not
              // enabled is logged and the disconnect goes ahead.
              if(instance.isInState(States.POLLING_MODE))
              {
                LOGGER.log(Level.FINER,LogMessages.UCI0063);
                final PollingModeStop stopPolling =
                    instance.getConnection()
                        .getOperationFactory().newPollingModeStop();
                try
                {
                  instance.execute(stopPolling);
                  stopPolling.await();
                } catch(final InterruptedException e)
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0064);
                } catch(final OperationNotEnabledException e)
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0064);
                }
              }
              // Q&A is stopped only when its stop verb is currently offered; failures are logged
              // as in the polling case.
              if(instance.isInState(States.QA_MODE)
                  && instance.getVerbs().contains(Verb.QA_MODE_STOP))
              {
                LOGGER.log(Level.FINER,LogMessages.UCI0063);
                final QAModeStop stopQA =
                    instance.getConnection()
                        .getOperationFactory().newQAModeStop();
                try
                {
                  instance.execute(stopQA);
                  stopQA.await();
                } catch(final InterruptedException e)
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0141);
                } catch(final OperationNotEnabledException e)
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0141);
                }
              }

              LOGGER.log(Level.FINER,LogMessages.UCI0065,instance);
              final int conferenceNumber =
                  instance.getId().getConferenceNumber();

              final ConnectionImpl connection =
                  instance.getConnection();
              operation
                  .set(connection
                      .submit(new Callable<Boolean>() {
                        public Boolean call() throws Exception
                        {
                          try
                          {
                            // The one-shot latch on ACTIVE is created before anything is sent, so
                            // the deactivation caused by the hang-up cannot be missed.
                            final CountDownLatch confClosed =
                                OneShotPCL.newOneShotPCLLatch(instance,
                                    Conference.ACTIVE);

                            // ConferenceHangup must be acknowledged within 1 second, otherwise the
                            // task returns false without sending the second command.
                            Future<List<Message>> futureResponse =
                                connection
                                    .send(
                                        authentication,
                                        new ConferenceHangup(
                                            true, conferenceNumber));

                            List<Message> response =
                                futureResponse
                                    .get(
                                        1L,
                                        TimeUnit.SECONDS);

                            if(response.isEmpty()
                                || !(response.iterator().next() instanceof CommandAck))
                            {
                              return false;
                            }

                            // The follow-up ConferenceCommand carries 1 and a one-element array
                            // holding the conference number, and needs an acknowledgement within 5
                            // seconds.
                            futureResponse =
                                connection
                                    .send(
                                        authentication,
                                        new ConferenceCommand(
                                            1,
                                            new int[]{conferenceNumber}));

                            response =
                                futureResponse
                                    .get(
                                        5L,
                                        TimeUnit.SECONDS);

                            if(response.isEmpty()
                                || !(response.iterator().next() instanceof CommandAck))
                            {
                              return false;
                            }

                            // Waits up to 5 seconds for ACTIVE to change; the await's result is
                            // ignored, so true is returned once both commands are acknowledged
                            // even if the conference has not yet gone inactive.
                            confClosed
                                .await(
                                    5L,
                                    TimeUnit.SECONDS);

                            return true;
                          } catch(final ExecutionException e)
                          {
                            // Execution failures, timeouts and interruption are logged at FINE and
                            // end in false rather than in an exceptional future.
                            LOGGER.log(Level.FINE,e,LogMessages.UCI0066);
                          } catch(final TimeoutException e)
                          {
                            LOGGER.log(Level.FINE,e,LogMessages.UCI0066);
                          } catch(final InterruptedException e)
                          {
                            LOGGER.log(Level.FINE,e,LogMessages.UCI0066);
                          }

                          return false;
                        }
                      }));

            }
          }, new BaseConferenceSecPerformer<PollingModeStart>(
              Verb.POLLING_MODE_START) {

            // Polling verbs need the bridge's POLLING feature.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.POLLING);
            }

            // A poll can start only when not already polling, on a non-access conference with at
            // least one endpoint.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isAccessConference()
                  && !instance.getState().contains(States.POLLING_MODE)
                  && !instance.getEndPoints().isEmpty();
            }

            // Starts a poll with up to three PollCommands, each needing a CommandAck: START, then
            // INCLUDE unless all participants are to be included, then POLL with parameter 1. A
            // failed reply throws IOException and the later commands are not sent.
            @Override
            public void perform(final PollingModeStart operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              LOGGER.log(Level.INFO,LogMessages.UCI0067,instance);
              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Boolean>() {
                            public Boolean call() throws Exception
                            {
                              PollCommand commandStart = new PollCommand();

                              commandStart
                                  .setCommandID(PollCommandType.OPAPI_POLL_CMD_START);
                              commandStart
                                  .setConferenceNumber(instance
                                      .getId().getConferenceNumber());

                              List<Message> resp =
                                  instance.getConnection()
                                      .send(authentication, commandStart).get();

                              if(resp.isEmpty()
                                  || !(resp.get(0) instanceof CommandAck))
                              {
                                throw new IOException(
                                    LOGGER.format(
                                        LogMessages.UCI0068,
                                        new Object[]{instance, resp}));
                              }

                              // INCLUDE is sent only when includeAll is false.
                              if(operation.isIncludeAll() == false)
                              {
                                LOGGER.log(Level.FINE,LogMessages.UCI0069,
                                    instance);
                                commandStart = new PollCommand();

                                commandStart
                                    .setCommandID(PollCommandType.OPAPI_POLL_CMD_INCLUDE);
                                commandStart.setConferenceNumber(instance
                                    .getId().getConferenceNumber());

                                resp =
                                    instance.getConnection()
                                        .send(authentication, commandStart)
                                        .get();
                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof CommandAck))
                                {
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0070,
                                          new Object[]{instance, resp}));
                                }
                              }

                              commandStart = new PollCommand();

                              commandStart
                                  .setCommandID(PollCommandType.OPAPI_POLL_CMD_POLL);
                              commandStart
                                  .setConferenceNumber(instance
                                      .getId().getConferenceNumber());
                              commandStart
                                  .setParameters(new int[]{1});

                              resp =
                                  instance.getConnection()
                                      .send(authentication, commandStart).get();

                              if(resp.isEmpty()
                                  || !(resp.get(0) instanceof CommandAck))
                              {
                                throw new IOException(
                                    LOGGER.format(
                                        LogMessages.UCI0071,
                                        new Object[]{instance, resp}));
                              }

                              LOGGER.log(Level.INFO,LogMessages.UCI0072,
                                  instance);
                              return Boolean.TRUE;
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<PollingModeStop>(
              Verb.POLLING_MODE_STOP) {

            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.POLLING);
            }

            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.getState().contains(States.POLLING_MODE)
                  && !instance.isAccessConference();
            }

            // Stops the poll and tallies the answers: POLL with parameter 0, then EXIT, each
            // needing an acknowledgement; then each endpoint's status is fetched and its answer
            // counted.
            @Override
            public void perform(final PollingModeStop operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              LOGGER.log(Level.INFO,LogMessages.UCI0073,instance);
              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Map<Integer,Integer>>() {

                            public Map<Integer,Integer> call()
                                throws InterruptedException, IOException,
                                ExecutionException
                            {

                              final Hashtable<Integer,Integer> results =
                                  new Hashtable<Integer,Integer>();
                              PollCommand command = new PollCommand();

                              command
                                  .setCommandID(PollCommandType.OPAPI_POLL_CMD_POLL);
                              command
                                  .setConferenceNumber(instance
                                      .getId().getConferenceNumber());
                              command
                                  .setParameters(new int[]{0});

                              List<Message> resp =
                                  instance.getConnection()
                                      .send(authentication, command).get();

                              if(resp.isEmpty()
                                  || !(resp.get(0) instanceof CommandAck))
                              {
                                throw new IOException(
                                    LOGGER.format(
                                        LogMessages.UCI0074,
                                        new Object[]{instance, resp}));
                              }

                              command = new PollCommand();

                              command
                                  .setCommandID(PollCommandType.OPAPI_POLL_CMD_EXIT);
                              command
                                  .setConferenceNumber(instance
                                      .getId().getConferenceNumber());

                              resp =
                                  instance.getConnection()
                                      .send(authentication, command).get();

                              if(resp.isEmpty()
                                  || !(resp.get(0) instanceof CommandAck))
                              {
                                throw new IOException(
                                    LOGGER.format(
                                        LogMessages.UCI0075,
                                        new Object[]{instance, resp}));
                              }

                              LOGGER.log(Level.INFO, LogMessages.UCI0076, 
                                         instance);

                                LOGGER.log(Level.FINE, LogMessages.UCI0077, 
                                           instance);

                                GetStatus msg;
                                // Each endpoint is queried one at a time, waiting for each reply
                                // before the next.
                                for(EndPoint ep : instance.getEndPoints())
                                {
                                  int channelNumber = ((EndPointImpl)ep).getId().getChannelNumber();
                                  // GetStatus is sent with 768 and the range from the channel
                                  // number minus one to the channel number; the reply's tag 1037
                                  // string is taken as the answer. A missing or non-Status reply
                                  // is logged and that endpoint is skipped, as is an empty answer.
                                  msg = new GetStatus(
                                      768,
                                      channelNumber - 1,
                                      channelNumber);

                                  resp =
                                      instance.getConnection()
                                          .send(authentication, msg).get();

                                  String poll =
                                      null;
                                  if(resp.isEmpty() || !(resp.get(0) instanceof Status))
                                  {
                                      LOGGER.log(
                                              Level.WARNING,
                                              LogMessages.UCI0081,
                                              new Object[] { msg, channelNumber, resp.size(), resp });
                                  }
                                  else
                                  {
                                      for(ASN1Event v : Status.class.cast(resp.get(0)).getContent())
                                      {
                                          if(v instanceof PrimitiveTag)
                                          {
                                              PrimitiveTag tag = (PrimitiveTag)v;
                                              if(tag.getTagNumber() == 1037)
                                              {
                                                  poll = tag.asString().intern();
                                                  break;
                                              }
                                          }
                                      }
                                  }

                                  // Counts answers per value. Example: answers 1, 2 and 1 give
                                  // {1=2, 2=1}.
                                  if(poll != null && poll.length() > 0)
                                  {
                                      Integer digits = new Integer(poll);
                                      if(results.containsKey(digits))
                                      {
                                          Integer value = results.get(digits);
                                          int newTotal =
                                              value.intValue() + 1;
                                          results.put(digits, newTotal);
                                      }
                                      else
                                      {
                                          results.put(digits, 1);
                                      }
                                  }
                              }

                              LOGGER.log(Level.INFO, LogMessages.UCI0079, instance);

                              // The table is returned as is, a mutable Hashtable, whereas the
                              // query verbs return unmodifiable maps.
                              return results;
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<PollingQuery>(Verb.POLLING_QUERY) {

            // Querying needs the POLLING feature as well.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.POLLING);
            }

            // Query verbs work whether or not a poll is running, except on access conferences.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isAccessConference();
            }

            // Tallies the current answers without sending any poll command, using the same
            // per-endpoint GetStatus lookup as PollingModeStop.
            @Override
            public void perform(final PollingQuery operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {

              LOGGER.log(Level.INFO,LogMessages.UCI0080,instance);
              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Map<Integer,Integer>>() {

                            public Map<Integer,Integer> call()
                                throws InterruptedException, IOException,
                                ExecutionException
                            {
                              final Map<Integer,Integer> results =
                                  new HashMap<Integer,Integer>();

                              GetStatus msg;
                              for(EndPoint ep : instance.getEndPoints())
                              {
                                int channelNumber = ((EndPointImpl)ep).getId().getChannelNumber();
                                msg = new GetStatus(
                                        768,
                                        channelNumber - 1,
                                        channelNumber);

                                  List<Message> resp =
                                      instance.getConnection()
                                          .send(authentication, msg).get();

                                  String poll =
                                      null;
                                  if(resp.isEmpty() || !(resp.get(0) instanceof Status))
                                  {
                                      LOGGER.log(
                                              Level.WARNING,
                                              LogMessages.UCI0081,
                                              new Object[] { msg, channelNumber, resp.size(), resp });
                                  }
                                  else
                                  {
                                      for(ASN1Event v : Status.class.cast(resp.get(0)).getContent())
                                      {
                                          if(v instanceof PrimitiveTag)
                                          {
                                              PrimitiveTag tag = (PrimitiveTag)v;
                                              if(tag.getTagNumber() == 1037)
                                              {
                                                  poll = tag.asString().intern();
                                                  break;
                                              }
                                          }
                                      }
                                  }

                                  if(poll != null && poll.length() > 0)
                                  {
                                      Integer digits = Integer.valueOf(poll);
                                      if(results.containsKey(digits))
                                      {
                                          Integer value = results.get(digits);
                                          int newTotal =
                                              value.intValue() + 1;
                                          results.put(digits, newTotal);
                                      }
                                      else
                                      {
                                          results.put(digits, 1);
                                      }
                                  }
                              }

                              // The summary string is built only when INFO is enabled, as
                              // key->value pairs joined by commas, for example 1->2, 2->1.
                              if(LOGGER.isEnabledFor(Level.INFO))
                              {
                                final StringBuilder tmp = new StringBuilder();
                                String prefix = "";

                                for(Map.Entry<Integer,Integer> entry : results
                                    .entrySet())
                                {
                                  tmp
                                      .append(prefix)
                                      .append(entry.getKey())
                                      .append("->")
                                      .append(entry.getValue());
                                  prefix = ", ";
                                }
                                LOGGER.log(Level.INFO,LogMessages.UCI0082,instance,tmp);
                              }

                              // Wrapped unmodifiable so callers cannot alter the tally.
                              return Collections.unmodifiableMap(results);
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<PollingQueryDetail>(
              Verb.POLLING_QUERY_DETAIL) {

            // Needs the POLLING feature like the other polling verbs.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.POLLING);
            }

            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isAccessConference();
            }

            // Returns each endpoint's own answer instead of counts; endpoints without a usable
            // Status reply or with an empty answer are left out of the map.
            @Override
            public void perform(final PollingQueryDetail operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {

              LOGGER.log(Level.INFO,LogMessages.UCI0083,instance);
              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Map<EndPoint,Integer>>() {

                            public Map<EndPoint,Integer> call()
                                throws InterruptedException, IOException,
                                ExecutionException
                            {
                              final Map<EndPoint,Integer> results =
                                  new HashMap<EndPoint,Integer>();

                              GetStatus msg;
                              for(EndPoint ep : instance.getEndPoints())
                              {
                                int channelNumber = ((EndPointImpl)ep).getId().getChannelNumber();
                                msg = new GetStatus(
                                    768,
                                    channelNumber - 1,
                                    channelNumber);

                                List<Message> resp =
                                          instance.getConnection()
                                              .send(authentication, msg).get();
                                String poll =
                                      null;
                                if(resp.isEmpty() || !(resp.get(0) instanceof Status) )
                                {
                                    LOGGER.log(
                                            Level.WARNING,
                                            LogMessages.UCI0084,
                                            new Object[] { msg, channelNumber, resp.size(), resp });
                                }
                                else
                                {
                                    for(ASN1Event v : Status.class.cast(resp.get(0)).getContent())
                                    {
                                        if(v instanceof PrimitiveTag)
                                        {
                                            PrimitiveTag tag = (PrimitiveTag)v;
                                            if(tag.getTagNumber() == 1037)
                                            {
                                                poll = tag.asString().intern();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Unlike the tally, the answer is stored per endpoint, so an
                                // endpoint appears at most once.
                                if(poll != null && poll.length() > 0)
                                {
                                    results.put(ep, Integer.valueOf(poll));
                                }
                              }

                              if(LOGGER.isEnabledFor(Level.FINER))
                              {
                                final StringBuilder tmp = new StringBuilder();
                                String prefix = "";

                                for(final Map.Entry<EndPoint,Integer> entry : results
                                    .entrySet())
                                {
                                  tmp
                                      .append(prefix)
                                      .append(entry.getKey())
                                      .append("->")
                                      .append(entry.getValue());
                                  prefix = ", ";
                                }
                                LOGGER.log(Level.FINER,LogMessages.UCI0085,instance,tmp);
                              }

                              return Collections.unmodifiableMap(results);
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<PollingReset>(Verb.POLLING_RESET) {

            // Needs the POLLING feature like the other polling verbs.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                  && (connection).getBridgeFeatures().contains(
                      BridgeFeature.POLLING);
            }

            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isAccessConference();
            }

            // Clears the poll results. When a poll is running it is paused with POLL 0 before
            // CLEAR and resumed with POLL 1 after; whether it was running is read once at the
            // start, so the resume matches the pause.
            @Override
            public void perform(final PollingReset operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              LOGGER.log(Level.INFO,LogMessages.UCI0086,instance);
              operation
                  .set(instance.getConnection()
                          .submit(new Callable<Boolean>() {

                            public Boolean call() throws InterruptedException,
                                IOException, ExecutionException
                            {

                              final boolean inPolling =
                                  instance.getState().contains(
                                      States.POLLING_MODE);

                              // The pause must be acknowledged before CLEAR is sent.
                              if(inPolling)
                              {
                                LOGGER.log(Level.FINE,LogMessages.UCI0087,instance);
                                PollCommand command = new PollCommand();

                                command
                                    .setCommandID(PollCommandType.OPAPI_POLL_CMD_POLL);
                                command
                                    .setConferenceNumber(instance
                                        .getId().getConferenceNumber());
                                command
                                    .setParameters(new int[]{0});

                                List<Message> resp =
                                    instance.getConnection()
                                        .send(authentication, command).get();

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof CommandAck))
                                {
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0088,
                                          new Object[]{instance, resp}));
                                }
                              }

                              LOGGER.log(Level.FINER,LogMessages.UCI0089,instance);
                              PollCommand command = new PollCommand();

                              command
                                  .setCommandID(PollCommandType.OPAPI_POLL_CMD_CLEAR);
                              command
                                  .setConferenceNumber(instance
                                      .getId().getConferenceNumber());

                              List<Message> resp =
                                  instance.getConnection()
                                      .send(authentication, command).get();

                              if(resp.isEmpty()
                                  || !(resp.get(0) instanceof CommandAck))
                              {
                                throw new IOException(
                                    LOGGER.format(
                                        LogMessages.UCI0090,
                                        new Object[]{instance, resp}));
                              }

                              // The resume is attempted only if the pause happened; an
                              // unacknowledged resume is logged and fails the operation.
                              if(inPolling)
                              {
                                LOGGER.log(Level.FINE,LogMessages.UCI0091,instance);
                                command = new PollCommand();

                                command
                                    .setCommandID(PollCommandType.OPAPI_POLL_CMD_POLL);
                                command
                                    .setConferenceNumber(instance
                                        .getId().getConferenceNumber());
                                command
                                    .setParameters(new int[]{1});

                                resp =
                                    instance.getConnection()
                                        .send(authentication, command).get();

                                if(resp.isEmpty()
                                    || !(resp.get(0) instanceof CommandAck))
                                {
                                  LOGGER.log(Level.WARNING,LogMessages.UCI0092,
                                      instance, resp);
                                  throw new IOException(
                                      LOGGER.format(
                                          LogMessages.UCI0092,
                                          new Object[]{instance, resp}));
                                }
                              }

                              return Boolean.TRUE;
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<ProtectDetails>(
              Verb.PROTECT_DETAILS) {

            // Details protection can be changed only while security features are on, and not on
            // access conferences.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.SECURITY_FEATURES)
                  && !instance.isAccessConference();
            }

            // Sends a Status with tag 273 holding the conference number and tag 305 holding 1 or
            // 0, resolved from the mode and the current DETAILS_PROTECTED state; statusUpdate maps
            // tag 305 back to that state.
            @Override public void perform(
                final ProtectDetails operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation
                  .set(successOnCmdAck(instance, authentication, new Status(
                      new ASN1Event[]{
                          ASN_1_EVENT_FACTORY.createPrimitiveTag(
                              0,
                              273,
                              instance.getId()
                                  .getConferenceNumber()),
                          ASN_1_EVENT_FACTORY.createPrimitiveTag(
                              0,
                              305,
                              operation.getMode().eval(
                                  instance.isInState(States.DETAILS_PROTECTED),
                                  1, 0))})));
            }

          }, new BaseConferenceSecPerformer<SecuredMode>(Verb.SECURED_MODE,
              StdSecPerformer.SecLevel.MODERATOR,
              StdSecPerformer.SecLevel.MODERATOR, false, false, false) {

            // Secured mode also needs security features on and a non-access conference.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.SECURITY_FEATURES)
                  && !instance.isAccessConference();
            }

            // Tag 270 carries the new value; statusUpdate maps it to SECURED_MODE, which disables
            // MAKE_CALL, ACCESS, OBSERVE, QA_MODE_START, SECURITY_FEATURES and
            // RECORDING_MODE_START.
            @Override
            public void perform(final SecuredMode operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation
                  .set(successOnStatusCmdAck(instance, authentication,
                      270, operation
                          .getMode().eval(
                              instance.isInState(States.SECURED_MODE),
                              1, 0)));
            }
          }, new BaseConferenceSecPerformer<ModeratorDisconnectMode>(
              Verb.MODERATOR_DISCONNECT_MODE, StdSecPerformer.SecLevel.MODERATOR,
              StdSecPerformer.SecLevel.MODERATOR, false, false, false) {

            // Offered only for the main conference.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance) && instance.isMainConference();
            }

            // Tag 344 with 1 or 0, mapped back to MODERATOR_DISCONNECT_MODE by statusUpdate.
            @Override
            public void perform(final ModeratorDisconnectMode operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation
                  .set(successOnStatusCmdAck(instance, authentication,
                      344, operation
                          .getMode().eval(
                              instance
                                  .isInState(States.MODERATOR_DISCONNECT_MODE),
                              1,
                              0)));
            }
          }, new BaseConferenceSecPerformer<AutomaticGainControlMode>(
              Verb.AUTOMATIC_GAIN_CONTROL_MODE) {

            // Not available to moderators, and for other callers only when the configuration's
            // moderator gain control is disabled.
            @Override protected boolean checkAvailableAs(final ConnectionImpl connection,
                final Class<? extends CPAuthentication> authClass)
            {
              return super.checkAvailableAs(connection, authClass)
                  && !CPAuthModerator.class.isAssignableFrom(authClass)
                  && !((connection).getConfig()).isModeratorGainControlEnabled();
            }

            // Tag 287 with 1 or 0, which statusUpdate maps to AUTOMATIC_GAIN_CONTROL_MODE.
            @Override
            public void perform(final AutomaticGainControlMode operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation
                  .set(successOnStatusCmdAck(instance, authentication,
                      287, operation
                          .getMode().eval(
                              instance.isInState(States.AUTOMATIC_GAIN_CONTROL_MODE),
                              1, 0)));
            }
          }, new BaseConferenceSecPerformer<SecurityFeatures>(
              Verb.SECURITY_FEATURES, StdSecPerformer.SecLevel.OPERATOR,
              StdSecPerformer.SecLevel.MODERATOR, true, true, false) {

            // Cannot be changed while secured mode is on, nor on access conferences.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isInState(States.SECURED_MODE)
                  && !instance.isAccessConference();
            }

            // Tag 269 with 1 or 0, mapped back to SECURITY_FEATURES; ProtectDetails and
            // SecuredMode are enabled only while that state is set.
            @Override
            public void perform(final SecurityFeatures operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation
                  .set(successOnStatusCmdAck(instance, authentication,
                      269, operation
                          .getMode().eval(
                              instance.isInState(States.SECURITY_FEATURES),
                              1, 0)));
            }

          }, new BaseConferenceSecPerformer<RequestHelp>(Verb.REQUEST_HELP,
              StdSecPerformer.SecLevel.CONFEREE,
              StdSecPerformer.SecLevel.MODERATOR, true, false, false) {

            // Help can be requested only when no help queue join time is recorded, the conference
            // has endpoints and it is not an access conference.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.getHelpQueueJoinTime() == null
                  && instance.getEndPoints() != null
                  && !instance.getEndPoints().isEmpty()
                  && !instance.isAccessConference();
            }

            // Connection callers need only the inherited check; others also need conference-wide
            // help available on the connection and help allowed for this conference.
            @Override protected boolean checkEnabledAs(BaseConferenceImpl instance,
                Class<? extends CPAuthentication> authClass)
            {
              return super.checkEnabledAs(instance, authClass)
                  && (ConnectionImpl.class.isAssignableFrom(authClass) || (instance
                      .getConnection().isConferenceWideHelpAvailable() && instance
                      .isHelpAllowed()));
            }

            // The request is raised on behalf of one endpoint: the first moderator endpoint, or
            // the first endpoint of any kind when no moderator is present. statusUpdate later sets
            // HELP_QUEUE_JOIN_TIME from tags 260 and 372, which disables this verb and enables
            // CancelHelp.
            @Override public void perform(final RequestHelp operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              Collection<EndPoint> epList =
                  instance.getChildren(EndPoint.class, MODERATOR_FILTER);
              // No moderator present: a warning is logged and any endpoint is used; checkEnabled
              // has already required at least one.
              if(epList.isEmpty())
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0093,instance.getName());
                epList = instance.getEndPoints();
                assert !epList.isEmpty() : "The operation is not enabled for empty conferences";
              }

              assert !epList.isEmpty();
              final EndPointImpl helpRequestor =
                  (EndPointImpl)epList.iterator().next();
              LOGGER.log(Level.FINE,LogMessages.UCI0094,helpRequestor,instance);
              operation
                  .set(successOnCmdAck(instance, authentication,
                      new SetHelpRequestState(helpRequestor.getId()
                          .getChannelNumber(),
                          HelpRequestType.GENERIC_CONFERENCE_HELP, true)));
            }

          }, new BaseConferenceSecPerformer<CancelHelp>(Verb.CANCEL_HELP,
              StdSecPerformer.SecLevel.CONFEREE) {

            // Enabled while a help queue join time is recorded, the conference is not an access
            // conference and it has at least one endpoint.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              if(super.checkEnabled(instance)
                  && instance.getHelpQueueJoinTime() != null
                  && !instance.isAccessConference())
              {
                final Collection<EndPoint> epColl =
                    instance.getEndPoints();
                return epColl != null && !epColl.isEmpty();
              }
              else
                return false;
            }

            // Clears the help flag using the same endpoint choice as RequestHelp: first moderator
            // endpoint, else first endpoint.
            @Override
            public void perform(final CancelHelp operation,
                CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              Collection<EndPoint> epList =
                  instance.getChildren(EndPoint.class, MODERATOR_FILTER);
              if(epList.isEmpty())
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0093,instance.getName());
                epList = instance.getEndPoints();
                assert !epList.isEmpty() : "The operation is not enabled for empty conferences";
              }
              assert !epList.isEmpty();
              final EndPointImpl helpRequestor =
                  (EndPointImpl)epList.iterator().next();
              LOGGER.log(Level.FINE,LogMessages.UCI0095,helpRequestor,instance);
              operation
                  .set(successOnCmdAck(instance, authentication,
                      new SetHelpRequestState(helpRequestor.getId()
                          .getChannelNumber(),
                          HelpRequestType.GENERIC_CONFERENCE_HELP, false)));
            }

          }, new RecordingCtrlSecPerformer<RecordingModeStart>(
              Verb.RECORDING_MODE_START) {

            // Recording cannot start during playback, recording or secured mode, or on an access
            // conference; RecordingCtrlSecPerformer adds the recording-control permission check.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isInState(States.PLAYBACK_MODE)
                  && !instance.isInState(States.RECORDING_MODE)
                  && !instance.isInState(States.SECURED_MODE)
                  && !instance.isAccessConference();
            }

            // Starts recording on the chosen server. Analog servers get an AnalogueRecording
            // command and a URI built from the server's channel number; other servers get
            // StartDigitalRecording and a URI built from the file name the bridge reports
            // afterwards.
            @Override public void perform(final RecordingModeStart operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final BaseRecordPlaybackServerImpl opServer =
                  (BaseRecordPlaybackServerImpl)operation.getRecordingServer();

              // A null server fails through the future at the end, while a server that cannot
              // record from a conference, is inactive or is not available for recording makes
              // perform throw IllegalStateException directly.
              if(opServer != null)
              {

                if(!opServer.getFeatures().contains(
                    RecordPlaybackServer.Features.CAN_RECORD_FROM_CONFERENCE))
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0096,opServer);
                  throw new IllegalStateException(LOGGER.format(
                      LogMessages.UCI0096, opServer));
                }
                if(!opServer.isActive())
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0097,opServer);
                  throw new IllegalStateException(LOGGER.format(
                      LogMessages.UCI0097, opServer));
                }
                if(!opServer.getState().contains(States.AVAILABLE_FOR_RECORDING))
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0137,opServer);
                  throw new IllegalStateException(LOGGER.format(
                      LogMessages.UCI0137, opServer));
                }

                LOGGER.log(Level.INFO,LogMessages.UCI0098,instance,opServer);
                if(opServer.getServerType().equals(RecordPlaybackServerType.ANALOG))
                {
                  // Analog servers are addressed through their command channel, while the returned
                  // URI names the server's channel number.
                  final int cmdChannelNumber =
                      ((AnalogRecordPlaybackServerId)opServer.getId())
                          .getCmdChannelNumber();

                  final int channelNumber =
                      ((AnalogRecordPlaybackServerId)opServer.getId())
                          .getChannelNumber();

                  final AnalogueRecording cmd =
                      new AnalogueRecording(cmdChannelNumber,
                          instance.getId().getConferenceNumber());

                  LOGGER.log(Level.FINER,LogMessages.UCI0099,instance,channelNumber);

                  operation
                      .set(instance.getConnection()
                              .submit(new Callable<String>() {

                                public String call() throws Exception
                                {
                                  final List<Message> rsp =
                                      instance.getConnection().send(
                                          authentication, cmd).get();

                                  if(rsp.iterator().next() instanceof CommandAck)
                                  {
                                    final String recordingURI =
                                        instance.getConnection()
                                            .getUrlFactory().encodeToURI(
                                                Integer.toString(channelNumber),
                                                URIResourceTypes.ANALOG_RECORDING);

                                    LOGGER.log(Level.INFO,LogMessages.UCI0100,instance,recordingURI);
                                    return recordingURI;
                                  }
                                  else
                                  {
                                    LOGGER.log(Level.WARNING,LogMessages.UCI0101,rsp,cmd);

                                    throw new ExecutionException(new Exception(
                                        LOGGER.format(LogMessages.UCI0101, rsp, cmd)));
                                  }
                                }
                              }));
                }
                else
                {
                  // recTypeCode starts as the server type code; on a file-based server an empty
                  // name adds 4 when the server can generate names, and throws when it cannot.
                  // Example: a type code of 1 with an empty name on such a server becomes 5.
                  int recTypeCode = opServer.getServerType().getType();

                  if(opServer.getFeatures().contains(
                      RecordPlaybackServer.Features.FILE_BASED))
                  {
                    if("".equals(operation.getRecordingName()))
                    {
                      if(opServer
                          .getFeatures()
                          .contains(
                              RecordPlaybackServer.Features.AUTO_GENERATE_FILE_NAME))
                      {
                        recTypeCode += 4; // auto-naming
                      }
                      else
                      {
                        LOGGER.log(Level.WARNING, LogMessages.UCI0102, opServer);
                        throw new IllegalStateException(LOGGER.format(
                            LogMessages.UCI0102, opServer));
                      }
                    }
                    else if(operation.getRecordingName().startsWith("0") && 
                             instance.getConnection().
                                      compareProtocolVersion(ConnectionImpl.MX_5_2) >= 0)
                    {
                      // A name beginning with 0 is refused only when the connection's protocol is
                      // at least MX_5_2.
                      throw new OperationExecutionException(LOGGER.format(LogMessages.UCI0144,
                                                                          operation.getRecordingName()));
                    }
                  }

                    // This is to consume the StatusUpdate that we get from the
                    // MX telling us the file name
                    // that is associated with this recording type
                    ((UserConferenceImpl)instance).needRecordingFileName = true;

                  // The command passes channel -1, the conference number, the name, the computed
                  // record type and the DTMF setting for both of its last two arguments.
                  final Message cmd =
                      new StartDigitalRecording(-1, instance
                          .getId().getConferenceNumber(), operation.getRecordingName(),
                          StartRecordType.valueOf(recTypeCode),
                          operation.isDTMFEnabled(), 
                          operation.isDTMFEnabled());
                  operation
                      .set(instance.getConnection()
                              .submit(new Callable<String>() {

                                public String call() throws Exception
                                {
                                  // The property listener is added before the command is sent so
                                  // that the tag 539 file name, stored by statusUpdate only while
                                  // needRecordingFileName is set, releases the latch; the finally
                                  // block removes it on every exit.
                                  final CountDownLatch fileNameLatch =
                                      new CountDownLatch(1);
                                  final PropertyChangeListener listener =
                                      new PropertyChangeListener() {

                                        public void propertyChange(
                                            final PropertyChangeEvent evt)
                                        {
                                          assert RECORDING_FILENAME.equals(evt
                                              .getPropertyName());
                                          LOGGER
                                              .log(Level.FINE,LogMessages.UCI0103,
                                                  evt.getNewValue());
                                          fileNameLatch.countDown();
                                        }
                                      };

                                  // Listening is limited to the RECORDING_FILENAME property, which
                                  // the assert in the listener also expects.
                                  instance.addPropertyChangeListener(RECORDING_FILENAME,
                                      listener);

                                  try
                                  {
                                    final ConnectionImpl conn =
                                        instance.getConnection();

                                    final List<Message> rsp =
                                        conn.send(authentication, cmd).get();

                                    if(!(rsp.iterator().next() instanceof CommandAck))
                                    {
                                      LOGGER.log(Level.WARNING,LogMessages.UCI0105,
                                          rsp, cmd);

                                      throw new ExecutionException(
                                          new Exception(LOGGER.format(
                                              LogMessages.UCI0105, rsp, cmd)));
                                    }

                                    // No file name within FILENAME_WAIT_TIME seconds still counts
                                    // as success but returns an empty URI.
                                    if(!fileNameLatch
                                        .await(FILENAME_WAIT_TIME,TimeUnit.SECONDS))
                                    {
                                      LOGGER.log(Level.WARNING,LogMessages.UCI0104);
                                      return "";
                                    }

                                    // The URI is encoded from the stored file name: on-bridge for
                                    // the DIGITAL server type and off-bridge for any other
                                    // non-analog type.
                                    final String recordingURI =
                                        instance
                                            .getId()
                                            .getConnection()
                                            .getUrlFactory()
                                            .encodeToURI(
                                                (String)instance
                                                    .getPropertyValue(RECORDING_FILENAME),
                                                opServer
                                                    .getServerType()
                                                    .equals(
                                                        RecordPlaybackServerType.DIGITAL)
                                                    ? URIResourceTypes.ONBRIDGE_RECORDING
                                                    : URIResourceTypes.OFFBRIDGE_RECORDING);

                                    LOGGER.log(Level.INFO,LogMessages.UCI0100,instance,recordingURI);
                                    return recordingURI;
                                  } finally
                                  {
                                    instance.removePropertyChangeListener(RECORDING_FILENAME,
                                        listener);
                                  }
                                }
                              }));
                }
              }
              else
              {
                // Without a recording server the operation fails through a completed future rather
                // than by a thrown exception.
                LOGGER.log(Level.WARNING,LogMessages.UCI0106,instance);
                operation.set(new CompletedFuture<String>(
                    new IllegalArgumentException(LOGGER.format(
                        LogMessages.UCI0106, instance))));
              }
            }
          }, new RecordingCtrlSecPerformer<RecordingModeStop>(
              Verb.RECORDING_MODE_STOP) {

            // Enabled only while recording and not on access conferences.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.RECORDING_MODE)
                  && !instance.isAccessConference();
            }

            // Stops recording on the conference's current record/playback server, which
            // statusUpdate tracks from the recording and playback tags. A server without
            // conference recording fails the future before anything is sent.
            @Override public void perform(final RecordingModeStop operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final BaseRecordPlaybackServerImpl opServer =
                  (BaseRecordPlaybackServerImpl)instance
                      .getRecordPlaybackServer();

              if(!opServer.getFeatures().contains(
                  RecordPlaybackServer.Features.CAN_RECORD_FROM_CONFERENCE))
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0107,opServer);
                operation
                    .set(new CompletedFuture<Boolean>(
                        new IllegalStateException(
                            LOGGER.format(LogMessages.UCI0107, opServer))));
                return;
              }

              LOGGER.log(Level.INFO,LogMessages.UCI0108,instance);
              // Analog servers get AnalogueRecording on their command channel with 0 in place of
              // the conference number, and the task reports true or false from the reply.
              if(opServer.getServerType().equals(RecordPlaybackServerType.ANALOG))
              {
                final int cmdChannelNumber =
                    ((AnalogRecordPlaybackServerId)opServer.getId())
                        .getCmdChannelNumber();
                final Message cmd =
                    new AnalogueRecording(cmdChannelNumber, 0);

                operation
                    .set(instance.getConnection()
                            .submit(new Callable<Boolean>() {

                              public Boolean call() throws Exception
                              {
                                final List<Message> rsp =
                                    instance.getConnection().send(
                                        authentication, cmd).get();

                                if(rsp.iterator().next() instanceof CommandAck)
                                {
                                  LOGGER.log(Level.FINE,LogMessages.UCI0109,instance);
                                  return true;
                                }
                                else
                                {
                                  LOGGER.log(Level.WARNING,LogMessages.UCI0110,rsp,cmd);
                                  return false;
                                }
                              }
                            }));
              }
              else
              {
                // Other servers get StopDigitalRecordingOrPlayback with channel -1, honouring the
                // asModerator flag.
                final Message cmd =
                    new StopDigitalRecordingOrPlayback(-1, instance.getId()
                        .getConferenceNumber(), operation.isAsModerator());
                operation.set(successOnCmdAck(instance, authentication, cmd));
              }
            }
          }, new RecordingCtrlSecPerformer<RecordingModePause>(
              Verb.RECORDING_MODE_PAUSE) {

            // Pause needs recording under way, not already paused, and a server with the
            // PAUSE_RESUME feature.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.RECORDING_MODE)
                  && !instance.isInState(States.PAUSED)
                  && instance.getRecordPlaybackServer().getFeatures().contains(
                      RecordPlaybackServer.Features.PAUSE_RESUME)
                  && !instance.isAccessConference();
            }

            // Rechecks PAUSE_RESUME on the current server, then sends PauseDigitalRecording from a
            // submitted task.
            @Override public void perform(final RecordingModePause operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final RecordPlaybackServer opServer =
                  instance
                      .getRecordPlaybackServer();
              if(!opServer.getFeatures().contains(
                  RecordPlaybackServer.Features.PAUSE_RESUME))
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0111,opServer);
                operation
                    .set(new CompletedFuture<Boolean>(
                        new IllegalStateException(
                            LOGGER.format(LogMessages.UCI0111, opServer))));
                return;
              }

              final Message cmd =
                  new PauseDigitalRecording(-1, instance.getId()
                      .getConferenceNumber());

              LOGGER.log(Level.FINE,LogMessages.UCI0112,instance);
              final ConnectionImpl conn =
                  instance.getConnection();
              operation
                  .set(conn
                          .submit(new Callable<Boolean>() {

                            public Boolean call() throws Exception
                            {
                              final List<Message> rsp =
                                  conn.send(authentication, cmd).get();

                              // Success is judged by the first reply's modapi type being 9; any
                              // other type is logged and gives false.
                              if(rsp.iterator().next().getModApiType() == 9)
                              {
                                return true;
                              }
                              else
                              {
                                LOGGER.log(Level.WARNING,LogMessages.UCI0113,rsp,cmd);

                                return false;
                              }
                            }
                          }));
            }
          }, new RecordingCtrlSecPerformer<RecordingModeResume>(
              Verb.RECORDING_MODE_RESUME) {

            // Resume needs recording under way with PAUSED set; statusUpdate sets PAUSED when tag
            // 362 or 363 reports -1.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.RECORDING_MODE)
                  && instance.isInState(States.PAUSED)
                  && !instance.isAccessConference();
            }

            // Sends ResumeDigitalRecording with the caller's skip time once PAUSE_RESUME is
            // confirmed on the server.
            @Override public void perform(final RecordingModeResume operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final RecordPlaybackServer opServer =
                  instance
                      .getRecordPlaybackServer();
              if(!opServer.getFeatures().contains(
                  RecordPlaybackServer.Features.PAUSE_RESUME))
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0111,opServer);
                operation
                    .set(new CompletedFuture<Boolean>(
                        new IllegalStateException(
                            LOGGER.format(LogMessages.UCI0111, opServer))));
                return;
              }

              final Message cmd =
                  new ResumeDigitalRecording(-1, instance.getId()
                      .getConferenceNumber(), operation.getSkipTime());
              LOGGER.log(Level.FINE,LogMessages.UCI0114,instance);
              operation.set(successOnCmdAck(instance, authentication, cmd));
            }
          }, new BaseConferenceSecPerformer<PlaybackModeStart>(
              Verb.PLAYBACK_MODE_START) {

            // Playback cannot start during recording or playback, or on an access conference; this
            // performer does not use the recording-control permission check.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && !instance.isInState(States.RECORDING_MODE)
                  && !instance.isInState(States.PLAYBACK_MODE)
                  && !instance.isAccessConference();
            }

            // Mirrors RecordingModeStart for playback: a null server, one that cannot play to a
            // conference or an inactive one fails the future; analog servers get AnaloguePlayback,
            // and other servers play the file named by the recording URI's resource.
            @Override public void perform(final PlaybackModeStart operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final BaseRecordPlaybackServerImpl opServer =
                  (BaseRecordPlaybackServerImpl)operation.getPlaybackServer();

              if(opServer != null)
              {

                if(!opServer.getFeatures().contains(
                    RecordPlaybackServer.Features.CAN_PLAYBACK_TO_CONFERENCE))
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0115,opServer);
                  operation
                      .set(new CompletedFuture<Boolean>(
                          new IllegalStateException(
                              LOGGER.format(LogMessages.UCI0115, opServer))));
                  return;
                }

                if(!opServer.isActive())
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0116,opServer);
                  operation
                      .set(new CompletedFuture<Boolean>(
                          new IllegalStateException(
                              LOGGER.format(LogMessages.UCI0116, opServer))));
                  return;
                }

                // Unlike the two checks above, a server not available for playback makes perform
                // throw instead of failing the future.
                if(!opServer.getState().contains(States.AVAILABLE_FOR_PLAYBACK))
                {
                  LOGGER.log(Level.WARNING,LogMessages.UCI0138,opServer);
                  throw new IllegalStateException(LOGGER.format(
                      LogMessages.UCI0138, opServer));
                }

                LOGGER.log(Level.INFO,LogMessages.UCI0117,opServer,instance);
                if(opServer.getServerType().equals(RecordPlaybackServerType.ANALOG))
                {
                  final int cmdChannelNumber =
                      ((AnalogRecordPlaybackServerId)opServer.getId())
                          .getCmdChannelNumber();

                  final Message cmd =
                      new AnaloguePlayback(cmdChannelNumber,
                          instance.getId().getConferenceNumber());

                  operation
                      .set(instance.getConnection()
                              .submit(new Callable<Boolean>() {

                                public Boolean call() throws Exception
                                {
                                  final List<Message> rsp =
                                      instance.getConnection().send(
                                          authentication, cmd).get();

                                  if(rsp.iterator().next() instanceof CommandAck)
                                  {
                                    return true;
                                  }
                                  else
                                  {
                                    LOGGER.log(Level.WARNING,LogMessages.UCI0118,rsp,cmd);

                                    return false;
                                  }
                                }
                              }));
                }
                else
                {
                  // Digital playback needs a recording URI; null or empty fails with
                  // IllegalArgumentException.
                  final String url = operation.getRecordingURI();
                  if(null == url || "".equals(url))
                  {
                    LOGGER.log(Level.WARNING,LogMessages.UCI0119);
                    operation
                        .set(new CompletedFuture<Boolean>(
                            new IllegalArgumentException(
                                LOGGER.format(LogMessages.UCI0119))));
                    return;
                  }

                  // Only the resource part of the URI is sent to the bridge as the file to play.
                  final String fileToPlay =
                      instance.getId().getConnection()
                          .getUrlFactory().extractURIResource(url);

                  LOGGER.log(Level.FINER,LogMessages.UCI0120,instance,fileToPlay);              
                  final Message o;
                  // Protocol MX_5_2 or later uses StartDigitalPlayback502, older protocols
                  // StartDigitalPlayback, both with channel -1, the conference number, the file
                  // and the DTMF flag.
                  if(instance.getConnection().compareProtocolVersion(ConnectionImpl.MX_5_2) >= 0)
                  {
                    o = new StartDigitalPlayback502(-1, instance
                                                   .getId().getConferenceNumber(), fileToPlay, operation
                                                   .isDTMFEnabled());
                  }
                  else
                  {
                    o = new StartDigitalPlayback(-1, instance
                              .getId().getConferenceNumber(), fileToPlay, operation
                              .isDTMFEnabled());
                  }
                  operation
                      .set(successOnCmdAck(instance, authentication, o));
                }
              }
              else
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0121);
                operation.set(new CompletedFuture<Boolean>(
                    new IllegalArgumentException(
                        LOGGER.format(LogMessages.UCI0124, opServer))));
              }
            }
          }, new BaseConferenceSecPerformer<PlaybackModeStop>(
              Verb.PLAYBACK_MODE_STOP) {

            // Enabled only while PLAYBACK_MODE is set and not on access conferences.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.PLAYBACK_MODE)
                  && !instance.isAccessConference();
            }

            // Analog servers get AnaloguePlayback with 0 in place of the conference number; other
            // servers get the same StopDigitalRecordingOrPlayback message that stops recording.
            @Override public void perform(final PlaybackModeStop operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final BaseRecordPlaybackServerImpl opServer =
                  (BaseRecordPlaybackServerImpl)instance
                      .getRecordPlaybackServer();

              if(!opServer.getFeatures().contains(
                  RecordPlaybackServer.Features.CAN_PLAYBACK_TO_CONFERENCE))
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0115,opServer);
                operation
                    .set(new CompletedFuture<Boolean>(
                        new IllegalStateException(
                            "The " + opServer.toString()
                                + " recording server does not support playback")));
                return;
              }

              LOGGER.log(Level.INFO,LogMessages.UCI0122,instance);
              if(opServer.getServerType().equals(RecordPlaybackServerType.ANALOG))
              {
                final int cmdChannelNumber =
                    ((AnalogRecordPlaybackServerId)opServer.getId())
                        .getCmdChannelNumber();
                final Message cmd =
                    new AnaloguePlayback(cmdChannelNumber,0);

                operation
                    .set(instance.getConnection()
                            .submit(new Callable<Boolean>() {

                              public Boolean call() throws Exception
                              {
                                final List<Message> rsp =
                                    instance.getConnection().send(
                                        authentication, cmd).get();

                                if(rsp.iterator().next() instanceof CommandAck)
                                {
                                  return true;
                                }
                                else
                                {
                                  LOGGER.log(Level.WARNING, LogMessages.UCI0110, rsp, cmd);
                                  return false;
                                }
                              }
                            }));
              }
              else
              {
                final Message cmd =
                    new StopDigitalRecordingOrPlayback(-1, instance.getId()
                        .getConferenceNumber(), operation.isAsModerator());

                operation.set(successOnCmdAck(instance, authentication, cmd));
              }
            }
          }, new BaseConferenceSecPerformer<PlaybackModePause>(
              Verb.PLAYBACK_MODE_PAUSE) {

            // Pausing playback needs playback under way, not already paused, and PAUSE_RESUME on
            // the server.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.PLAYBACK_MODE)
                  && !instance.isInState(States.PAUSED)
                  && instance.getRecordPlaybackServer().getFeatures().contains(
                      RecordPlaybackServer.Features.PAUSE_RESUME)
                  && !instance.isAccessConference();
            }

            // Checks CAN_PLAYBACK_TO_CONFERENCE on the current server, sends the same
            // PauseDigitalRecording message recording uses, and succeeds when the first reply has
            // modapi type 9.
            @Override public void perform(final PlaybackModePause operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final RecordPlaybackServer opServer =
                  instance.getRecordPlaybackServer();
              if(!opServer.getFeatures().contains(
                  RecordPlaybackServer.Features.CAN_PLAYBACK_TO_CONFERENCE))
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0124,opServer);
                operation
                    .set(new CompletedFuture<Boolean>(
                        new IllegalStateException(
                            "The " + opServer.toString()
                                + " recording server does not support pause & resume")));
                return;
              }

              final Message cmd =
                  new PauseDigitalRecording(-1, instance.getId()
                      .getConferenceNumber());
              LOGGER.log(Level.FINE,LogMessages.UCI0125,instance);

              final ConnectionImpl conn =
                  instance.getConnection();
              operation
                  .set(conn
                          .submit(new Callable<Boolean>() {

                            public Boolean call() throws Exception
                            {
                              final List<Message> rsp =
                                  conn.send(authentication, cmd).get();

                              if(rsp.iterator().next().getModApiType() == 9)
                              {
                                return true;
                              }
                              else
                              {
                                LOGGER.log(Level.WARNING,LogMessages.UCI0126,rsp,cmd);

                                return false;
                              }
                            }
                          }));
            }
          }, new BaseConferenceSecPerformer<PlaybackModeResume>(
              Verb.PLAYBACK_MODE_RESUME) {

            // Resume needs playback under way with PAUSED set.
            @Override protected boolean checkEnabled(BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance)
                  && instance.isInState(States.PLAYBACK_MODE)
                  && instance.isInState(States.PAUSED)
                  && !instance.isAccessConference();
            }

            // Sends ResumeDigitalRecording with the skip time, the same message recording resume
            // uses, after checking the server can play to a conference.
            @Override public void perform(final PlaybackModeResume operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              final RecordPlaybackServer opServer =
                  instance
                      .getRecordPlaybackServer();
              if(!opServer.getFeatures().contains(
                  RecordPlaybackServer.Features.CAN_PLAYBACK_TO_CONFERENCE))
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0124,opServer);
                operation
                    .set(new CompletedFuture<Boolean>(
                        new IllegalStateException(LOGGER.format(
                            LogMessages.UCI0124, opServer))));
                return;
              }

              final Message cmd =
                  new ResumeDigitalRecording(-1, instance.getId()
                      .getConferenceNumber(), operation.getSkipTime());

              LOGGER.log(Level.FINE,LogMessages.UCI0127,instance);

              operation.set(successOnCmdAck(instance, authentication, cmd));
            }
          }, new BaseConferenceSecPerformer<DTMFRegeneration>(
              Verb.DTMF_REGENERATION) {

            // Available only from protocol MX_5_1_SP1 onward.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1) >= 0;
            }

            // Regeneration and passthrough exclude each other: each is disabled while the other's
            // state is set.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance) && !instance.isInState(States.PASSTHROUGH_DTMF);
            }

            // Tag 380 with 1 or 0, resolved from the mode and the current REGENERATE_DTMF state.
            @Override public void perform(final DTMFRegeneration operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation.set(successOnStatusCmdAck(
                    instance, authentication, 380,
              operation.getMode().eval(instance.getState().contains(States.REGENERATE_DTMF),
                                       1, 0)));
            }
          }, new BaseConferenceSecPerformer<DTMFPassthrough>(
              Verb.DTMF_PASSTHROUGH) {

            // Same protocol requirement as regeneration.
            @Override protected boolean checkAvailable(ConnectionImpl connection)
            {
              return super.checkAvailable(connection)
                && connection.compareProtocolVersion(ConnectionImpl.MX_5_1_SP1) >= 0;
            }

            // Disabled while DTMF regeneration is on.
            @Override
            protected boolean checkEnabled(final BaseConferenceImpl instance)
            {
              return super.checkEnabled(instance) && !instance.isInState(States.REGENERATE_DTMF);
            }

            // Tag 381 with 1 or 0, resolved from the mode and the current PASSTHROUGH_DTMF state.
            @Override public void perform(final DTMFPassthrough operation,
                final CPAuthentication authentication,
                final BaseConferenceImpl instance)
            {
              operation.set(successOnStatusCmdAck(
                    instance, authentication, 381,
                operation.getMode().eval(instance.getState().contains(States.PASSTHROUGH_DTMF),
                                         1, 0)));
            }
          } );

  // Status tags whose non-zero value marks the conference as active
  private static final Set<Integer> INT_ACTIVE_TAGS =
      new HashSet<Integer>(Arrays.asList(358, 284, 286, 325, 316, 324, 317,
          287, 305, 261, 269, 270, 268, 266, 260));

  // Status tags whose non-empty value marks the conference as active
  private static final Set<Integer> STR_ACTIVE_TAGS =
      new HashSet<Integer>(Arrays.asList(515, 516, 520, 523, 521));

  /**
   * Set by RecordingModeStart before it sends StartDigitalRecording; statusUpdate accepts one tag
   * 539 file name while it is set and then clears it. Being transient, it is not written when the
   * object is serialized.
   */
  protected transient boolean needRecordingFileName = false;
  protected RecordPlaybackServer lastUsedRPServer;
  /**
   * Updated from status tag 368, where 0 allows moderator dial-out, and read by MAKE_CALL's
   * moderator check; as a plain field it raises no property change.
   */
  protected boolean allowModeratorDialout = true;

  static {
    // Registers this class's verb map with ConnectionImpl when the class is initialised, after
    // PERFORMERS has been built above.
    ConnectionImpl.registerChildClassPerformers(UserConferenceImpl.class,
        PERFORMERS);
  }

  /**
   * Defines every property with its type and default, derives participant-limit enforcement from
   * the connection, then replays the initial status through statusUpdate with no separate full
   * snapshot.
   */
  UserConferenceImpl(final ConnectionImpl connection,
                     final int modapiConferenceNumber,
                     final Collection<ASN1Event> status)
  {

    // The MUTABLE_DESCRIPTOR entries are exactly the properties ModifyDetails turns into tags:
    // name, billing conference id, custom fields, notes, media source, both announcers and the
    // message set. Other defaults include two empty custom fields, the SCAN call flow, no parent,
    // room or start time, and recording control allowed.
    super(connection, modapiConferenceNumber, status, CHILD_CLASS_ARRAY,
        PERFORMERS,
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, NAME,
            String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            INTER_CONFERENCING_PROVIDER_ID, String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFEREE_CODES,
            Set.class, Collections.emptySet()),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, MODERATOR_CODES,
            Set.class, Collections.emptySet()),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, PARTICIPANT_CODES,
            Set.class, Collections.emptySet()),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, BILLING_CODE,
            String.class, ""),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR,
            BILLING_CONFERENCE_ID, String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, CONFIRMATION_CODE,
            String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, CALL_FLOW,
            ConferenceCallFlow.class, ConferenceCallFlowImpl.SCAN),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR,
            CUSTOM_FIELDS, List.class, Arrays.asList("", "")),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR, NOTES,
            String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, ACCOUNT_NUMBER,
            String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, CROSS_REFERENCE,
            String.class, ""),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR,
            MEDIA_SOURCE, MediaSource.class, connection.getNullMediaSource()),
        InnerConferencingObject.def(PropertyType.STATE, Conference.ACTIVE, Boolean.class,
            Boolean.FALSE),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR,
            PARTICIPANT_ENTRY_ANNOUNCER, Conference.ParticipantAnnouncer.class,
            ParticipantAnnouncerImpl.NONE),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR,
            PARTICIPANT_EXIT_ANNOUNCER, Conference.ParticipantAnnouncer.class,
            ParticipantAnnouncerImpl.NONE),
        InnerConferencingObject.def(PropertyType.STATE, Conference.PARENT_CONFERENCE,
            Conference.class, null),
        InnerConferencingObject.def(PropertyType.STATE, START_TIME, Date.class,
            null),
        InnerConferencingObject.def(PropertyType.MUTABLE_STATE,
            HELP_QUEUE_JOIN_TIME, Date.class, null),
        InnerConferencingObject.def(PropertyType.MUTABLE_DESCRIPTOR,
            MESSAGE_SET, MessageSet.class, MessageSetImpl.PROMPT_SET_1),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            PARTICIPANT_CODE_GROUP, ParticipantCodeGroup.class,
            connection.lookupReservationGroup(0)),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            INITIAL_CALL_LIST_URI, String.class, ""),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            SCHEDULED_START_DATETIME, Date.class, null),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            SCHEDULED_END_DATETIME, Date.class, null),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            MAX_NUMBER_OF_PARTICIPANTS, Integer.class, 0),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            NAME_RECORD_PLAY_MODE, RecordParticipantNameMode.class,
            RecordParticipantNameModeImpl.OFF),
        InnerConferencingObject.def(PropertyType.STATE, ROOM, Room.class, null),
        InnerConferencingObject.def(PropertyType.STATE, RECORD_PLAYBACK_SERVER,
            RecordPlaybackServer.class),
        InnerConferencingObject.def(PropertyType.MUTABLE_STATE,
            RECORDING_FILENAME, String.class, ""),
        InnerConferencingObject.def(PropertyType.STATE,
            "modapi.conferenceNumber", Integer.class),
        InnerConferencingObject.def(PropertyType.STATE, USE_CONFERENCE_VIEWER,
            Boolean.class, Boolean.FALSE),
        InnerConferencingObject.def(PropertyType.STATE, ALLOW_RECORDING_CONTROL,
            Boolean.class, Boolean.TRUE),
        InnerConferencingObject.def(PropertyType.STATE, AUTO_RECORD,
            Boolean.class, Boolean.FALSE),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, WELCOME_MESSAGE,
            Integer.class, null),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR,
            PERSONAL_PROMPT_ENABLED, Boolean.class, Boolean.FALSE));

    // Participant limits start as the connection's own ENFORCE_PARTICIPANT_LIMITS state; tag 375
    // can turn them on later only when the connection does not enforce them.
    setState(States.ENFORCE_PARTICIPANT_LIMITS,
        getId().getConnection().isInState(States.ENFORCE_PARTICIPANT_LIMITS));

    // Conference number exposed as a property
    setProperty("modapi.conferenceNumber", Integer.valueOf(getId().getConferenceNumber()));
    // The initial status is applied after the conference-number property, so it can mark the
    // conference active and fill in its details in one batch.
    statusUpdate(status, null);
  }

  /**
   * Applies a batch of status tags. delta holds the changed tags, and current, when given, the
   * full status, consulted only to decide whether the conference is active. Tags are first
   * translated into a pending change map; activation, help queue time, parent conference,
   * participant codes and the Q&A queue are then settled and the map is applied in one
   * setProperties call. A null delta does nothing, not even the final signal.
   */
  @Override void statusUpdate(final Collection<ASN1Event> delta,
                              final Collection<ASN1Event> current)
  {
    // Pending changes are gathered here so later tags in the same batch can see earlier ones, as
    // the moderator code merge and the record/playback server lookups do.
    final Map<String, Object> changes = new HashMap<String, Object>();
    // Entering the help queue needs both tag 260 and tag 372, which may arrive in either order, so
    // they are combined after the loop.
    boolean enteringHelp = false;
    long startTimeInQueue = 0L;

    if(delta != null)
    {
      for(final ASN1Event event : delta)
      {
        // The batch must consist of primitive tags; each one is also passed to the base class's
        // handleStatusUpdate before the cases below.
        final PrimitiveTag primitive = (PrimitiveTag) event;
        handleStatusUpdate(changes, primitive);

        switch (primitive.getTagNumber())
        {
        // A non-zero tag 260 marks entry to the help queue only when no join time is known yet;
        // zero clears the join time.
        case 260:
        {
          if(primitive.asInteger() != 0)
          {
            if(getHelpQueueJoinTime() == null)
              enteringHelp = true;
          }
          else
          {
            changes.put(HELP_QUEUE_JOIN_TIME, null);
          }
        }
        break;

        // Mode tags 266, 268, 269, 270 and 287 each set one state from a non-zero value.
        case 266:
          setState(changes, States.POLLING_MODE, primitive.asInteger() != 0);
          break;

        case 268:
          setState(changes, States.QA_MODE, primitive.asInteger() != 0);
          break;

        case 269:
          setState(changes, States.SECURITY_FEATURES, primitive.asInteger() != 0);
          break;

        case 270:
          setState(changes, States.SECURED_MODE, primitive.asInteger() != 0);
          break;

        case 287:
          setState(changes, States.AUTOMATIC_GAIN_CONTROL_MODE,
            primitive.asInteger() != 0);
          break;

        // Playback tags 296 and 297 set PLAYBACK_MODE from a non-zero value and clear the server
        // on zero; 297 also points the server at the connection's digital record/playback server.
        case 296:
        {
          final int playState = primitive.asInteger();
          setState(changes, States.PLAYBACK_MODE, playState != 0);
          if(playState == 0)
            changes.put(RECORD_PLAYBACK_SERVER, null);
        }
        break;

        case 297:
        {
          final int playState = primitive.asInteger();
          setState(changes, States.PLAYBACK_MODE, primitive.asInteger() != 0);
          if(playState == 0)
            changes.put(RECORD_PLAYBACK_SERVER, null);
          else
            changes.put(RECORD_PLAYBACK_SERVER, getConnection()
                        .lookupChild(RecordPlaybackServer.class, new DigitalRecordPlaybackServerId(getConnection())));
        }
        break;

        // Tags 300 and 324 set RECORDING_MODE and, when no server is known through the pending
        // changes, use the digital server.
        case 300:
        case 324:
        {
          setState(changes, States.RECORDING_MODE, primitive.asInteger() != 0);
          if(getPropertyValue(changes, RECORD_PLAYBACK_SERVER) == null)
            changes.put(RECORD_PLAYBACK_SERVER, getConnection()
              .lookupChild(RecordPlaybackServer.class, new DigitalRecordPlaybackServerId(getConnection())));
        }
        break;

        case 305:
          setState(changes, States.DETAILS_PROTECTED, primitive.asInteger() != 0);
          break;

        // Tag 322 names an analog server's channel and is used only when no server is known yet; 0
        // clears the server, and a failed lookup is logged and leaves the server unchanged.
        case 322:
          if(getPropertyValue(changes, RECORD_PLAYBACK_SERVER) == null)
          {
            final int channelNum = primitive.asInteger();
            if(channelNum == 0)
              changes.put(RECORD_PLAYBACK_SERVER, null);
            else
            {
              try
              {
                changes.put(RECORD_PLAYBACK_SERVER, getConnection()
                  .lookupChild(RecordPlaybackServer.class,
                    new AnalogRecordPlaybackServerId(getConnection(),channelNum)));
              }catch(final IllegalStateException ex)
              {
                LOGGER.log(Level.WARNING,LogMessages.UCI0128,Integer.valueOf(channelNum));
              }
            }
          }
          break;

        // Tag 343 feeds MAX_NUMBER_OF_PARTICIPANTS, which MAKE_CALL compares against for
        // moderators under enforced limits.
        case 343:
        {
          changes.put(MAX_NUMBER_OF_PARTICIPANTS, primitive.asInteger());
        }
        break;

        case 344:
          setState(changes, States.MODERATOR_DISCONNECT_MODE,
            primitive.asInteger() != 0);
          break;

        // Tag 347 is converted through RecordParticipantNameModeImpl.parseModapiType.
        case 347:
        {
          changes.put(NAME_RECORD_PLAY_MODE, RecordParticipantNameModeImpl
            .parseModapiType(primitive.asInteger()));
        }
        break;

        // Date tags hold seconds and are converted to milliseconds in long arithmetic, so large
        // values do not overflow int. Example: 1000 becomes a Date 1,000,000 ms after the epoch.
        case 352:
        {
          final Date startDate = new Date(primitive.asInteger() * 1000L);
          changes.put(SCHEDULED_START_DATETIME, startDate);
        }
        break;

        // A start time of 0 means not started and becomes null; a name plus a start time in the
        // same batch also counts as activity after the loop.
        case 358:
        {
          final long startTime = primitive.asLong();
          changes.put(START_TIME, startTime == 0L ? null : new Date(startTime * 1000L));
        }
        break;

        // Tag 362 reports recording: non-zero sets RECORDING_MODE, -1 also sets PAUSED, and 0
        // clears both along with the server. Example: -1 gives recording and paused with the
        // digital server.
        case 362:
        {
          final int recState = primitive.asInteger();
          setState(changes, States.RECORDING_MODE, recState != 0);
          setState(changes, States.PAUSED, recState == -1);
          if(recState == 0)
            changes.put(RECORD_PLAYBACK_SERVER, null);
          else
            changes.put(RECORD_PLAYBACK_SERVER, getConnection()
              .lookupChild(RecordPlaybackServer.class,
                new DigitalRecordPlaybackServerId(getConnection())));
        }
        break;

        // Tag 363 applies the same rules to playback.
        case 363:
        {
          final int playState = primitive.asInteger();
          setState(changes, States.PLAYBACK_MODE, playState != 0);
          setState(changes, States.PAUSED, playState == -1);
          if(playState == 0)
            changes.put(RECORD_PLAYBACK_SERVER, null);
          else
            changes.put(RECORD_PLAYBACK_SERVER, getConnection()
                        .lookupChild(RecordPlaybackServer.class,
                                     new DigitalRecordPlaybackServerId(getConnection())));
        }
        break;

        // Tag 364 sets RECORDING_MODE and, when no server is known, uses the off-bridge server.
        case 364:
          setState(changes, States.RECORDING_MODE, primitive.asInteger() != 0);
          if(getPropertyValue(changes, RECORD_PLAYBACK_SERVER) == null)
          {
            changes.put(RECORD_PLAYBACK_SERVER, getConnection()
               .lookupChild(RecordPlaybackServer.class,
                            new OffbridgeRecordPlaybackServerId(getConnection())));
          }
          break;

        // The DTMF command set id maps to the call flow, which in turn decides whether moderator
        // codes count as participant codes.
        case 367:
        {
          changes.put(CALL_FLOW, ConferenceCallFlowImpl.parseDTMFCommandSetId(primitive.asInteger()));
        }
        break;

        // Tag 368 updates the field directly, with 0 allowing moderator dial-out; it bypasses the
        // change map.
        case 368:
          allowModeratorDialout = primitive.asInteger() == 0;
          LOGGER.log(Level.FINE,LogMessages.UCI0130,primitive.asInteger(),allowModeratorDialout ? 1 : 0);
          break;

        // Tag 370 names the parent conference by number, with 0 meaning none. If that conference
        // is not known yet, a listener waits for it to be added and sets the property then.
        case 370:
        {
          final int parentConfNumber = primitive.asInteger();
          if(parentConfNumber == 0)
          {
            changes.put(PARENT_CONFERENCE, null);
          }
          else
          {
            BaseConferenceImpl parentConference =
              getConnection().lookupConference(parentConfNumber);
            if(parentConference != null)
              changes.put(PARENT_CONFERENCE, parentConference);
            else
            {
              // The listener unregisters itself when the awaited conference is added or when this
              // conference is removed from the connection.
              final ConferenceListener oneShot = new ConferenceListener(){
                  @SuppressWarnings("synthetic-access")
                  public void childAdded(final ChildEvent<Connection, Conference> evt)
                  {
                    final Conference child = evt.getChild();
                    if(child instanceof BaseConferenceImpl)
                    {
                      final BaseConferenceImpl conf =
                        (BaseConferenceImpl)child;
                      if(conf.getId().getConferenceNumber() == parentConfNumber)
                      {
                        UserConferenceImpl.this.setProperty(
                          Conference.PARENT_CONFERENCE, conf);
                        UserConferenceImpl.this.getConnection().removeConferenceListener(this);
                      }
                    }
                  }

                  // Removing the listener when this conference goes away stops it from outliving
                  // its conference.
                  @SuppressWarnings("synthetic-access")
                  public void childRemoved(final ChildEvent<Connection, Conference> evt)
                  {
                    final Conference child = evt.getChild();
                    if(child == UserConferenceImpl.this)
                      UserConferenceImpl.this.getConnection().removeConferenceListener(this);
                  }
                };

              // The listener is added before the second lookup so a conference added between the
              // two lookups is caught by one or the other; if the lookup now succeeds, the
              // listener is removed and the parent goes into the change map.
              getConnection().addConferenceListener(oneShot); // Early to
                                                              // catch add

              parentConference = getConnection().lookupConference(parentConfNumber);
              if(parentConference != null)
              {
                getConnection().removeConferenceListener(oneShot);
                changes.put(PARENT_CONFERENCE, parentConference);
              }
            }
          }
        }
        break;

        // Tag 371 gives the room, with 0 meaning none; isSubconference needs both a room and a
        // parent.
        case 371:
        {
          changes.put(ROOM,
            primitive.asInteger() == 0 ? null : RoomImpl.valueOf(primitive
              .asInteger()));
        }
        break;

        // Queue start time in seconds, used after the loop when tag 260 marked entry to the help
        // queue.
        case 372:
          startTimeInQueue = primitive.asLong();
          break;

        // Tag 375 matters only when the connection does not enforce limits itself; otherwise the
        // state set in the constructor stays.
        case 375:
        {
          if(!getId().getConnection().isInState(States.ENFORCE_PARTICIPANT_LIMITS))
          {
            setState(changes, States.ENFORCE_PARTICIPANT_LIMITS, primitive.asInteger() != 0);
          }
        }
        break;

        // Tag 376 selects the reservation group by number through the connection.
        case 376:
        {
          changes.put(PARTICIPANT_CODE_GROUP, getConnection()
            .lookupReservationGroup(primitive.asInteger()));
        }
        break;

        // Scheduled end time, also in seconds.
        case 378:
        {
          final Date endDate = new Date(primitive.asInteger() * 1000L);
          changes.put(SCHEDULED_END_DATETIME, endDate);
          LOGGER.log(Level.FINER,LogMessages.UCI0129,primitive.asInteger(),endDate);
        }
        break;

        case 379:
        {
          changes.put(USE_CONFERENCE_VIEWER, primitive.asInteger() != 0);
        }
        break;

        // Tag 382 uses inverted sense: 0 allows recording control.
        case 382:
        {
          changes.put(ALLOW_RECORDING_CONTROL, primitive.asInteger() == 0);
        }
        break;

        // Tag 383 sets the identification mode: 0 clears both modes, 1 sets identified mode and 2
        // secured identified mode, neither of the last two clearing the other; other values are
        // logged as warnings.
        case 383:
        {
          switch (primitive.asInteger())
          {
          case 0:
            // not identified, not secured
            setState(changes, States.IDENTIFIED_PARTICIPANT_MODE, false);
            setState(changes, States.SECURED_IDENTIFIED_PARTICIPANT_MODE, false);
            break;

          case 1:
            setState(changes, States.IDENTIFIED_PARTICIPANT_MODE, true);
            break;

          case 2:
            setState(changes, States.SECURED_IDENTIFIED_PARTICIPANT_MODE, true);
            break;

          default:
            // ERROR state, unknown conf security type
            LOGGER.log(Level.WARNING, LogMessage
              .make("Unknown DCB_CONF_SECURITY_LEVEL received:"
                + primitive.asInteger()));

            break;
          }
        }
        break;

        case 384:
        {
          changes.put(AUTO_RECORD, primitive.asInteger() != 0);
        }
        break;

        case 385:
        {
          changes.put(WELCOME_MESSAGE, primitive.asInteger());
        }
        break;

        case 386:
        {
          changes.put(PERSONAL_PROMPT_ENABLED, primitive.asInteger() != 0);
        }
        break;

        // String tags are interned before storing.
        case 521:
          changes.put(BILLING_CONFERENCE_ID, primitive.asString().intern());
          break;

        case 523:
          changes.put(NAME, primitive.asString().intern());
          break;

        case 527:
        {
          changes.put(CONFIRMATION_CODE, primitive.asString().intern());
        }
        break;

        // Conferee codes are trimmed; an empty string means no code, otherwise a one-element set.
        case 529:
        {
          final String asString = primitive.asString().trim().intern();
          changes.put(CONFEREE_CODES,
            asString.length() == 0 ? Collections.emptySet() : Collections
              .singleton(asString));
        }
        break;

        // Tag 531 holds a call-list name, which is encoded into a call-list URI.
        case 531:
        {
          final String uriStr = getId().getConnection().getUrlFactory()
              .encodeToURI(primitive.asString().intern(), URIResourceTypes.CALL_LIST);
          changes.put(INITIAL_CALL_LIST_URI, uriStr);
        }
        break;

        // Moderator codes may come from tags 532 and 547 in one batch, each non-empty code merged
        // with any set already pending; an empty 532 clears the pending set, so order matters.
        // Example: 532 '111' then 547 '222' give {111, 222}, while 547 '222' then an empty 532
        // give an empty set.
        case 532:
        {
          final String passcode = primitive.asString().trim().intern();
          if(passcode.length() == 0)
          {
            changes.put(MODERATOR_CODES, Collections.emptySet());
          }
          else
          {
            if(changes.get(MODERATOR_CODES) == null)
              changes.put(MODERATOR_CODES,
                Collections.singleton(passcode));
            else
            {
              final Set<String> passcodes =
                new HashSet<String>((Set<String>)changes.get(MODERATOR_CODES));
              passcodes.add(passcode);
              changes.put(MODERATOR_CODES,
                Collections.unmodifiableSet(passcodes));
            }
          }
        }
        break;

        case 539:
        {
          // Ignore this tag unless we issued a start recording on the MX
          // as this tag can be reported by several channels on the system
          if(needRecordingFileName)
          {
            // Only one file name is taken per set flag; a later tag 539 is ignored until
            // RecordingModeStart sets the flag again.
            changes.put(RECORDING_FILENAME, primitive.asString().intern());

            // Reset flag
            needRecordingFileName = false;
          }
        }
        break;

        // Tags 540 and 541 report analog playback and recording. For a non-zero value the tag's
        // string is parsed as an integer, reduced by 49 and offset by the configured record/play
        // channel start to find the server; an unknown server is logged and the server left
        // unchanged.
        case 540:
        {
          setState(changes, States.PLAYBACK_MODE, primitive.asInteger() != 0);
          if(primitive.asInteger() == 0)
            changes.put(RECORD_PLAYBACK_SERVER, null);
          else
          {
            // The tag is read twice, as an integer for the on/off test and as a string for the
            // channel.
            final int channelNum = new Integer(primitive.asString()).intValue() - 49;

            final RecordPlaybackServer rps =
              getConnection().lookupChild(RecordPlaybackServer.class,
                new AnalogRecordPlaybackServerId(getConnection(),
                    channelNum + getConnection().getConfig().getRecordPlayChannelStart()));

            if(rps != null)
            {
              changes.put(RECORD_PLAYBACK_SERVER, rps);
            }
            else
            {
              LOGGER.log(Level.WARNING,LogMessages.UCI0128,Integer.valueOf(channelNum));
            }
          }
        }
        break;

        case 541:
        {
          setState(changes, States.RECORDING_MODE, primitive.asInteger() != 0);
          if(primitive.asInteger() == 0)
            changes.put(RECORD_PLAYBACK_SERVER, null);
          else
          {
            final int channelNum = new Integer(primitive.asString()).intValue() - 49;
            final RecordPlaybackServer rps =
              getConnection().lookupChild(RecordPlaybackServer.class,
                new AnalogRecordPlaybackServerId(getConnection(),
                    channelNum + getConnection().getConfig().getRecordPlayChannelStart()));

            if(rps != null)
            {
              changes.put(RECORD_PLAYBACK_SERVER, rps);
            }
            else
            {
              LOGGER.log(Level.WARNING,LogMessages.UCI0128,Integer.valueOf(channelNum));
            }
          }
        }
        break;

        // Identifier strings from tags 542, 543 and 545 are stored as received.
        case 542:
        {
          changes.put(INTER_CONFERENCING_PROVIDER_ID, primitive.asString().intern());
        }
        break;

        case 543:
        {
          changes.put(BILLING_CODE, primitive.asString().intern());
        }
        break;

        case 545:
        {
          changes.put(ACCOUNT_NUMBER, primitive.asString().intern());
        }
        break;

        // Tag 547 adds a non-empty moderator code to the pending set; empty values are ignored
        // rather than clearing it.
        case 547:
        {
          final String passcode = primitive.asString().trim().intern();
          if(passcode.length() != 0)
          {
            if(changes.get(MODERATOR_CODES) == null)
              changes.put(MODERATOR_CODES,
                Collections.singleton(passcode));
            else
            {
              final Set<String> passcodes =
                new HashSet<String>((Set<String>)changes.get(MODERATOR_CODES));
              passcodes.add(passcode);
              changes.put(MODERATOR_CODES,
                Collections.unmodifiableSet(passcodes));
            }
          }
        }
        break;

        default:
          break;
        }
      }

      // After the loop the conference's activity is re-evaluated against the current ACTIVE value.
      final boolean active = (Boolean)getPropertyValue(Conference.ACTIVE);

      // Active when this batch sets both name and start time, or when checkConfActive finds a
      // non-zero or non-empty activity tag; activeChanging is true when that differs from the
      // current value.
      final boolean activeChanging =
        (changes.get(NAME) != null && changes.get(START_TIME) != null
          || checkConfActive(delta, current)) != active;

      // The new ACTIVE value is the opposite of the current one.
      if(activeChanging)
      {
        changes.put(Conference.ACTIVE, !active ? Boolean.TRUE : Boolean.FALSE);
      }

      // Entering the help queue uses the tag 372 seconds; a zero or missing value only logs a
      // warning and leaves the join time unset.
      if(enteringHelp)
      {
        if(startTimeInQueue > 0L)
          changes.put(HELP_QUEUE_JOIN_TIME, new Date(startTimeInQueue * 1000L));
        else
          LOGGER.log(Level.WARNING,LogMessages.UCI0131,getId().getConferenceNumber());
      }

      // Deactivation: the Q&A queue is removed from the connection if Q&A was on, children are
      // removed and ACTIVE is set to false directly. The pending change map is not applied in this
      // branch.
      if(activeChanging && active)
      {
        if(getState().contains(States.QA_MODE))
        {
          final Collection<EndPointQueue> queues =
            getChildren(EndPointQueue.class, Filters.propertyEquals(
              EndPointQueue.PURPOSES, Collections
                .singleton(ConferencingObjectQueue.Purposes.QA_QUESTIONS)));

          // Takes the first queue whose purposes are the Q&A questions set, which this method
          // created when Q&A started.
          getConnection().removeChild(EndPointQueue.class,
            queues.iterator().next());
        }

        // Child endpoints, queues and subconferences go with the conference's deactivation.
        removeChildren();

        setProperty(Conference.ACTIVE, Boolean.valueOf(!active));
      }
      else
      {
        // Entering Q&A is detected by comparing the pending state with the current one, before the
        // changes are applied.
        final boolean enteringQASession =
          getState(changes).contains(States.QA_MODE)
            && !getState().contains(States.QA_MODE);

        // A parent conference change detaches this conference from its old parent before the new
        // value is set and attaches it to the new parent afterwards; a null new parent just
        // detaches.
        if(changes.containsKey(PARENT_CONFERENCE) && getParentConference() != null)
          ((BaseConferenceImpl)getParentConference()).removeChild(Conference.class, this);

        // Participant codes are recomputed into the same map, so they are applied together with
        // the codes they derive from.
        updateCalculatedProperties(changes);
        setProperties(changes);

        if(changes.containsKey(PARENT_CONFERENCE) && getParentConference() != null)
          ((BaseConferenceImpl)getParentConference()).addChild(Conference.class, this);

        // A new Q&A session gets its question queue here, both as a child and registered with the
        // connection; QAModeStart waits for the state change before looking it up.
        if(enteringQASession)
        {
          final QASessionQueueImpl queue =
            QASessionQueueImpl.newInstance(this);

          addChild(EndPointQueue.class, queue);
          getConnection().registerChild(EndPointQueue.class, queue);
        }

        // Verb availability is refreshed after the properties and states change.
        updateDynamicVerbs();
      }

      // All waiters are woken after each batch, in either branch; ModifyDetails rechecks its
      // pending properties on each signal.
      statusUpdateLock.lock();
      try
      {
        statusUpdate.signalAll();
      } finally
      {
        statusUpdateLock.unlock();
      }
    }
  }


  /**
   * Returns true when a delta tag, or failing that a current tag, from the activity sets has a
   * non-zero integer or non-empty string; false for objects that are not user conferences.
   * Example: a delta with 266=0 and 523='Sales' gives true.
   */
  private boolean checkConfActive(final Collection<ASN1Event> delta, final Collection<ASN1Event> current)
  {
    boolean active = false;
    if(this.isUserConf)
    {
      for(final ASN1Event evt : delta)
      {
        final PrimitiveTag tag = (PrimitiveTag)evt;
        // The flag is overwritten for each matching tag, but the loop breaks on the first true, so
        // any single active tag decides.
        if(UserConferenceImpl.INT_ACTIVE_TAGS.contains(tag.getTagNumber()))
        {
          active = tag.asInteger() != 0;
        }
        else if(UserConferenceImpl.STR_ACTIVE_TAGS.contains(tag.getTagNumber()))
        {
          active = tag.asString().length() > 0;
        }

        if(active)
          break;
      }

      // The full status is consulted only when the delta had no active tag and a snapshot was
      // supplied; the constructor passes none.
      if(!active && current != null)
      {
        for(final ASN1Event evt : current)
        {
          final PrimitiveTag tag = (PrimitiveTag)evt;
          if(UserConferenceImpl.INT_ACTIVE_TAGS.contains(tag.getTagNumber()))
          {
            active = tag.asInteger() != 0;
          }
          else if(UserConferenceImpl.STR_ACTIVE_TAGS.contains(tag.getTagNumber()))
          {
            active = tag.asString().length() > 0;
          }

          if(active)
            break;
        }
      }
    }

    return active;
  }

  /**
   * Recomputes PARTICIPANT_CODES when conferee codes, moderator codes or the call flow change,
   * taking each input from the pending map when present and from the current value otherwise.
   * Example: conferee {1234} and moderator {9999} under a call flow that allows moderator codes
   * for entry give {1234, 9999}.
   */
  private void updateCalculatedProperties(final Map<String, Object> changes)
  {
    if(changes.containsKey(CONFEREE_CODES)
        || changes.containsKey(MODERATOR_CODES)
        || changes.containsKey(CALL_FLOW))
    {
      final Set<String> particpantCodes = new HashSet<String>();
      particpantCodes
        .addAll(changes.containsKey(CONFEREE_CODES) ? (Set<String>)changes
          .get(CONFEREE_CODES) : getConfereeCodes());

      final ConferenceCallFlowImpl callFlow =
        (ConferenceCallFlowImpl)(changes.containsKey(CALL_FLOW) ? changes
          .get(CALL_FLOW) : getCallFlow());
      // With no call flow, moderator codes are included as well.
      if(callFlow == null || callFlow.isModeratorCodeValidForEntry())
      {
        particpantCodes
          .addAll(changes.containsKey(MODERATOR_CODES) ? (Set<String>)changes
            .get(MODERATOR_CODES) : getModeratorCodes());
      }

      // Stored unmodifiable so readers cannot alter the derived set.
      changes.put(PARTICIPANT_CODES, Collections
        .unmodifiableSet(particpantCodes));
    }
  }

  /**
   * Removes from the deltas every property whose value no longer matches
   * the recorded one, leaving only the properties that have not changed yet.
   */
  private static void checkChanges(final Map<String, Object> deltas,
                                   final BaseConferenceImpl instance)
  {
    final Iterator<Map.Entry<String, Object>> i =
      deltas.entrySet().iterator();
    while(i.hasNext())
    {
      final Map.Entry<String, Object> entry = i.next();
      // A recorded null counts as changed once the property becomes non-null.
      if(entry.getValue() == null)
      {
        if(instance.getPropertyValue(entry.getKey()) != null)
        {
          i.remove();
        }
      }
      else
      {
        // Otherwise any current value not equal to the recorded one, including null, counts as
        // changed; properties still equal to their recorded values remain for the next check.
        if(!entry.getValue().equals(instance.getPropertyValue(entry.getKey())))
        {
          i.remove();
        }
      }
    }
  }

  /**
   * When an endpoint that is still AUTHENTICATING is added, the conference's copy, found by its
   * reference, has that state cleared; if the endpoint has already gone, the lookup failure is
   * ignored.
   */
  @Override public <S extends ConferencingObject<S>> void afterAddChild(
      final Class<S> clazz, final S instance)
  {
    if(EndPoint.class.isAssignableFrom(clazz)
        && instance.getState().contains(States.AUTHENTICATING))
    {
      final Reference ref = instance.getId();
      try
      {
        ((EndPointImpl)findEndPoint(ref)).setState(States.AUTHENTICATING, false);
      } catch(final UnknownChildObjectException e)
      {
        // It's gone anyway, so nothing to do.
      }
    }
  }

  /**
   * A subconference has both a parent conference, from tag 370, and a room, from tag 371; either
   * alone is not enough.
   */
  @Override
  boolean isSubconference()
  {
    return getParentConference() != null && getRoom() != null;
  }

  /**
   * Base for the recording verbs: it adds a per-caller check that operators pass and other callers
   * pass only while ALLOW_RECORDING_CONTROL is true.
   */
  static class RecordingCtrlSecPerformer<O extends Operation>
      extends BaseConferenceSecPerformer<O>
  {

    public RecordingCtrlSecPerformer(Verb verb)
    {
      super(verb);
    }

    /**
     * Runs after the inherited per-caller check and can only narrow it.
     */
    @Override
    protected boolean checkEnabledFor(BaseConferenceImpl instance,
        CPAuthentication authentication)
    {
      // The property is unboxed directly; its constructor default of TRUE means a value is present
      // before any tag 382 arrives.
      return super.checkEnabledFor(instance, authentication)
        && (authentication instanceof OperatorImpl || 
            (Boolean)instance.getPropertyValue(ALLOW_RECORDING_CONTROL));

    }

  }
}
