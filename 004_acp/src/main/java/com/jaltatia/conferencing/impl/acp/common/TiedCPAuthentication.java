package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;

/**
 * {@link com.jaltatia.conferencing.api.acp.control.CPAuthentication} that can be checked against a given
 * parameter.
 */
public interface TiedCPAuthentication extends CPAuthentication
{
  /**
   * Takes any object; each implementation decides what passes the check.
   */
  public boolean isCheckOk(Object checkingParameter);
}
