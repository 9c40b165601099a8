/*
 * Carries one required Room and reports PLACE_IN_SUBCONFERENCE with ACTION impact, producing a
 * Conference result. Its toString puts the room in front of the base class text.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.Room;

public final class PlaceInSubconference
	extends AbstractOperationImpl<Conference, PlaceInSubconference>
{
	/**
	 * Stays null until setRoom is called. toString then prints it as null.
	 */
	private Room room = null;

	PlaceInSubconference()
	{
	}

	/**
	 * @return the room
	 */
	public Room getRoom()
	{
		return this.room;
	}

	/**
	 * @param room Room to set
	 */
	@Required
	public void setRoom(Room room)
	{
		checkNotSubmitted();
		this.room = room;
	}
	
	@Override
	public String toString()
	{
		// Produces text such as PlaceInSubconference[room = R]-> followed by the superclass's
		// string. R is the Room's own toString, or null when no room is set.
		StringBuffer buf = new StringBuffer(this.getClass().getSimpleName());
		buf.append('[');
		buf.append("room = ");
		buf.append(this.room);
		buf.append(']');
		buf.append("->");
		buf.append(super.toString());
		return buf.toString();
	}
	
	@Override
	public Impact getImpact()
	{
		return Impact.ACTION;
	}

	@Override
	public Verb getVerb()
	{
		return Verb.PLACE_IN_SUBCONFERENCE;
	}
}
