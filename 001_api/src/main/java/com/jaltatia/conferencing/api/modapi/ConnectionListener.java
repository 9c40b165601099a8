package com.jaltatia.conferencing.api.modapi;

/**
 This listener is used to track connection state changes.  When clients establish a connection to a
 service that is using a ModAPIContext this listener provides notification that the connection was
 opened and then later closed.
 */
public interface ConnectionListener {

   /**
    Called when a connection has been opened.
    */
   void connectionOpened(ConnectionEvent event);

   /**
    Called when a connection has been closed.
    */
   void connectionClosed(ConnectionEvent event);

}
