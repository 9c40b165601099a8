package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.States;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The type constant class for {@link Conference}s' {@code callFlow}s.
 */
final class ConferenceCallFlowImpl extends ConferenceCallFlow
		implements
			Comparable,
			Serializable
{
	/**
	 * The scanned conference call flow.
	 */
	public static final ConferenceCallFlowImpl SCAN;
	/**
	 * The flexible conference call flow.
	 */
	public static final ConferenceCallFlowImpl FLEX;

	/**
	 * The table of {@code callFlow} constants, indexed by name.
	 */
	private static final Map<String, ConferenceCallFlowImpl> constants;

	/**
	 * {@inheritDoc}
	 */
	public final String name()
	{
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int ordinal()
	{
		return ordinal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o)
	{
		// Identity is enough because the private constructor, the clone block and readResolve keep
		// one instance per constant; hashCode stays consistent since equal means same object.
		return (this == o);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		// the name is unique per constant, so only the name is hashed
		return name.hashCode();
	}

	/**
	 * Prevent cloning of constants.
	 *
	 * @throws CloneNotSupportedException
	 *             specified in {@link Object}
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException
	{
		// A clone would be a second instance that identity-based equals treats as a different
		// constant.
		throw new CloneNotSupportedException();
	}

	/**
	 * Returns an ordinal-based {@link Comparable} implementation.
	 *
	 * @param o
	 *            {@inheritDoc}
	 * @return {@inheritDoc}
	 * @throws ClassCastException
	 *             if o is a different class type than <code>this</code>
	 */
	@SuppressWarnings("unchecked")
	public final int compareTo(Object o)
	{
		@SuppressWarnings("rawtypes")
		ConferenceCallFlowImpl other = (ConferenceCallFlowImpl)o;
		@SuppressWarnings("rawtypes")
		ConferenceCallFlowImpl self = this;
		// Instances of any other class are rejected even if the cast succeeded.
		if ((self.getClass() != other.getClass()))
		{
			throw new ClassCastException(); // reject other subclasses
		}
		// Order follows ordinal, not declaration order: FLEX (1) sorts before SCAN (5), e.g.
		// FLEX.compareTo(SCAN) is -4.
		return self.ordinal - other.ordinal;
	}

	/**
	 * {@inheritDoc}
	 */
	public final Class getDeclaringClass()
	{
		return this.getClass();
	}

	/**
	 * Returns the {@code callFlow} constant with the specified name.
	 *
	 * @param name
	 *            the constant name
	 * @return the matching constant
	 * @throws NullPointerException
	 *             if name is {@code null}
	 * @throws IllegalArgumentException
	 *             if no constant has the specified name
	 */
	public static ConferenceCallFlowImpl valueOf(String name)
	{
		// The map lookup comes first; a null name finds nothing there and is then reported as
		// NullPointerException.
		ConferenceCallFlowImpl result = constants.get(name);
		if (result != null)
		{
			return result;
		}
		if (name == null)
		{
			throw new NullPointerException("Name is null");
		}
		throw new IllegalArgumentException("No enum const " + ConferenceCallFlowImpl.class.getName() + "." + name);
	}

	/**
	 * Returns a new array holding all {@code callFlow} constants.
	 *
	 * @return the constants
	 */
	public static ConferenceCallFlowImpl[] values()
	{
		// A new array on each call, so callers cannot change the constants list; its order is SCAN
		// then FLEX, unlike compareTo order.
		return new ConferenceCallFlowImpl[] { SCAN, FLEX };
	}

	/**
	 * Declared final so that constants cannot change finalization.
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * Resets the deserialized constant reference to the static constant.
	 *
	 * @return the constant
	 * @throws java.io.ObjectStreamException
	 *             thrown if the constant ordinal does not indicate a {@code callFlow} constant
	 */
	private Object readResolve() throws ObjectStreamException
	{
		// Deserialized copies are swapped for the static instances by ordinal, so identity
		// equality still holds; any other ordinal fails the stream.
		if (ordinal == SCAN.ordinal)
		{
			return SCAN;
		}
		if (ordinal == FLEX.ordinal)
		{
			return FLEX;
		}
		throw new StreamCorruptedException();
	}

	/**
	 * Returns the {@code callFlow} represented by the specified modapiType value.
	 *
	 * @param modapiType
	 *            the modapiType value to search for
	 * @return the {@link ConferenceCallFlowImpl} constant represented by the specified value, or {@code null} if no matching
	 *         {@code callFlow} exists
	 */
	static ConferenceCallFlowImpl valueOf(int modapiType)
	{
		// The modapi type equals the ordinal, so 5 gives SCAN, 1 gives FLEX, anything else gives
		// null.
		for (ConferenceCallFlowImpl instance : ConferenceCallFlowImpl.values())
		{
			if (modapiType == instance.getModapiType())
			{
				return instance;
			}
		}
		return null;
	}

	/**
	 * Returns the {@code callFlow} represented by the specified DTMF command set ID value.
	 *
	 * @param modapiType
	 *            the DTMF command set ID value to search for
	 * @return the {@link ConferenceCallFlowImpl} constant represented by the specified DTMF command set ID value, or
	 *         {@code null} if no matching {@code callFlow} exists
	 */
	static ConferenceCallFlowImpl parseDTMFCommandSetId(int modapiType)
	{
		// Looks up by DTMF command set ID: 0 gives SCAN, 1 gives FLEX, anything else gives null.
		for (ConferenceCallFlowImpl instance : ConferenceCallFlowImpl.values())
		{
			if (modapiType == instance.getDTMFCommandSetId())
			{
				return instance;
			}
		}
		return null;
	}

	/**
	 * Returns to the DTMF command set ID of the conference's call flow.
	 *
	 * @return the DTMF command set ID of the conference's call flow
	 */
	int getDTMFCommandSetId()
	{
		return dtmfCommandSetId;
	}

	// --------------------------------------------------------------------------------------------
	// instance methods
	// --------------------------------------------------------------------------------------------

	/**
	 * Private constructor to prevent instantiation outside constants.
	 *
	 * @param name
	 *            the constant name
	 * @param ordinal
	 *            the ordinal value, also used as the MODAPI constant value
	 * @param dtmfCommandSetId
	 *            the DTMF command set ID of the call flow
	 * @param moderatorCodeValidForEntry
	 *            {@code true} if the moderator code is valid for entry
	 */
	private ConferenceCallFlowImpl(String name, int ordinal, int dtmfCommandSetId, boolean moderatorCodeValidForEntry)
	{
		this.ordinal = ordinal;
		this.name = name;
		// The ordinal doubles as the MODAPI type; changing one changes the other and the values
		// parsed from MODAPI.
		this.modapiType = ordinal;
		this.dtmfCommandSetId = dtmfCommandSetId;
		this.moderatorCodeValidForEntry = moderatorCodeValidForEntry;
	}

	/**
	 * Returns the modapi type value for this constant.
	 *
	 * @return the modapi type for this call type
	 */
	int getModapiType()
	{
		return modapiType;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public <S extends ConferencingObject<S>> Set<State> getStates(Class<S> clazz)
	{
		// A new unmodifiable set is built on each call; classes other than Conference and EndPoint
		// get an empty set.
		if (Conference.class.equals(clazz))
		{
			return Collections
					.unmodifiableSet(new HashSet<State>(Arrays.asList(new State[] {
							States.LECTURE_MODE, States.DETAILS_PROTECTED, States.SECURED_MODE,
									States.SECURITY_FEATURES, States.SILENCED, States.ACCESSED,
									States.HELD, States.MUTED, States.RECORDING_MODE,
									States.PLAYBACK_MODE, States.PAUSED, States.POLLING_MODE })));
		} else if (EndPoint.class.equals(clazz))
		{
			return Collections.unmodifiableSet(new HashSet<State>(Arrays.asList(new State[] {
							States.HELD, States.OBSERVE_ONLY, States.MODERATOR, States.MUTED, States.SILENCED,
							States.ACCESSED, States.OBSERVED, States.QA_HAS_QUESTION })));
		} else
		{
			return Collections.emptySet();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isModeratorCodeValidForEntry()
	{
		return moderatorCodeValidForEntry;
	}

	/**
	 * {@inheritDoc}
	 */
	public Class<? extends ConnectionSpecificResource> getResourceClass()
	{
		return ConferenceCallFlow.class;
	}

	// --------------------------------------------------------------------------------------------
	// instance fields
	// --------------------------------------------------------------------------------------------

	/** this constant's name */
	private final String name;
	/** this constant's ordinal */
	private final int ordinal;
	/** this constant's MODAPI type */
	private final int modapiType;
	/** the DTMF command set ID of the conferences using this call flow */
	private final int dtmfCommandSetId;
	/** whether the moderator code is valid for conference entry */
	private final boolean moderatorCodeValidForEntry;

	// --------------------------------------------------------------------------------------------
	// static initializer
	// --------------------------------------------------------------------------------------------

	/**
	 * Static initializers for the call flow constants and the constants table.
	 */
	static
	{
		// Ordinals 5 and 1 are also the MODAPI types and DTMF IDs are 0 and 1; only SCAN accepts
		// the moderator code for entry.
		SCAN = new ConferenceCallFlowImpl("SCAN", 5, 0, true);
		FLEX = new ConferenceCallFlowImpl("FLEX", 1, 1, false);

		// Capacity 4 keeps two entries at half load, below the default 0.75 threshold, so the map
		// never resizes.
		Map<String, ConferenceCallFlowImpl> map = new HashMap<String, ConferenceCallFlowImpl>(4);
		map.put(SCAN.name(), SCAN);
		map.put(FLEX.name(), FLEX);
		constants = map;
	}
}
