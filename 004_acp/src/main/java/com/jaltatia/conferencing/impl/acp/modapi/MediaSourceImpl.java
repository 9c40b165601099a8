/*
 * Models one channel used as a media source: it tracks the channel's state from tagged status
 * events and offers connect, DTMF and disconnect operations on it. statusUpdate parses each batch
 * of events into seized-in, seized-out and channel state, stores them under modapiStateLock and
 * signals modapiStateChanged so that waiting operations wake up; it then recomputes the ACTIVE
 * property and the enabled verbs. The connect and disconnect performers run their work as
 * Callables submitted to the connection, send protocol messages and wait on the condition with
 * timeouts until the state they need is reached. The three isModapiState predicates derive their
 * answers from the same three fields and each takes the lock itself.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.States;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.operations.Disconnect;
import com.jaltatia.conferencing.api.acp.control.operations.MediaSourceConnect;
import com.jaltatia.conferencing.api.acp.control.operations.SendDTMF;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.messages.AccessChannel;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelAccessed;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelDial;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ChannelHangup;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ReleaseChannel;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelState;
import com.jaltatia.conferencing.api.modapi.protocol.types.ChannelSubState;
import com.jaltatia.conferencing.impl.acp.common.DefaultMediaSourceImpl;
import com.jaltatia.conferencing.impl.acp.common.DefaultPerformer;
import com.jaltatia.conferencing.impl.acp.common.InnerConferencingObject;
import com.jaltatia.conferencing.impl.acp.common.Performer;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaSourceImpl extends DefaultMediaSourceImpl<MediaSourceImpl, MediaSourceId, ConnectionImpl> {
  private static final Logger LOGGER = Logger.getLogger(EndPointImpl.class);
  /**
   * Guards modapiSeizedOut, modapiSeizedIn and modapiState; it is reentrant, so a callable that
   * already holds it can still call the predicates, which lock it again.
   */
  private final Lock modapiStateLock = new ReentrantLock();
  /**
   * statusUpdate signals this whenever a channel state, sub-state or seized flag arrives; every
   * waiter rechecks its predicate in a loop, so an extra wakeup is harmless.
   */
  private final Condition modapiStateChanged = this.modapiStateLock.newCondition();
  private boolean modapiSeizedOut = false;
  private boolean modapiSeizedIn = false;
  /**
   * Starting at CP_IDLE makes all three predicates false until a status update reports a non-idle
   * state.
   */
  private ChannelState modapiState = ChannelState.CP_IDLE;

  /**
   * LONG_TIME, 300 seconds, bounds only the wait for a dialled call to be answered; SHORT_TIME
   * bounds each protocol reply and each shorter state wait.
   */
  private static final long LONG_TIME = /* seconds */ 5 * 60;
  private static final long SHORT_TIME = /* seconds */ 10;

  /**
   * Registered with ConnectionImpl in the static block and also handed to each instance's
   * superclass constructor.
   */
  private static final Map<Verb, Performer<MediaSourceImpl, ?>> PERFORMERS = DefaultPerformer.buildPerformerMap(
      new StdSecPerformer<MediaSourceImpl, MediaSourceConnect>(Verb.MEDIA_SOURCE_CONNECT, StdSecPerformer.SecLevel.OPERATOR) {
        @Override
        protected boolean checkEnabled(MediaSourceImpl instance) {
          // Connect is offered only while the channel is neither active nor establishing, and only
          // for a nonzero music type.
          return super.checkEnabled(instance) && !instance.isModapiStateEstablishing() &&
              !instance.isModapiStateActive() && instance.getModapiMusicType() != 0;
        }

        @Override
        public void perform(MediaSourceConnect operation, CPAuthentication authentication, MediaSourceImpl instance) {
          String number = operation.getDestination();
          final ConnectionImpl connection = instance.getConnection();
          // The operation's result is the Future returned by connection.submit, so perform returns
          // before any message is sent.
          operation.set(connection.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
              connection.removePhantomOperator(authentication);

              int channelNumber = instance.getId().getChannelNumber();
              LOGGER.log(Level.FINE, LogMessages.MSI0001, number, instance);
              // A channel that is active but not established is hung up first; if the hangup is
              // not acknowledged, or the channel stays active past SHORT_TIME, the code goes on to
              // access the channel anyway.
              if (instance.isModapiStateActive() && !instance.isModapiStateEstablished()) {
                instance.modapiStateLock.lock();
                try {
                  LOGGER.log(Level.FINE, LogMessages.MSI0002, instance);
                  Future<Boolean> resp = successOnCmdAck(instance, authentication, new ChannelHangup(
                      instance.getId().getChannelNumber()));
                  if (resp.get(SHORT_TIME, TimeUnit.SECONDS)) {
                    // awaitNanos returns the time still left, so the total wait stays within
                    // SHORT_TIME; the loop ends early once the channel is no longer active, and a
                    // closed connection throws on every pass.
                    for (long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME); instance.isModapiStateActive(); ) {
                      connection.throwIOEIfClosed(authentication);
                      if (nanosTimeout <= 0) {
                        break;
                      }

                      nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                    }
                  }
                } finally {
                  instance.modapiStateLock.unlock();
                }

                // Checked again after the lock is released, so a connection closed during the
                // hangup stops the dial before AccessChannel is sent.
                connection.throwIOEIfClosed(authentication);
              }

              LOGGER.log(Level.FINER, LogMessages.MSI0004, channelNumber);
              // The reply must begin with ChannelAccessed, whose channel number replaces the id's
              // number for every later message in this call.
              List<Message> resp = connection.send(authentication, new AccessChannel(channelNumber)).get(SHORT_TIME,
                  TimeUnit.SECONDS);
              if (!resp.isEmpty() && resp.get(0) instanceof ChannelAccessed) {
                channelNumber = ((ChannelAccessed) resp.get(0)).getChannelNumber();
                try {
                  // The lock is held across the dial and both waits; awaitNanos releases it while
                  // waiting, which lets statusUpdate change the state and signal.
                  instance.modapiStateLock.lock();
                  try {
                    LOGGER.log(Level.FINE, LogMessages.MSI0007, channelNumber, number);
                    resp = connection.send(authentication, new ChannelDial(channelNumber, instance.getName(), number, "", false)).get(
                        SHORT_TIME, TimeUnit.SECONDS);
                    if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                      LOGGER.log(Level.WARNING, LogMessages.MSI0008, number, channelNumber, resp);
                      throw new IOException(LOGGER.format(LogMessages.MSI0008, number, channelNumber, resp));
                    }

                    // First wait: the channel must turn active within SHORT_TIME after the
                    // acknowledged dial, otherwise the call counts as rejected.
                    for (long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME); !instance.isModapiStateActive(); ) {
                      connection.throwIOEIfClosed(authentication);
                      if (nanosTimeout <= 0) {
                        throw new OperationExecutionException("Call was rejected");
                      }

                      nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                    }

                    // Second wait: up to LONG_TIME for both seized flags while the channel stays
                    // active; if it drops back to idle or null the loop ends and the check below
                    // reports a rejection.
                    for (long nanosTimeout = TimeUnit.SECONDS.toNanos(LONG_TIME); instance.isModapiStateActive() &&
                        !instance.isModapiStateEstablished(); ) {
                      connection.throwIOEIfClosed(authentication);
                      if (nanosTimeout <= 0) {
                        throw new OperationExecutionException("Call was never answered");
                      }

                      nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                    }

                    if (!instance.isModapiStateEstablished()) {
                      throw new OperationExecutionException("Call was rejected");
                    }

                    // Places the established channel into conference 0, and that placement must be
                    // acknowledged.
                    resp = connection.send(authentication, new PlaceChannelInConference(channelNumber, 0)).get(
                        SHORT_TIME, TimeUnit.SECONDS);
                    if (resp.isEmpty() || !(resp.get(0) instanceof CommandAck)) {
                      LOGGER.log(Level.WARNING, LogMessages.RPSI0005, channelNumber, resp);
                      throw new IOException(LOGGER.format(LogMessages.RPSI0005, channelNumber, resp));
                    }
                  } finally {
                    instance.modapiStateLock.unlock();
                  }
                } catch (Throwable e) {
                  LOGGER.log(Level.FINE, LogMessages.RPSI0010, channelNumber);
                  resp = connection.send(authentication, new ReleaseChannel(channelNumber)).get(SHORT_TIME, TimeUnit.SECONDS);
                  if (!resp.isEmpty() && resp.get(0) instanceof CommandAck) {
                    throw e;
                  }
                  LOGGER.log(Level.WARNING, LogMessages.MSI0012, channelNumber, resp);
                  throw new IOException(LOGGER.format(LogMessages.MSI0012, channelNumber, resp));
                }

                // The success path also releases the accessed channel; the operation succeeds only
                // if the release is acknowledged and the channel still counts as established.
                LOGGER.log(Level.FINE, LogMessages.RPSI0010, channelNumber);
                resp = connection.send(authentication, new ReleaseChannel(channelNumber)).get(SHORT_TIME, TimeUnit.SECONDS);
                if (!resp.isEmpty() && resp.get(0) instanceof CommandAck) {
                  if (!instance.isModapiStateEstablished()) {
                    throw new OperationExecutionException("Call was rejected");
                  }
                  LOGGER.log(Level.INFO, LogMessages.MSI0010, channelNumber);
                  return Boolean.TRUE;
                } else {
                  LOGGER.log(Level.WARNING, LogMessages.MSI0012, channelNumber, resp);
                  throw new IOException(LOGGER.format(LogMessages.MSI0012, channelNumber, resp));
                }
              } else {
                // Reached when the AccessChannel reply is empty or does not start with
                // ChannelAccessed.
                LOGGER.log(Level.WARNING, LogMessages.MSI0005, channelNumber, resp);
                throw new IOException(LOGGER.format(LogMessages.MSI0005, channelNumber, resp));
              }
            }
          }));
        }
      },

      new StdSecPerformer<MediaSourceImpl, SendDTMF>(Verb.SEND_DTMF, StdSecPerformer.SecLevel.CONFEREE) {
        @Override
        protected boolean checkEnabled(MediaSourceImpl instance) {
          // DTMF and disconnect are offered while the channel is active or establishing, and only
          // for a nonzero music type.
          return super.checkEnabled(instance) && (instance.isModapiStateActive() ||
              instance.isModapiStateEstablishing()) && instance.getModapiMusicType() != 0;
        }

        @Override
        public void perform(SendDTMF operation, CPAuthentication authentication, MediaSourceImpl instance) {
          // DTMF is sent as a non-blocking ChannelDial on the instance's own channel number with
          // append set; the operation's result is the Future from successOnCmdAck, with no wait
          // for any state change.
          ChannelDial cmd = new ChannelDial();
          cmd.setChannelNumber(instance.getId().getChannelNumber());
          cmd.setBlocking(false);
          cmd.setDialString(operation.getDtmf());
          cmd.setAppend(true);
          operation.set(successOnCmdAck(instance, authentication, cmd));
        }
      },

      new StdSecPerformer<MediaSourceImpl, Disconnect>(Verb.DISCONNECT, StdSecPerformer.SecLevel.OPERATOR) {
        @Override
        protected boolean checkEnabled(MediaSourceImpl instance) {
          return super.checkEnabled(instance) && (instance.isModapiStateActive() ||
              instance.isModapiStateEstablishing()) && instance.getModapiMusicType() != 0;
        }

        @Override
        public void perform(Disconnect operation, final CPAuthentication authentication, final MediaSourceImpl instance) {
          operation.set(instance.getConnection().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
              // The lock is held for the whole disconnect; the result is true only when the hangup
              // is acknowledged and the channel leaves the active state within SHORT_TIME, and a
              // reply slower than SHORT_TIME makes get throw out of call.
              instance.modapiStateLock.lock();
              try {
                Future<Boolean> booleanFuture = successOnCmdAck(instance, authentication, new ChannelHangup(instance.getId().getChannelNumber()));
                if (booleanFuture.get(SHORT_TIME, TimeUnit.SECONDS)) {
                  for (long nanosTimeout = TimeUnit.SECONDS.toNanos(SHORT_TIME); instance.isModapiStateActive(); ) {
                    if (nanosTimeout <= 0) {
                      return false;
                    }

                    nanosTimeout = instance.modapiStateChanged.awaitNanos(nanosTimeout);
                  }
                  return true;
                }
                return false;
              } finally {
                instance.modapiStateLock.unlock();
              }
            }
          }));
        }
      });

  static {
    // Runs when the class is initialised, after PERFORMERS is built, so the connection learns
    // these performers before any instance exists.
    ConnectionImpl.registerChildClassPerformers(MediaSourceImpl.class, PERFORMERS);
  }

  /**
   * Wraps the command in a SuccessOnCmdAckCallable and returns the Future from the instance's
   * connection; connect, DTMF and disconnect all go through it.
   */
  private static Future<Boolean> successOnCmdAck(MediaSourceImpl instance, CPAuthentication authentication,
                                                 Message command) {
    final ConnectionImpl connection = instance.getConnection();
    return connection.submit(new SuccessOnCmdAckCallable(connection, authentication, command));
  }

  MediaSourceImpl(ConnectionImpl connection, int modapiChannelNumber, Collection<ASN1Event> status) {
    super(connection.getWorkerExecutorService(), connection.getNotificationExecutorService(),
        new MediaSourceId(connection, modapiChannelNumber), PERFORMERS,
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, NAME, String.class),
        InnerConferencingObject.def(PropertyType.STATE, ACTIVE, Boolean.class, false),
        InnerConferencingObject.def(PropertyType.DESCRIPTOR, "modapi.channelNumber",
            Integer.class, modapiChannelNumber));
    // The initial status is applied as a delta with no current collection, because statusUpdate
    // reads only the delta.
    statusUpdate(status, null);
    // Overwrites any name taken from the status: music type 2 gives "MUSIC02", and type 0 gives
    // "NO_MUSIC".
    setProperty(NAME, getModapiMusicType() != 0 ? "MUSIC0" + getModapiMusicType() : "NO_MUSIC");
  }

  void statusUpdate(Collection<ASN1Event> delta, Collection<ASN1Event> current) {
    // The locals stay null for tags missing from this delta, so only fields that were reported
    // overwrite the stored state.
    Map<String, Object> changes = new HashMap<>();
    Boolean modapiSeizedIn = null;
    Boolean modapiSeizedOut = null;
    ChannelState modapiState = null;
    ChannelSubState modapiSubState = null;
    for (ASN1Event event : delta) {
      // Each event is cast to PrimitiveTag, so any other event type throws ClassCastException;
      // tags not listed below are ignored.
      PrimitiveTag primitive = (PrimitiveTag) event;
      switch (primitive.getTagNumber()) {
        case 855: // seized in
          modapiSeizedIn = primitive.asInteger() != 0;
          break;
        case 856: // seized out
          modapiSeizedOut = primitive.asInteger() != 0;
          break;
        case 859: // channel state
          modapiState = ChannelState.valueOf(primitive.asInteger());
          break;
        case 861: // channel sub-state
          modapiSubState = ChannelSubState.valueOf(primitive.asInteger());
          break;
        case 1033: // calling name
          changes.put(NAME, primitive.asString().intern());
          break;
      }
    }

    if (modapiSeizedIn != null || modapiSeizedOut != null || modapiState != null ||
        modapiSubState != null) {
      this.modapiStateLock.lock();
      try {
        if (modapiState != null) {
          this.modapiState = modapiState;
          this.modapiStateChanged.signalAll();
        }

        // The sub-state is not stored; it only wakes waiters so they recheck their predicates.
        if (modapiSubState != null) {
          this.modapiStateChanged.signalAll();
        }

        if (modapiSeizedIn != null || modapiSeizedOut != null) {
          if (modapiSeizedIn != null) {
            this.modapiSeizedIn = modapiSeizedIn;
            this.modapiStateChanged.signalAll();
          }

          if (modapiSeizedOut != null) {
            this.modapiSeizedOut = modapiSeizedOut;
            this.modapiStateChanged.signalAll();
          }

          // ESTABLISHING is recomputed only when a seized flag arrives; a channel state change
          // alone leaves it unchanged.
          setState(changes, States.ESTABLISHING, isModapiStateEstablishing());
        }
      } finally {
        this.modapiStateLock.unlock();
      }
    }

    // ACTIVE depends on the music type: type 0 is always active, type 1 is active if the
    // configuration sources it from analog or its channel is active, and any other type follows
    // isModapiStateActive.
    switch (getModapiMusicType()) {
      case 0:
        changes.put(ACTIVE, true);
        break;
      case 1:
        changes.put(ACTIVE, getConnection().getConfig().isMusicChannel1SourcedFromAnalog() || isModapiStateActive());
        break;
      case 2:
        //deliberate fall-through
      case 3:
        //deliberate fall-through
      default:
        changes.put(ACTIVE, isModapiStateActive());
        break;
    }

    setProperties(changes);
    // Runs after the properties change, so each verb's checkEnabled sees the new state.
    updateDynamicVerbs();
  }

  /**
   * The music type is the media source index from the id; zero means no music and disables all
   * three verbs.
   */
  int getModapiMusicType() {
    return getId().getMediaSourceIndex();
  }

  int getModapiHoldType() {
    return getId().getHoldSourceIndex();
  }


  /**
   * Exposed with the lock below so that other code can wait for state changes; a caller must hold
   * getModapiStateLock while awaiting this condition.
   */
  public Condition getModapiStateChanged() {
    return modapiStateChanged;
  }

  public Lock getModapiStateLock() {
    return modapiStateLock;
  }

  /**
   * Established means active and seized both in and out; for example CP_IDLE with both flags true
   * still gives false.
   */
  public boolean isModapiStateEstablished() {
    modapiStateLock.lock();
    try {
      return !ChannelState.CP_NULL.equals(modapiState) && !ChannelState.CP_IDLE.equals(modapiState) &&
          modapiSeizedIn && modapiSeizedOut;
    } finally {
      modapiStateLock.unlock();
    }
  }

  /**
   * Establishing means active with exactly one seized flag set; for example seized-in true and
   * seized-out false gives true, and both true gives false.
   */
  public boolean isModapiStateEstablishing() {
    modapiStateLock.lock();
    try {
      return !ChannelState.CP_NULL.equals(modapiState) && !ChannelState.CP_IDLE.equals(modapiState) &&
          (!modapiSeizedIn || !modapiSeizedOut) && (modapiSeizedIn || modapiSeizedOut);
    } finally {
      modapiStateLock.unlock();
    }
  }

  /**
   * Active means any channel state other than CP_IDLE and CP_NULL, whatever the seized flags are.
   */
  public boolean isModapiStateActive() {
    modapiStateLock.lock();
    try {
      return !ChannelState.CP_IDLE.equals(modapiState) && !ChannelState.CP_NULL.equals(modapiState);
    } finally {
      modapiStateLock.unlock();
    }
  }
}
