package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.api.modapi.protocol.Command;
import com.jaltatia.conferencing.api.modapi.protocol.CommandFilter;
import com.jaltatia.conferencing.api.modapi.protocol.CommandProcessor;
import com.jaltatia.conferencing.api.modapi.protocol.Message;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.CommandAck;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetAnnunciatorMessageList;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetBridgeInfo;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetSessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.GetVersion;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Login;
import com.jaltatia.conferencing.api.modapi.protocol.messages.LoginSuccessful;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Logout;
import com.jaltatia.conferencing.api.modapi.protocol.messages.MessageError;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Ping;
import com.jaltatia.conferencing.api.modapi.protocol.messages.SessionId;
import com.jaltatia.conferencing.api.modapi.protocol.messages.Version;
import com.jaltatia.conferencing.api.modapi.protocol.types.ApiLoginLevel;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class allows server applications to use the Modular API in order to provide a client interface to the
 * rest of the server application.
 */
public class ServerConnection {
	private static final Logger LOGGER = Logger.getLogger( ServerConnection.class );

	/**
	 * The list of messages to allow when the client is not authenticated.
	 */
	private static final Set<Class<? extends Message>> UNAUTHENTICATED_MESSAGES;

	static {
		final Set<Class<? extends Message>> uam = new HashSet<Class<? extends Message>>();
		uam.add( GetVersion.class );
		uam.add( Login.class );
		uam.add( Logout.class );
		uam.add( Ping.class );
		uam.add( GetSessionId.class );
		uam.add( GetBridgeInfo.class );
		uam.add( GetAnnunciatorMessageList.class );
		UNAUTHENTICATED_MESSAGES = Collections.unmodifiableSet( uam );
	}

	/**
	 * The timeout on the background threads.
	 */
	private static final int THREAD_TIMEOUT = 10;

	/**
	 * The timeout on the socket streams.
	 */
	private static final int SOCKET_TIMEOUT = 500;

	/**
	 * Stores the connection's active status. If {@code null}, the connection has not been started, otherwise it is
	 * already started.
	 */
	private final AtomicReference<ConnectionDetails> connection = new AtomicReference<ConnectionDetails>( null );
	private final AtomicReference<ClientAuthenticator> authenticator =
		new AtomicReference<ClientAuthenticator>( new DefaultClientAuthenticator() );
	private final ProtocolVersion version;
	private final Map<Class<? extends Message>, CommandProcessor<? extends Message, InetSocketAddress>> engine =
		new ConcurrentHashMap<Class<? extends Message>, CommandProcessor<? extends Message, InetSocketAddress>>();
	private final AuthenticationFilter filter = new AuthenticationFilter();
	private final CommandProcessor<? extends Message, InetSocketAddress> catchAllProcessor;
	private final SocketProvider socketProvider;

	/**
	 * The constructor. This sets up the default message processors.
	 *
	 * @param version the version of the protocol to process
	 */
	public ServerConnection( final ProtocolVersion version ) {
		this( false, version );
	}

	/**
	 * The constructor. This sets up the default message processors.
	 *
	 * @param socketProvider the provider class which will be used to create sockets
	 * @param version the version of the protocol to process
	 */
	public ServerConnection( final SocketProvider socketProvider, final ProtocolVersion version ) {
		this( socketProvider, version, null );
	}

	/**
	 * The constructor. This sets up the default message processors.
	 *
	 * @param secure selects the socket provider via {@link SocketProvider#getInstance(boolean)}
	 * @param version the version of the protocol to process
	 */
	public ServerConnection( final boolean secure, final ProtocolVersion version ) {
		this( secure, version, null );
	}

	/**
	 * The constructor. This sets up the default message processors.
	 *
	 * @param version the version of the protocol to process
	 * @param catchAllProcessor the processor that is used to process all messages that are not processed by the
	 * 	customized list
	 */
	public ServerConnection( final ProtocolVersion version,
			                 final CommandProcessor<? extends Message, InetSocketAddress> catchAllProcessor ) {
		this( false, version, catchAllProcessor );
	}

