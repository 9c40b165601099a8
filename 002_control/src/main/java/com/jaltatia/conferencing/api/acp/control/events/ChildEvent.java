package com.jaltatia.conferencing.api.acp.control.events;

import java.util.EventObject;

/**
 * The source is the parent; the child and a sequence number travel as extra fields.
 */
public class ChildEvent<P, C> extends EventObject {
	private static final long serialVersionUID = 2L;
	
	private final C child;
	
	private final long sequenceNumber; 

	public ChildEvent(final P parent, final C child, final long sequenceNumber) {
		super(parent);
		this.child = child;
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Returns this event's object, which is the child of the parent.
	 *
	 * @return usually the child of the parent associated with this event.
	 */
	public C getChild() {
		return child;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public P getSource() {
		// Unchecked cast of the parent given to the constructor; EventObject's source is
		// transient, so a deserialized event returns null.
		return (P)super.getSource();
	}

	/**
	 * Returns the sequence number for this event.
	 *
	 * @return the sequence number for this event.
	 */
	public long getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Returns a {@link String} version of this event for diagnostics.
	 *
	 * @return a {@link String} version of this event for diagnostics.
	 */
	public String toString() {
		final StringBuffer buf = new StringBuffer(getClass().getName());

		buf.append('[');

		buf.append("source=");
		buf.append(getSource());
		buf.append(", ");

		buf.append("child=");
		buf.append(child);
		buf.append(", ");

		buf.append("sequenceNumber=");
		buf.append(sequenceNumber);

		buf.append(']');

		return buf.toString();
	}
}
