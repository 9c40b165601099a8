package com.jaltatia.conferencing.impl.acp.modapi;

import java.util.AbstractMap;

/**
 * A key and its value as a {@link java.util.Map.Entry}, equal to any entry with an equal key and
 * an equal value, so a listener set can remove a pair by a new pair made of the same two parts.
 *
 * @param <K> key type
 * @param <V> value type
 */
class KeyValuePair<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    private static final long serialVersionUID = 1L;

    KeyValuePair(final K key, final V value) {
        super(key, value);
    }
}