	/**
	 * The constructor. This sets up the default message processors.
	 *
	 * @param socketProvider the provider class which will be used to create sockets
	 * @param version the version of the protocol to process
	 * @param catchAllProcessor the processor that is used to process all messages that are not processed by the
	 * 	customized list
	 */
	public ServerConnection( final SocketProvider socketProvider, final ProtocolVersion version,
			                 final CommandProcessor<? extends Message, InetSocketAddress> catchAllProcessor ) {
		engine.put( Login.class, new LoginHandler() );
		engine.put( Ping.class, new PingHandler() );
		engine.put( GetSessionId.class, new GetSessionIdHandler() );
		engine.put( GetVersion.class, new GetVersionHandler() );
		engine.put( Logout.class, new LogoutHandler() );

		this.version = version;
		this.catchAllProcessor = catchAllProcessor;
		this.socketProvider = socketProvider;
	}

	/**
	 * The constructor. This sets up the default message processors.
	 *
	 * @param secure selects the socket provider via {@link SocketProvider#getInstance(boolean)}
	 * @param version the version of the protocol to process
	 * @param catchAllProcessor the processor that is used to process all messages that are not processed by the
	 * 	customized list
	 */
	public ServerConnection( final boolean secure, final ProtocolVersion version,
			                 final CommandProcessor<? extends Message, InetSocketAddress> catchAllProcessor ) {
		this( SocketProvider.getInstance( secure ), version, catchAllProcessor );
	}

	/**
	 * Checks that the server has been started,
	 *
	 * @return the connection details object, never {@code null}
	 * @throws IllegalStateException if the server has not been started
	 */
	private ConnectionDetails checkActive() {
		final ConnectionDetails active = connection.get();
		if ( active == null ) {
			throw new IllegalStateException( "Server not started" );
		}
		return active;
	}

	/**
	 * Logs in a client into the session.
	 *
	 * @param address the address to log in at
	 * @param username the username that the client login will be associated to
	 * @param tcpAddress the address to receive TCP messages on
	 * @param tcpSubscription a list of the messages types to forward to TCP address
	 * @param udpAddress the address to receive UDP messages on
	 * @param udpSubscription a list of the messages types to forward to UDP address
	 * @throws IllegalStateException if the server has not been started
	 */
	public void clientLogin( final InetSocketAddress address, final String username,
			                 final InetSocketAddress tcpAddress, final Set<Class<? extends Message>> tcpSubscription,
			                 final InetSocketAddress udpAddress, final Set<Class<? extends Message>> udpSubscription ) {
		checkActive().clientLogin( address, username, tcpAddress, tcpSubscription, udpAddress, udpSubscription );
	}

	/**
	 * Logs out a session. This removes the client from connection management and stops the UDP and TCP event
	 * forwarding for it.
	 * <p/>
	 * If the address is not currently in use, then this is a no-op.
	 *
	 * @param address the session to logout
	 * @throws IllegalStateException if the server has not been started
	 * @see #clientLogin(InetSocketAddress, String, InetSocketAddress, Set, InetSocketAddress, Set) 
	 */
	public void clientLogout( final InetSocketAddress address ) {
		checkActive().clientLogout( address );
	}

	/**
	 * Sets the client authenticator to simply approve everything.
	 */
	public void defaultClientAuthenticator() {
		authenticator.set( new DefaultClientAuthenticator() );
	}

	/**
	 * Returns the session associated with the client, if known.
	 *
	 * @param username the username that the client login will be associated to
	 * @return the client session associated with the specified client, {@code null} if not logged in
	 * @throws IllegalStateException if the server has not been started
	 */
	public InetSocketAddress getClientSession( final String username ) {
		return checkActive().getClientSession( username );
	}

