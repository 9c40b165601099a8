package com.jaltatia.conferencing.api.modapi;

/**
 * Implement a lifecycle listener so that you are notified when a socket
 * connection is opened or closed.
 * 
 */
interface SocketLifecycleListener {
	/**
	 * Called on an event originator callback thread while under a lock when an
	 * event originator connection has been opened, but prior to attempting to process
	 * any messages. When this function completes processing of events from the
	 * connection will begin.
	 * 
	 * @param event Identifies the {@link SocketLifecycleEvent} which occurred (not
	 *            <code>null</code>)
	 */
	public void connectionOpened(final SocketLifecycleEvent event);

	/**
	 * Called on an event originator callback thread while under a lock when an
	 * event originator connection has been closed. This will be called even when
	 * {@link #connectionOpened(SocketLifecycleEvent)} throws an exception.
	 * 
	 * @param event Identifies the {@link SocketLifecycleEvent} which occurred (not
	 *            <code>null</code>)
	 */
	public void connectionClosed(final SocketLifecycleEvent event);
}
