package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.events.PropertiesChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CountDownLatch;

/**
 * Utility class to make a one shot class that listens to a property and stops doing so as soon as the event
 * is thrown.
 */
public final class OneShotPCL<T extends ConferencingObject<T>> implements PropertyChangeListener
{
  private final T source;
  private final String propertyName;
  private final CountDownLatch latch = new CountDownLatch(1);
  
  /**
   * Creates a new observer and adds it to the given tracked object. 
   *
   * @param object the tracked object
   * @param propertyName the property to wait for
   * @return the latch counted down when the property changes
   */
  public static <T extends ConferencingObject<T>> CountDownLatch newOneShotPCLLatch(final T object, final String propertyName)
  {
    final OneShotPCL<T> pcl = new OneShotPCL<T>(object, propertyName);
    
    // The listener is registered before the latch is returned, so a change made after this call is
    // not missed.
    object.addPropertyChangeListener(propertyName, pcl);
    
    return pcl.getLatch();
  }

  /**
   * Private constructor.
   */
  private OneShotPCL(final T object, final String propertyName)
  {
    this.source = object;
    this.propertyName = propertyName;
  }
  /**
   * Returns the latch for this listener.
   */
  public CountDownLatch getLatch()
  {
    return latch;
  }

  /* (non-Javadoc)
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    // Matches either a multi-property event whose name list includes the property, or a
    // single-property event with that name.
    if ((evt instanceof PropertiesChangeEvent && PropertiesChangeEvent.class.cast(evt).getPropertyNames().contains(propertyName)) || (propertyName.equals(evt.getPropertyName())))
    {
      // A further match before the removal takes effect only counts down a latch already at zero,
      // which has no effect.
      this.latch.countDown();
      source.removePropertyChangeListener(propertyName, this);
    }
  }
}