	/**
	 * Returns the username associated with the client, if known.
	 *
	 * @param address the session to use
	 * @return the username associated with the specified client, {@code null} if not logged in
	 * @throws IllegalStateException if the server has not been started
	 */
	public String getClientUsername( final InetSocketAddress address ) {
		return checkActive().getClientUsername( address );
	}

	/**
	 * Returns the currently bound NAT port, {@code 0} if no NAT support is present.
	 *
	 * @return the bound NAT port, may be {@code 0}
	 * @throws IllegalStateException if the server has not been started
	 */
	public int getLocalNatPort() {
		return checkActive().getLocalNatPort();
	}

	/**
	 * Returns the currently bound UDP port.
	 *
	 * @return the bound UDP port
	 * @throws IllegalStateException if the server has not been started
	 */
	public int getLocalUdpPort() {
		return checkActive().getLocalUdpPort();
	}

	/**
	 * Returns the currently bound local port.
	 *
	 * @return the bound local port
	 * @throws IllegalStateException if the server has not been started
	 */
	public int getLocalPort() {
		return checkActive().getLocalPort();
	}

	/**
	 * Returns the unique identifier assigned to this connection.
	 *
	 * @param address the address to find a session ID for
	 * @return the associated session ID
	 * @throws IllegalStateException if the server has not been started
	 */
	public Integer getSessionId( final InetSocketAddress address ) {
		return checkActive().getSessionId( address );
	}

	/**
	 * Reports if the server has been started.
	 *
	 * @return {@code true} if the server has been started, {@code false} otherwise
	 */
	public boolean isActive() {
		return connection.get() != null;
	}

	/**
	 * Checks to see if the provided client is authorized for use.
	 *
	 * @param address the client to check
	 * @return {@code true} if the client is authorized, {@code false} if not
	 * @throws IllegalStateException if the server has not been started
	 */
	public boolean isClientAuthenticated( final InetSocketAddress address ) {
		return checkActive().isClientAuthenticated( address );
	}

	/**
	 * Checks to see if the provided client is authorized for use.
	 *
	 * @param username the user to check
	 * @return {@code true} if the user is authorized, {@code false} if not
	 * @throws IllegalStateException if the server has not been started
	 */
	public boolean isClientAuthenticated( final String username ) {
		return checkActive().isClientAuthenticated( username );
	}

	/**
	 * Adds a custom message type processor to this connection.
	 * <p/>
	 * <em>This function may not be invoked after the server has been started</em>. Attempting to do so will cause an
	 * {@link IllegalStateException} exception to be thrown. Additionally, only {@code null} or effectively immutable
	 * {@link CommandProcessor} objects may be used.
	 *
	 * @param clazz the request type to associate the processor with
	 * @param processor the processor itself, or {@code null} to not have a processor
	 * @throws IllegalStateException if the server is already started
	 */
	public void onCommand( final Class<? extends Message> clazz,
			               final CommandProcessor<? extends Message, InetSocketAddress> processor ) {
		checkNotActive();

		if ( processor == null ) {
			engine.remove( clazz );
		} else {
			engine.put( clazz, processor );
		}
	}

	/**
	 * Checks that the server has not been started,
	 *
	 * @throws IllegalStateException if the server has been started
	 */
	private void checkNotActive() {
		if ( connection.get() != null ) {
			throw new IllegalStateException( "Server already started" );
		}
	}

	/**
	 * Sends a series of event messages via both UDP and TCP mechanisms to whomever has registered for that type of
	 * message.
	 *
	 * @param messages the list of messages to send
	 * @throws IllegalStateException if the server has not been started
	 */
	public void sendEvent( final List<Message> messages ) throws InterruptedException {
		checkActive().sendEvent( messages );
	}

	/**
	 * Sends an event message via both UDP and TCP mechanisms to whomever has registered for that type of message.
	 *
	 * @param message the message to send to send
	 * @throws IllegalStateException if the server has not been started
	 */
	public void sendEvent( final Message message ) throws InterruptedException {
		checkActive().sendEvent( message );
	}

