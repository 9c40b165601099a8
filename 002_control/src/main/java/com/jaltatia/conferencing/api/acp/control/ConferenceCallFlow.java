package com.jaltatia.conferencing.api.acp.control;

import java.util.Set;

/**
 * Call flow that is applied to conferences.
 */
public abstract class ConferenceCallFlow
extends AbstractConnectionSpecificResource {

  /**
   * Computes the collection of states of the specified type which exist in this call flow.
   * @param type class of state required
   * @param <S> extends {@link ConferencingObject}
   * @return the set of states existing in this call flow
   */
  public abstract <S extends ConferencingObject<S>>
   Set<State> getStates(final Class<S> type);

  /**
   * Returns the name of this call flow.
   * @return the name of this call flow
   */
  public abstract String getName();

}
