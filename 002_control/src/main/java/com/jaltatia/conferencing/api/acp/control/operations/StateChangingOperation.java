package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.State;

/**
 * An Operation that changes a state in a conference.
 * <p/>
 * <h3>Replies</h3>
 * <ol>
 *  <li>Error</li>
 *  <li>{@link Boolean} State of the control prior to processing</li>
 * </ol>
 * <h3>Impacts</h3>
 * <ul>
 *  <li>Subclass implements</li>
 * </ul>
 *
 * @param <T> The concrete subclass to enable compile time verification of return types of static
 *            utility methods.
 */
public abstract class StateChangingOperation<T extends StateChangingOperation<T>>
        extends AbstractOperationImpl<Boolean, T> {

    /**
     * Defaults to TOGGLE, so an operation submitted without on(), off() or setMode inverts the
     * current state.
     */
    private StateChange mode = StateChange.TOGGLE;

    /**
     * Gets the type of state change operation that this object models.
     * <p>
     * The state change operation models the intent to take an action on a particular state of the
     * specified target. The following table defines the meaning of the intents and the reply
     * expected for every intent.
     * <table>
     *  <tr>
     *   <td><b>Mode</b></td>
     *   <td><b>Meaning</b></td>
     *   <td><b>Expected Reply</b></td>
     *  </tr>
     *  <tr>
     *   <td>{@link StateChange#ON ON}</td>
     *   <td>The requester's intent is to change the targeted state to its ON value.</td>
     *   <td>{@link Boolean#FALSE}</td>
     *  </tr>
     *  <tr>
     *   <td>{@link StateChange#OFF OFF}</td>
     *   <td>The requester's intent is to change the targeted state to its OFF value.</td>
     *   <td>{@link Boolean#FALSE}</td>
     *  </tr>
     *  <tr>
     *   <td>{@link StateChange#TOGGLE TOGGLE}</td>
     *   <td>The requester's intent is to inverse the current state of the targeted state.</td>
     *   <td>{@link Boolean#FALSE}</td>
     *  </tr>
     * </table>
     * In all flows, the reply will reflect the state of the target. When the algorithm used to
     * decide the state change yields no state change, the reply is negative and the impact will not
     * be experienced.
     *
     * @return The state change intent of this operation.
     */
    public final StateChange getMode() {
        return mode;
    }

    /**
     * @see #getMode()
     * @param mode
     */
    public final void setMode(StateChange mode) {
        // The check runs before the write, so a rejected call keeps the previous mode.
        checkNotSubmitted();
        this.mode = mode;
    }

    @Override
    public final Impact getImpact() {
        // Final, so every state-changing subclass reports ACTION and cannot override it.
        return Impact.ACTION;
    }

    /**
     * Gets the {@link State state} assigned to this operation by
     * the assembly.
     *
     *
     * @return The targeted stateData of this operation object.
     *
     * @see #getImpact()
     */
    public abstract State getState();

    /**
     * Instructs the agent to clear the stateData returned by {@link #getState()}
     *
     * @return The mutated operation object.
     *
     * @see #setMode(StateChange)
     */
    public final T off() {
        // Sets the mode and returns this so that calls can be chained, for example silence.on().
        mode = StateChange.OFF;
        // The cast is unchecked. It holds as long as each subclass names itself as T, as
        // SecuredMode does with StateChangingOperation<SecuredMode>.
        return (T) this;
    }

    /**
     * Instructs the agent to set the stateData assigned returned by {@link #getState()}
     *
     * @return The mutated operation object.
     *
     * @see #setMode(StateChange)
     */
    public final T on() {
        mode = StateChange.ON;
        return (T) this;
    }

    /**
     * Instructs the agent to toggle the stateData returned by {@link #getState()}
     *
     * @return The mutated operation object.
     *
     * @see #setMode(StateChange)
     */
    public final T toggle() {
        mode = StateChange.TOGGLE;
        return (T) this;
    }

    @Override
    public String toString() {
        // Output looks like "Silence[mode = ON]->" followed by the text of the superclass
        // toString.
        StringBuffer buf = new StringBuffer(getClass().getSimpleName());
        buf.append('[');
        buf.append("mode = ");
        buf.append(mode);
        buf.append("]->");
        buf.append(super.toString());
        return buf.toString();
    }
}
