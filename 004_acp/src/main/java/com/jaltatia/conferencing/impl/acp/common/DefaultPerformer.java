package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base performer bound to one verb. Every check hook returns true, so a plain instance is
 * available and enabled for any valid target. Subclasses narrow this by overriding the hooks.
 */
public class DefaultPerformer<T extends ConferencingObject<? super T>, O extends Operation, CONN extends Connection>
        implements Performer<T, O> {
    private final Verb verb;

    public static <T extends ConferencingObject<? super T>> Map<Verb, Performer<T, ?>> buildPerformerMap(
            Performer<T, ?>... performers) {
        return buildPerformerMap(Collections.<Verb, Performer<T, ?>>emptyMap(), performers);
    }

    public static <T extends ConferencingObject<? super T>> Map<Verb, Performer<T, ?>> buildPerformerMap(
            Map<Verb, Performer<T, ?>> commonPerformers, Performer<T, ?>... performers) {
        Map<Verb, Performer<T, ?>> result = new HashMap<Verb, Performer<T, ?>>();
        // Common performers go in first, so a performer with the same verb replaces the common
        // one. Among the arguments, the last one per verb wins. Example: common {A→p1} with
        // arguments p2(A), p3(A) gives {A→p3}.
        result.putAll(commonPerformers);
        for (Performer<T, ?> performer : performers) {
            result.put(performer.getVerb(), performer);
        }
        return result;
    }

    public DefaultPerformer(Verb verb) {
        // Throws NullPointerException for a null verb, so getVerb and hashCode never see null.
        verb.getClass();

        this.verb = verb;
    }

    @Override
    public final Verb getVerb() {
        return this.verb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultPerformer)) return false;

        DefaultPerformer that = (DefaultPerformer) o;

        // Compares the verb by identity only. Performers of different subclasses with the same
        // verb are equal, and hashCode agrees.
        return this.verb == that.verb;

    }

    @Override
    public int hashCode() {
        return this.verb.hashCode();
    }

    /**
     * Performs the verb on the given operation
     * @param verb the operation to perform
     * @param auth the authentication object
     * @param target the target
     */
	public void perform(O verb, CPAuthentication auth, T target) {
		//to be overridden
	}

    @Override
    public final boolean isAvailable(Connection conn) {
        return checkAvailable((CONN) conn);
    }

    @Override
    public final boolean isAvailableAs(Connection conn, Class<? extends CPAuthentication> authClass) {
        return (isAvailable(conn) && checkAvailableAs((CONN) conn, authClass));
    }

    @Override
    public final boolean isAvailableFor(Connection conn, CPAuthentication auth) {
        // auth must not be null; auth.getClass() would throw.
        return (isAvailableAs(conn, auth.getClass()) && checkAvailableFor((CONN) conn, auth));
    }

    @Override
    public final boolean isEnabled(T target) {
        // isInstanceValid runs first, so a null target, id or connection yields false before
        // getConnection is called. Each Enabled level repeats the checks of the level below it.
        return (isInstanceValid(target) && isAvailable(target.getConnection()) && checkEnabled(target));
    }

    @Override
    public final boolean isEnabledAs(T target, Class<? extends CPAuthentication> authClass) {
        return (isEnabled(target) && checkAvailableAs((CONN) target.getConnection(), authClass) && checkEnabledAs(target, authClass));
    }

    @Override
    public final boolean isEnabledFor(T target, CPAuthentication auth) {
        return (isEnabledAs(target, auth.getClass()) && checkAvailableFor((CONN) target.getConnection(), auth) && checkEnabledFor(target, auth));
    }

    /**
     * Checks if this verb is available on the connection
     * @param conn the connection to check
     * @return true if the verb is available for the connection
     */
	protected boolean checkAvailable(CONN conn) {
		return true;
	}

    /**
     * Checks if this verb is available as a class of authentication on the connection
     * @param conn the connection to check
     * @param cls the authentication class to check
     * @return true if the verb is available as a class of authentication for the connection
     */
	protected boolean checkAvailableAs(CONN conn, Class<? extends CPAuthentication> cls) {
		return true;
	}

    /**
     * Checks if this verb is available for a particular authentication on the connection
     * @param conn the connection to check
     * @param auth the auth to check
     * @return true if the verb is available for an authentication on the connection
     */
    protected boolean checkAvailableFor(CONN conn, CPAuthentication auth) {
        return true;
    }

	protected boolean checkEnabled(T target) {
		return true;
	}

	protected boolean checkEnabledAs(T target, Class<? extends CPAuthentication> cls) {
		return true;
	}

	protected boolean checkEnabledFor(T target, CPAuthentication auth) {
		return true;
	}
	
	private boolean isInstanceValid(T t) {
		return t != null && t.getId() != null && t.getConnection() != null;
	}
}