	/**
	 * Sets the implementation for the {@link ClientAuthenticator}.
	 *
	 * @param authenticator the new implementation
	 */
	public void setClientAuthenticator( final ClientAuthenticator authenticator ) {
		this.authenticator.set( authenticator );
	}

	/**
	 * This shuts down the server component of the Modular API implementation.
	 */
	public void shutdown() {
		// disconnect the connection details
		final ConnectionDetails oldConnection = connection.getAndSet( null );
		if ( oldConnection != null ) {
			// start shutdown: stop network input and output
			final Set<InetSocketAddress> clients = new HashSet<InetSocketAddress>(
				oldConnection.getAuthenticatedClients().keySet()
			);
			for ( final InetSocketAddress client : clients ) {
				oldConnection.clientLogout( client );
			}
			oldConnection.getUdpEventer().close();
			oldConnection.getTcpEventer().shutdown();

			{
				final ServerNATTask natServer = oldConnection.getNatServer();
				if ( natServer != null ) {
					natServer.close();
				}
			}

			// shutdown the main listening server
			oldConnection.getInstance().close();

			// finish shutting down the threaded environment
			oldConnection.getExecutorService().shutdownNow();
		}
	}

	/**
	 * This starts the server component of the Modular API implementation.
	 * <p/>
	 * <em>This function may not be invoked after the server has been started</em>. Attempting to do so will cause an
	 * {@link IllegalStateException} exception to be thrown.
	 *
	 * @param port the port to open the listening socket server on
	 * @throws IOException if some low-level IO failure occurs
	 * @throws IllegalStateException if the server is already started
	 */
	public void startup( final int port ) throws IOException {
		startup( port, false, 0 );
	}

	/**
	 * This starts the server component of the Modular API implementation.
	 * <p/>
	 * <em>This function may not be invoked after the server has been started</em>. Attempting to do so will cause an
	 * {@link IllegalStateException} exception to be thrown.
	 *
	 * @param port the port to open the listening socket server on
	 * @param natPort the port to open the NAT server on
	 * @throws IOException if some low-level IO failure occurs
	 * @throws IllegalStateException if the server is already started
	 */
	public void startup( final int port, final int natPort ) throws IOException {
		startup( port, true, natPort );
	}

	/**
	 * This starts the server component of the Modular API implementation.
	 * <p/>
	 * <em>This function may not be invoked after the server has been started</em>. Attempting to do so will cause an
	 * {@link IllegalStateException} exception to be thrown.
	 *
	 * @param port the port to open the listening socket server on
	 * @param natEnabled if {@code true} then the NAT port/input is opened and made available
	 * @param natPort the port to open the NAT server on
	 * @throws IOException if some low-level IO failure occurs
	 * @throws IllegalStateException if the server is already started
	 */
	private void startup( final int port, final boolean natEnabled, final int natPort )
		throws IOException {
		checkNotActive();
		final ExecutorService executorService = Executors.newCachedThreadPool();
		try {
			final SessionIdManager sessionIdManager = new SessionIdManagerImpl() {
				// a client whose command connection ends is logged out, as by a Logout
				public void releaseSessionId( final InetSocketAddress source ) {
					super.releaseSessionId( source );
					final ConnectionDetails active = connection.get();
					if ( active != null ) {
						active.clientLogout( source );
					}
				}
			};
			final ServerCommandTask instance = ServerCommandTask.open( socketProvider, version, filter,
				engine, port, catchAllProcessor, sessionIdManager, executorService, THREAD_TIMEOUT, SOCKET_TIMEOUT );
			try {
				final ServerNATTask natServer = natEnabled ? ServerNATTask.open( socketProvider, version, natPort,
					executorService, THREAD_TIMEOUT, SOCKET_TIMEOUT ) : null;
				try {
					final DatagramOutputTask udpEventer = DatagramOutputTask.open( executorService,
						version, 0 );
					final SocketOutputController tcpEventer =
						new SocketOutputController( executorService, version );
					if ( !connection.compareAndSet( null, new ConnectionDetails( executorService,
							instance, natServer, tcpEventer, udpEventer, sessionIdManager ) ) ) {
						udpEventer.close();
						tcpEventer.shutdown();
						if ( natServer != null ) {
							natServer.close();
						}
						instance.close();
						executorService.shutdownNow();
					}
				} catch ( final IOException e ) {
					if ( natServer != null ) {
						natServer.close();
					}
					throw e;
				}
			} catch ( final IOException e ) {
				instance.close();
				throw e;
			}
		} catch ( final IOException e ) {
			executorService.shutdownNow();
			throw e;
		}
	}

