/*
 * Checks the state filters and propertyEquals from Filters against dynamic-proxy
 * ConferencingObjects. The proxies implement nothing beyond what the filters call: getState
 * returns the states they were built with, and a property lookup returns the given purposes for
 * the PURPOSES key and null for any other key.
 */
package com.jaltatia.conferencing.api.acp.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Test;

public class FiltersTest {

    /** An object in the given states whose only property is a queue's purposes. */
    private static ConferencingObject<?> object(final Object purposes, final State... states) {
        // The proxy implements only ConferencingObject, and each getState call returns a new
        // HashSet of the given states.
        return (ConferencingObject<?>) Proxy.newProxyInstance(FiltersTest.class.getClassLoader(),
            new Class<?>[] {ConferencingObject.class}, new InvocationHandler() {
                public Object invoke(final Object proxy, final Method method, final Object[] args) {
                    if (method.getName().equals("getState")) {
                        return new HashSet<State>(Arrays.asList(states));
                    }
                    // Every method other than getState is answered as a property lookup keyed by
                    // its first argument.
                    return ConferencingObjectQueue.PURPOSES.equals(args[0]) ? purposes : null;
                }
            });
    }

    @Test
    public void stateFiltersTestAnyOrAllOfTheGivenStates() {
        // Traced on MUTED and HELD: includesAny(OPERATOR, MUTED) shares MUTED and matches;
        // excludesAll(OPERATOR, MUTED) fails on that same MUTED; excludesAny(MUTED, OPERATOR)
        // matches because OPERATOR is absent, while excludesAny(MUTED, HELD) fails because both
        // are present.
        final ConferencingObject<?> mutedAndHeld = object(null, States.MUTED, States.HELD);
        assertTrue(Filters.stateIncludesAny(States.OPERATOR, States.MUTED).matches(mutedAndHeld));
        assertFalse(Filters.stateIncludesAny(States.OPERATOR).matches(mutedAndHeld));
        assertTrue(Filters.stateExcludesAll(States.OPERATOR, States.MODERATOR).matches(mutedAndHeld));
        assertFalse(Filters.stateExcludesAll(States.OPERATOR, States.MUTED).matches(mutedAndHeld));
        assertTrue(Filters.stateExcludesAny(States.MUTED, States.OPERATOR).matches(mutedAndHeld));
        assertFalse(Filters.stateExcludesAny(States.MUTED, States.HELD).matches(mutedAndHeld));
    }

    @Test
    public void propertyEqualsComparesWithEquals() {
        // as the Q&A queue is looked up: a singleton set against the queue's own set of purposes
        final ConferencingObject<?> qaQueue = object(EnumSet.of(ConferencingObjectQueue.Purposes.QA_QUESTIONS));
        // This matches because Set.equals compares elements, not classes: a singleton set equals
        // the one-element EnumSet.
        assertTrue(Filters.propertyEquals(ConferencingObjectQueue.PURPOSES,
            Collections.singleton(ConferencingObjectQueue.Purposes.QA_QUESTIONS)).matches(qaQueue));
        assertFalse(Filters.propertyEquals(ConferencingObjectQueue.PURPOSES,
            Collections.singleton(ConferencingObjectQueue.Purposes.HELP_REQUESTS)).matches(qaQueue));
    }
}
