package com.jaltatia.conferencing.impl.acp.common;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * Abstraction interface for sources of property change listeners.
 *
 * @see PCLConsumer
 */
interface PCLProvider
{
  /**
   * Returns the {@link PropertyChangeListener}s.
   */
  public Collection<PropertyChangeListener> getPCLs();
  
  /**
   * Returns the {@link PropertyChangeListener}s for one specific property.
   */
  public Collection<PropertyChangeListener> getPCLs(final String propertyName);
}
