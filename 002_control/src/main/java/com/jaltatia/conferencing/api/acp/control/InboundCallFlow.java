package com.jaltatia.conferencing.api.acp.control;

/**
 * Call flow that is applied to inbound calls.
 */
public abstract class InboundCallFlow
extends AbstractConnectionSpecificResource {

  /**
   * Returns the name of this call flow.
   * @return the name of this call flow
   */
  public abstract String getName();

}
