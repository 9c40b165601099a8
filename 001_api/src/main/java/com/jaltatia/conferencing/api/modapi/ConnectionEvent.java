package com.jaltatia.conferencing.api.modapi;

import java.util.EventObject;

/**
 This is an EventObject indicating some action has taken place on the associated connection.  This
 is used in conjuction with the <code>{@link ConnectionListener}</code> to notify when connections are open
 or closed.
 */
public class ConnectionEvent extends EventObject {

   /**
    Used to construct a new connection event object.  The source should be the connection which
    action occurred on.

    @param source
    Connection that action took place on
    */
   public ConnectionEvent(Object source) {
      super(source);
   }

   /**
    {@inheritDoc}
    */
   public ClientConnection getSource() {
      // EventObject rejects a null source, but the type is not checked. A source that is not a
      // ClientConnection makes this and toString throw ClassCastException.
      return (ClientConnection) super.getSource();
   }

   /**
    {@inheritDoc}
    */
   public String toString() {
      return "ConnectionEvent[" +
            "source=" + getSource().toString() +
            ']';
   }



}
