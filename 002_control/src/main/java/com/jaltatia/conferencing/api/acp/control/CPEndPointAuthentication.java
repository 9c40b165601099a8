package com.jaltatia.conferencing.api.acp.control;

/**
 * Marker interface for authentication credentials associated with an individual {@link EndPoint}.
 */
public interface CPEndPointAuthentication extends CPAuthentication {
  /** @return the {@link EndPoint} these credentials belong to, or {@code null} where they name none */
  default Reference<EndPoint> getEndPointId() { return null; }
  /** @return the {@link Conference} these credentials are tied to, or {@code null} where they name none */
  default Reference<Conference> getConferenceId() { return null; }
}