	/**
	 * The client authenticator is used to determine whether or not a username/password authentication attempt over TCP
	 * will succeed.
	 */
	public abstract static class ClientAuthenticator {
		/**
		 * Checks to see if the provided client login is valid.
		 *
		 * @param username the user's login name to test
		 * @param password the user's password to test
		 * @return {@code true} if the user/password combination is valid, {@code false} otherwise
		 */
		public abstract boolean isValid( String username, char[] password );

		/**
		 * Obtains the level associated with the user.
		 *
		 * @param username the user to obtain the level of
		 * @return the level associated with the user. May not be {@code null}
		 */
		public abstract ApiLoginLevel getLevel( String username );
	}

	/**
	 * Permits all commands from authenticated clients, and only the unauthenticated message types from everyone else.
	 */
	private class AuthenticationFilter implements CommandFilter<Message, InetSocketAddress> {
		/** {@inheritDoc} */
		public boolean isPermitted( final Command<Message, InetSocketAddress> command ) {
			if ( isClientAuthenticated( command.getSource() ) ) {
				return true;
			} else if ( UNAUTHENTICATED_MESSAGES.contains( command.getCommand().getClass() ) ) {
				return true;
			}
			return false;
		}
	}

	private class ConnectionDetails {
		private final ServerCommandTask instance;
		private final SocketOutputController tcpEventer;
		private final DatagramOutputTask udpEventer;
		private final ServerNATTask natServer;
		private final SessionIdManager sessionIdManager;
		private final ConcurrentMap<InetSocketAddress, ClientSession> authenticatedClients;
		private final ExecutorService executorService;

		private ConnectionDetails( final ExecutorService executorService, final ServerCommandTask instance,
				                   final ServerNATTask natServer, final SocketOutputController tcpEventer,
				                   final DatagramOutputTask udpEventer, final SessionIdManager sessionIdManager ) {
			this.authenticatedClients = new ConcurrentHashMap<InetSocketAddress, ClientSession>();
			this.executorService = executorService;
			this.instance = instance;
			this.natServer = natServer;
			this.tcpEventer = tcpEventer;
			this.udpEventer = udpEventer;
			this.sessionIdManager = sessionIdManager;
		}

		public ServerCommandTask getInstance() {
			return instance;
		}

		public SocketOutputController getTcpEventer() {
			return tcpEventer;
		}

		public DatagramOutputTask getUdpEventer() {
			return udpEventer;
		}

		public ServerNATTask getNatServer() {
			return natServer;
		}

		public ExecutorService getExecutorService() {
			return executorService;
		}

		public int getSessionId( final InetSocketAddress source ) {
			return sessionIdManager.getSessionId( source );
		}

		public ConcurrentMap<InetSocketAddress, ClientSession> getAuthenticatedClients() {
			return authenticatedClients;
		}

