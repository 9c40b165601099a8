/*
 * Runs a TCP command server: it opens a server socket through the given SocketProvider and starts
 * a CommandProcessorTask that holds the filter, the per-type processors and the catch-all
 * processor. Each accepted socket is wrapped in a SocketInputThreadConnection, which sets the
 * protocol version on both streams and allocates a session ID for the remote address. It then
 * passes each incoming message to the processor task and writes back the returned messages until a
 * processor returns null. The shared SessionIdManager and CommandProcessorTask serve every
 * connection, and close or onShutdown stops the processor task.
 */
package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Command;
import com.jaltatia.conferencing.api.modapi.protocol.CommandFilter;
import com.jaltatia.conferencing.api.modapi.protocol.CommandProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageInputStream;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutput;
import com.jaltatia.conferencing.api.modapi.protocol.MessageOutputStream;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

class ServerCommandTask extends AbstractSocketListenerTask {
	private static final Logger LOGGER = Logger.getLogger( ServerCommandTask.class );

	private final transient ProtocolVersion version;

	private final transient CommandProcessorTask<InetSocketAddress> executor;

	private final transient SessionIdManager sessionIdManager;

	/** @noinspection unchecked*/
	static ServerCommandTask open( final SocketProvider socketProvider, final ProtocolVersion version,
						        final CommandFilter<? extends Message, InetSocketAddress> filter,
			                    final Map<Class<? extends Message>, CommandProcessor<? extends Message, InetSocketAddress>> processors,
			                    final int port, final CommandProcessor<? extends Message, InetSocketAddress> catchAllProcessor,
			                    final SessionIdManager sessionIdManager,
			                    final ExecutorService executorService, final int threadTimeout, final int socketTimeout )
			throws IOException {
		// create the command server socket
		final ServerSocket socket = socketProvider.getCommandServerSocketFactory().createServerSocket( port );
		// A 10 ms accept timeout makes accept throw SocketTimeoutException instead of blocking
		// indefinitely.
		socket.setSoTimeout( 10 );

		final ServerCommandTask instance = new ServerCommandTask( version, filter, processors,
				socket, catchAllProcessor, sessionIdManager, executorService, threadTimeout, socketTimeout );

		// start the server listener
		instance.submit( executorService );

		return instance;
	}

	/** @noinspection unchecked*/
	private ServerCommandTask( final ProtocolVersion version, final CommandFilter<? extends Message, InetSocketAddress> filter,
			                   final Map<Class<? extends Message>, CommandProcessor<? extends Message, InetSocketAddress>> processors,
			                   final ServerSocket socket, final CommandProcessor<? extends Message, InetSocketAddress> catchAllProcessor,
			                   final SessionIdManager sessionIdManager,
			                   final ExecutorService executorService, final int threadTimeout, final int socketTimeout ) {
		super( socket, threadTimeout, socketTimeout );
		this.sessionIdManager = sessionIdManager;
		// The processor task is started here, so both close and onShutdown stop it.
		this.executor = CommandProcessorTask.startInstance( filter, processors, catchAllProcessor, executorService, threadTimeout );
		this.version = version;
	}

	/** {@inheritDoc} */
	@Override
	void close() {
		// The listener is closed before the processor task is stopped.
		super.close();
		executor.stopInstance();
	}

	/** {@inheritDoc} */
	@Override
	protected SocketInputThreadConnection createWorker( final Socket socket ) {
		return new SocketInputThreadConnection( socket );
	}

	/** {@inheritDoc} */
	@Override
	protected void onShutdown() {
		executor.stopInstance();
	}

	private class SocketInputThreadConnection implements Runnable {
		private final Socket socket;

		public SocketInputThreadConnection( final Socket socket ) {
			this.socket = socket;
		}

		/** {@inheritDoc} */
		public void run() {
			try {
				// open the socket's streams
				final MessageInput is = MessageInputStream.newInstance( socket.getInputStream() );
				try {
					final BufferedOutputStream bos = new BufferedOutputStream( socket.getOutputStream() );
					try {
						final MessageOutput os = MessageOutputStream.newInstance( bos );
						LOGGER.log( Level.FINE, LogMessages.SETTING_PROTOCOL_VERSION_TO, version );
						// Both streams get the version before any message is read or written, so
						// they encode and decode the same way.
						is.setVersion( version );
						os.setVersion( version );
						try {
							// set up the source object
							final InetSocketAddress source = new InetSocketAddress( socket.getInetAddress(), socket.getPort() );
							// The session is keyed by remote address and port, so each connection
							// from one host gets its own ID; the finally below releases it even
							// when reading fails.
							sessionIdManager.allocateSessionId( source );
							try {

								// start servicing the connection; a null response ends the connection
								service:
								while ( !isClosing() && !socket.isInputShutdown() ) {
									try {
										// process remaining messages
										for ( final Message command : is.readMessages() ) {
											try {
												// get() blocks until the processor finishes, so
												// replies are written in the order the commands
												// arrived.
												final List<Message> messageList = executor.act(
													new Command<Message, InetSocketAddress>( command, source )
												).get();
												// An empty list is still written; only null ends the
												// connection, through the labeled break.
												if ( messageList != null ) {
													os.writeMessages( messageList );
												} else {
													break service;
												}
											} catch ( final ExecutionException e ) {
												// A failing processor is logged, and the rest of the
												// batch is still processed.
												LOGGER.log( Level.WARNING, e, LogMessages.SCT0001 );
											}
										}
									} catch ( final InterruptedException e ) {
										LOGGER.log( Level.FINER, e, LogMessages.INTERRUPTED );
									} catch ( final SocketTimeoutException e ) {
										// A read timeout only logs and loops, so isClosing is
										// checked again.
										LOGGER.log( Level.FINER, e, LogMessages.SCT0002 );
									}
								}
							} finally {
								sessionIdManager.releaseSessionId( source );
							}
						} finally {
							// Closing runs from the message output down to the buffered stream,
							// then the input, each in its own finally.
							os.close();
						}
					} finally {
						bos.close();
					}
				} finally {
					is.close();
				}
			} catch ( final EOFException e ) {
				LOGGER.log( Level.FINER, LogMessages.SCT0003 );
			} catch ( final IOException e ) {
				LOGGER.log( Level.WARNING, e, LogMessages.IOEXCEPTION );
			}
		}
	}
}
