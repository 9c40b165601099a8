/*
 * Listener that supplies an event backlog limit and is told, per source and with the backlog size,
 * of backlog warnings and purges.
 */
package com.jaltatia.conferencing.api.acp.control.events;

public interface SourceSequentialEventListener {
	public int getEventBacklogLimit();
	
	public boolean eventBacklogWarning( final Object source, final int backlog_size );
	
	public void eventBacklogPurged( final Object source, final int backlog_size );
}