		public void clientLogin( final InetSocketAddress address, final String username,
				                 final InetSocketAddress tcpAddress, final Set<Class<? extends Message>> tcpSubscription,
				                 final InetSocketAddress udpAddress, final Set<Class<? extends Message>> udpSubscription ) {
			authenticatedClients.put( address, new ClientSession( address, username,
				tcpAddress, tcpSubscription, udpAddress, udpSubscription ) );
			if ( !udpSubscription.isEmpty() ) {
				udpEventer.add( udpAddress, udpSubscription );
			}
			if ( !tcpSubscription.isEmpty() ) {
				final Socket natSocket = natServer != null
				                         ? natServer.findSessionEventSocket( getSessionId( address ) )
				                         : null;
				if ( natSocket == null ) {
					tcpEventer.add( socketProvider, tcpAddress, tcpSubscription );
				} else {
					tcpEventer.add( natSocket, tcpAddress, tcpSubscription );
				}
			}
		}

		public void clientLogout( final InetSocketAddress address ) {
			final ClientSession session = authenticatedClients.remove( address );
			if ( session != null ) {
				udpEventer.remove( session.getUdpAddress() );
				tcpEventer.remove( session.getTcpAddress() );
			}
		}

		public String getClientUsername( final InetSocketAddress address ) {
			final ClientSession session = authenticatedClients.get( address );
			if ( session == null ) {
				return null;
			}
			return session.getUsername();
		}

		public boolean isClientAuthenticated( final InetSocketAddress address ) {
			return authenticatedClients.containsKey( address );
		}

		public int getLocalPort() {
			return instance.getLocalPort();
		}

		public boolean isClientAuthenticated( final String username ) {
			for ( final ClientSession session : authenticatedClients.values() ) {
				if ( username.equals( session.getUsername() ) ) {
					return true;
				}
			}
			return false;
		}

		public InetSocketAddress getClientSession( final String username ) {
			for ( final ClientSession session : authenticatedClients.values() ) {
				if ( username.equals( session.getUsername() ) ) {
					return session.getAddress();
				}
			}
			return null;
		}

		public void sendEvent( final List<Message> messages ) throws InterruptedException {
			tcpEventer.send( messages );
			for ( final Message message : messages ) {
				udpEventer.send( message );
			}
		}

		public void sendEvent( final Message message ) throws InterruptedException {
			final List<Message> temp = new ArrayList<Message>( 1 );
			temp.add( message );
			sendEvent( temp );
		}

		public int getLocalNatPort() {
			return natServer != null ? natServer.getLocalPort() : 0;
		}

		public int getLocalUdpPort() {
			return udpEventer.getLocalPort();
		}
	}

	private static class ClientSession {
		private final Set<Class<? extends Message>> udpSubscription;
		private final Set<Class<? extends Message>> tcpSubscription;
		private final String username;
		private final InetSocketAddress address;
		private final InetSocketAddress tcpAddress;
		private final InetSocketAddress udpAddress;

		private ClientSession( final InetSocketAddress address, final String username,
				               final InetSocketAddress tcpAddress, final Set<Class<? extends Message>> tcpSubscription,
				               final InetSocketAddress udpAddress, final Set<Class<? extends Message>> udpSubscription ) {
			this.udpSubscription = Collections.synchronizedSet( new HashSet<Class<? extends Message>>( udpSubscription ) );
			this.tcpSubscription = Collections.synchronizedSet( new HashSet<Class<? extends Message>>( tcpSubscription ) );
			this.tcpAddress = tcpAddress;
			this.udpAddress = udpAddress;
			this.username = username;
			this.address = address;
		}

		public Set<Class<? extends Message>> getUdpSubscription() {
			return udpSubscription;
		}

		public Set<Class<? extends Message>> getTcpSubscription() {
			return tcpSubscription;
		}

		public String getUsername() {
			return username;
		}

		public InetSocketAddress getAddress() {
			return address;
		}

		public InetSocketAddress getUdpAddress() {
			return udpAddress;
		}

		public InetSocketAddress getTcpAddress() {
			return tcpAddress;
		}
	}

	/**
	 * The provided authenticator, which approves every login with the admin level.
	 *
	 * @see #defaultClientAuthenticator()
	 * @see #setClientAuthenticator(com.jaltatia.conferencing.api.modapi.ServerConnection.ClientAuthenticator)
	 */
	private static class DefaultClientAuthenticator extends ClientAuthenticator {
		/** {@inheritDoc} */
		@Override
		public boolean isValid( final String username, final char[] password ) {
			return true;
		}

