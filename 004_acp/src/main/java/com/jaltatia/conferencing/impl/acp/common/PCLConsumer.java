package com.jaltatia.conferencing.impl.acp.common;

/**
 * Common interface used by classes that accept aggregation of {@link PCLProvider}s.
 */
interface PCLConsumer
{
  /**
   * Called when the consumer is added to the given provider.
   */
  public void addPCLProvider(final PCLProvider provider);
  
  /**
   * Called when the consumer is removed from the given provider.
   */
  public void removePCLProvider(final PCLProvider provider);
}
