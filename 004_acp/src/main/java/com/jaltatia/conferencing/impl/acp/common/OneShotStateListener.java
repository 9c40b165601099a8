package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;

import java.util.concurrent.CountDownLatch;

/**
 * Utility class to register a one shot class that listens to a State change on a tracked object.
 */
public final class OneShotStateListener<T extends ConferencingObject<T>> implements StateChangeListener
{
  private final T source;
  private final State state;
  private final boolean enabled;
  private final CountDownLatch latch = new CountDownLatch(1);

  /**
   * Creates a new observer and adds it to the given tracked object. If the object is already in the
   * expected state, an already counted down latch is returned.
   * 
   * @param object the tracked object
   * @param state the state to wait for
   * @param enabled whether the state should be set or cleared
   * @return the latch counted down when the state is reached
   */
  public static <T extends ConferencingObject<T>> CountDownLatch newOneShotStateListener(final T object, final State state, final boolean enabled)
  {
    // If the state is already set (enabled true) or already clear (enabled false), a latch at zero
    // is returned and no listener is registered.
    if (object.getState().contains(state) == enabled)
    {
      final CountDownLatch arrived = new CountDownLatch(1);
      arrived.countDown();
      
      return arrived;
    }
    else
    {
      final OneShotStateListener<T> scl = new OneShotStateListener<T>(object, state, enabled);
      
      object.addStateChangeListener(state, scl);
      
      // The state may have been reached between the check above and the registration.
      if (object.getState().contains(state) == enabled)
      {
        scl.getLatch().countDown();
        object.removeStateChangeListener(state, scl);
      }
      
      return scl.getLatch();
    }
  }
  /**
   * Private constructor.
   */
  private OneShotStateListener(final T object, final State state, final boolean enabled)
  {
    super();
    this.source = object;
    this.state = state;
    this.enabled = enabled;
  }

  public CountDownLatch getLatch()
  {
    return latch;
  }
  
  /* (non-Javadoc)
   * @see com.jaltatia.conferencing.api.acp.control.events.StateChangeListener#stateChanged(com.jaltatia.conferencing.api.acp.control.events.StateChangeEvent)
   */
  @Override
  public void stateChanged(StateChangeEvent evt)
  {
    // Both the state and the direction must match. For instance, waiting for a state to be set
    // ignores events that clear it.
    if ((state.equals(evt.getState())) && (evt.isNewValue() == enabled))
    {
      // After the first match the listener removes itself; any later match only counts down a
      // latch already at zero.
      this.latch.countDown();
      source.removeStateChangeListener(state, this);
    }
  }
}