		@Override
		public ApiLoginLevel getLevel( final String username ) {
			return ApiLoginLevel.ADMIN_LEVEL;
		}
	}

	/**
	 * The GetVersion handler.
	 */
	private class GetVersionHandler implements CommandProcessor<GetVersion, InetSocketAddress> {
		/** {@inheritDoc} */
		public List<Message> execute( final Command<GetVersion, InetSocketAddress> cmd ) {
			LOGGER.log( Level.FINE, LogMessages.SC0001, cmd.getCommand() );
			final List<Message> response = new ArrayList<Message>();
			response.add( new Version( version ) );
			return response;
		}
	}

	/**
	 * The Ping handler.
	 */
	private static class PingHandler implements CommandProcessor<Ping, InetSocketAddress> {
		/** {@inheritDoc} */
		public List<Message> execute( final Command<Ping, InetSocketAddress> cmd ) {
			LOGGER.log( Level.FINE, LogMessages.SC0002, cmd.getCommand() );
			final List<Message> response = new ArrayList<Message>();
			response.add( new CommandAck() );
			return response;
		}
	}

	/**
	 * The GetSessionId handler.
	 */
	private class GetSessionIdHandler implements CommandProcessor<GetSessionId, InetSocketAddress> {
		/** {@inheritDoc} */
		public List<Message> execute( final Command<GetSessionId, InetSocketAddress> cmd ) {
			LOGGER.log( Level.INFO, LogMessages.SC0003, cmd.getCommand() );
			final List<Message> response = new ArrayList<Message>();
			response.add( new SessionId( getSessionId( cmd.getSource() ) ) );
			return response;
		}
	}

	/**
	 * The Logout handler. The client reads no reply to a Logout, so none is sent: the null response
	 * ends the connection.
	 */
	private class LogoutHandler implements CommandProcessor<Logout, InetSocketAddress> {
		/** {@inheritDoc} */
		public List<Message> execute( final Command<Logout, InetSocketAddress> cmd ) {
			clientLogout( cmd.getSource() );
			return null;
		}
	}

	/**
	 * The Login handler.
	 */
	private class LoginHandler implements CommandProcessor<Login, InetSocketAddress> {
		/** {@inheritDoc} */
		public synchronized List<Message> execute( final Command<Login, InetSocketAddress> cmd ) {
			final Login login = cmd.getCommand();
			LOGGER.log( Level.FINE, LogMessages.SC0004, new Object[] { login, login.getUsername() } );
			final ClientAuthenticator authenticator = ServerConnection.this.authenticator.get();
			final List<Message> response = new ArrayList<Message>();
			if ( authenticator.isValid( login.getUsername(), login.getPassword() ) ) {
				if ( isClientAuthenticated( login.getUsername() ) ) {
					response.add( new MessageError( MessageError.Types.ALREADY_LOGGED_IN ) );
				} else {
					final LoginSuccessful resp = new LoginSuccessful();
					resp.setLevel( authenticator.getLevel( login.getUsername() ) );
					resp.setSession( getSessionId( cmd.getSource() ) );
					resp.setOperatorChannelNumber( 0 );
					resp.setOperatorConferenceNumber( 0 );
					response.add( resp );
					ServerConnection.this.clientLogin( cmd.getSource(), login.getUsername(),
						new InetSocketAddress( cmd.getSource().getAddress(), login.getTcpStatusPort() ),
							EventSubscription.decodeTCP( login.getTcpStatusOpts() ),
						new InetSocketAddress( cmd.getSource().getAddress(), login.getUdpStatusPort() ),
							EventSubscription.decodeUDP( login.getUdpStatusOpts() ) );
				}
			} else {
				response.add( new MessageError( MessageError.Types.SIGNIN_NOT_FOUND ) );
			}
			return response;
		}
	}
}
