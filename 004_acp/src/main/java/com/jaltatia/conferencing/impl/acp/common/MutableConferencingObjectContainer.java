/*
 * Adds child management to the mutable contract: adding and removing single children by class, the
 * afterAddChild and afterRemoveChild hooks, and bulk removal for one class or for all classes. It
 * also declares notifyDTMF, which takes listeners and an event and returns a CountDownLatch.
 * InnerParentConferencingObject supplies the child members.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public interface MutableConferencingObjectContainer
    extends MutableConferencingObject
{

    <S extends ConferencingObject<S>> void addChild(
        Class<S> clazz,
        S child);

    <S extends ConferencingObject<S>> void removeChild(
        Class<S> clazz,
        S child);

    <S extends ConferencingObject<S>> void afterAddChild(
        Class<S> clazz,
        S instance);

    <S extends ConferencingObject<S>> void afterRemoveChild(
        Class<S> clazz,
        S instance);

    <S extends ConferencingObject<S>> void removeChildren(
        Class<S> clazz);

    /**
     * In InnerParentConferencingObject this empties every registered child class in turn.
     */
    void removeChildren();

    CountDownLatch notifyDTMF(
        Collection<DTMFListener> listeners,
        DTMFEvent event);

}
