/*
 * Property change event that carries either one property's old and new values or unmodifiable maps
 * of many. The map and name accessors give callers the same shape in both cases.
 */
package com.jaltatia.conferencing.api.acp.control.events;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PropertiesChangeEvent extends PropertyChangeEvent {
	private static final long serialVersionUID = 1L;

	// A null property name marks an event that carries maps of several changed properties.
	public PropertiesChangeEvent(
		final Object source,
		final Map<String, Object> old_values,
		final Map<String, Object> new_values) {
		// Both maps are copied into new HashMaps before wrapping, so later changes to the caller's
		// maps do not show in the event. A null map fails here with NullPointerException.
		super(
			source,
			null,
			Collections.unmodifiableMap(new HashMap<String, Object>(old_values)),
			Collections.unmodifiableMap(new HashMap<String, Object>(new_values)));
	}

	public PropertiesChangeEvent(final Object source, final String property_name, final Object old_value, final Object new_value) {
		super(source, property_name, old_value, new_value);
	}

	/**
	 * Returns null for a multi-property event, so a caller that expects a single value never gets
	 * a map.
	 */
	@Override
	public Object getNewValue() {
		return super.getPropertyName() == null ? null : super.getNewValue();
	}

	/**
	 * For example, a single-property event for "muted" with new value true gives the one-entry map
	 * {muted=true}.
	 */
	public Map<String, Object> getNewValues() {
		return super.getPropertyName() == null
			? (Map<String, Object>) super.getNewValue()
			: Collections.singletonMap(super.getPropertyName(), super.getNewValue());
	}

	@Override
	public Object getOldValue() {
		return super.getPropertyName() == null ? null : super.getOldValue();
	}

	public Map<String, Object> getOldValues() {
		return super.getPropertyName() == null
			? (Map<String, Object>) super.getOldValue()
			: Collections.singletonMap(super.getPropertyName(), super.getOldValue());
	}

	/**
	 * For a multi-property event, the names are the keys of the new-values map.
	 */
	public Set<String> getPropertyNames() {
		return super.getPropertyName() == null
			? getNewValues().keySet()
			: Collections.singleton(getPropertyName());
	}
}
