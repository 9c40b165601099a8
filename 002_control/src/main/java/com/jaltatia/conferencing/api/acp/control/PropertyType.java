package com.jaltatia.conferencing.api.acp.control;

/**
 * Defines metadata for properties.
 */
public enum PropertyType {
	/**
	 * The flags are independent: mutable says whether clients may modify the property, state
	 * separates state properties from descriptors.
	 */
	STATE(false, true),
	MUTABLE_STATE(true, true),
	DESCRIPTOR(false, false),
	MUTABLE_DESCRIPTOR(true, false);

	private final boolean mutable;
	
	private final boolean state;

	private PropertyType(final boolean mutable, final boolean state) {
		this.mutable = mutable;
		this.state = state;
	}

	/**
	 * Tests whether or not properties of this type can be modified by a client.
	 *
	 * @return true if properties of this type can be modified; otherwise false.
	 */
	public boolean isMutable() {
		return mutable;
	}

	/**
	 * Tests whether or not properties of this type are state or descriptors.
	 *
	 * @return true if properties of this type are state; false if the properties are descriptors.
	 */
	public boolean isState() {
		return state;
	}

	/**
	 * Tests whether or not properties of this type are state or descriptors.
	 *
	 * @return true if properties of this type are descriptors; false if the properties are state.
	 */
	public boolean isDescriptor() {
		// Derived rather than stored, so a type is never both state and descriptor.
		return !state;
	}
}
