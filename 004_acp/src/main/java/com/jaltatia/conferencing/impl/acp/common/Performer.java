/*
 * Declares what a performer of one verb provides: availability checks against a connection,
 * enabled checks against a target, each in plain, by-authentication-class and
 * by-authentication-instance forms, and perform to run an operation.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

/**
 * Common interface for all Performers.
 */
public interface Performer<T extends ConferencingObject<? super T>, O extends Operation>
{
  /**
   * Returns the verb corresponding to this performer.
   */
  public Verb getVerb();
  
  /**
   * Takes only the connection and no target, unlike the isEnabled methods below.
   */
  public boolean isAvailable(final Connection connection);
  
  public boolean isAvailableAs(final Connection connection, final Class<? extends CPAuthentication> auth);
  
  public boolean isAvailableFor(final Connection connection, final CPAuthentication auth);
  
  public boolean isEnabled(final T target);
  
  public boolean isEnabledAs(final T target, final Class<? extends CPAuthentication> auth);

  public boolean isEnabledFor(final T target, final CPAuthentication auth);
  
  /**
   * The type parameters bind the operation and target types to this performer's verb.
   */
  public void perform(final O operation, final CPAuthentication auth, final T target);
}
