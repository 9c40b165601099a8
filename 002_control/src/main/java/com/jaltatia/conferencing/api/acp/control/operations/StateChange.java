package com.jaltatia.conferencing.api.acp.control.operations;

/**
 * Specifies the type of change to apply to a state.
 * <p>
 * <h3>Values</h3>
 * <ul>
 *  <li>{@link StateChange#OFF} instructs the agent to clear a state</li>
 *  <li>{@link StateChange#ON} instructs the agent to set a state</li>
 *  <li>{@link StateChange#TOGGLE} instructs the agent to change a state from its current value to
 *  its inverse.</li>
 * </ul>
 */
public enum StateChange {
    /**
     * The {@code TOGGLE} {@link StateChange mode} signifies that the agent should invert the
     * current value of a state.
     */
    TOGGLE {
        // TOGGLE returns the opposite of the current state: eval(true, 1, 0) gives 0 and
        // eval(false, 1, 0) gives 1.
        @Override
        public <T> T eval(boolean isOn, T on, T off) {
            return isOn ? off : on;
        }

        // The primitive overloads are chosen at compile time by argument type, so primitive values
        // come back without being boxed through the generic version.
        @Override
        public int eval(boolean isOn, int on, int off) {
            return isOn ? off : on;
        }

        @Override
        public long eval(boolean isOn, long on, long off) {
            return isOn ? off : on;
        }

        // Short, byte and char literals are int by default, so callers need casts such as (short)
        // 1 and (short) 0 to reach this overload instead of the int one.
        @Override
        public short eval(boolean isOn, short on, short off) {
            return isOn ? off : on;
        }

        // For booleans, TOGGLE.eval(isOn, true, false) equals !isOn.
        @Override
        public boolean eval(boolean isOn, boolean on, boolean off) {
            return isOn ? off : on;
        }

        @Override
        public char eval(boolean isOn, char on, char off) {
            return isOn ? off : on;
        }

        @Override
        public byte eval(boolean isOn, byte on, byte off) {
            return isOn ? off : on;
        }

        @Override
        public float eval(boolean isOn, float on, float off) {
            return isOn ? off : on;
        }

        @Override
        public double eval(boolean isOn, double on, double off) {
            return isOn ? off : on;
        }
    },
    /**
     * The {@code OFF} {@link StateChange mode} signifies that the agent should clear a state.
     */
    OFF {
        // OFF ignores isOn and always returns the off argument, so eval(true, 1, 0) and
        // eval(false, 1, 0) both give 0.
        @Override
        public <T> T eval(boolean isOn, T on, T off) {
            // The argument is passed through unchecked; if off is null, null is returned.
            return off;
        }

        @Override
        public int eval(boolean isOn, int on, int off) {
            return off;
        }

        @Override
        public long eval(boolean isOn, long on, long off) {
            return off;
        }

        @Override
        public short eval(boolean isOn, short on, short off) {
            return off;
        }

        @Override
        public boolean eval(boolean isOn, boolean on, boolean off) {
            return off;
        }

        @Override
        public char eval(boolean isOn, char on, char off) {
            return off;
        }

        @Override
        public byte eval(boolean isOn, byte on, byte off) {
            return off;
        }

        @Override
        public float eval(boolean isOn, float on, float off) {
            return off;
        }

        @Override
        public double eval(boolean isOn, double on, double off) {
            return off;
        }


    }, 
    /**
     * The {@code ON} {@link StateChange mode} signifies that the agent should set a state.
     */
    ON {
        // ON ignores isOn and always returns the on argument, so eval(true, 1, 0) and eval(false,
        // 1, 0) both give 1.
        @Override
        public <T> T eval(boolean isOn, T on, T off) {
            // Like OFF, returns the argument as given, even when it is null.
            return on;
        }

        @Override
        public int eval(boolean isOn, int on, int off) {
            return on;
        }

        @Override
        public long eval(boolean isOn, long on, long off) {
            return on;
        }

        @Override
        public short eval(boolean isOn, short on, short off) {
            return on;
        }

        @Override
        public boolean eval(boolean isOn, boolean on, boolean off) {
            return on;
        }

        @Override
        public char eval(boolean isOn, char on, char off) {
            return on;
        }

        @Override
        public byte eval(boolean isOn, byte on, byte off) {
            return on;
        }

        @Override
        public float eval(boolean isOn, float on, float off) {
            return on;
        }

        @Override
        public double eval(boolean isOn, double on, double off) {
            return on;
        }
    };

    /**
     * Evaluates an expression of this type by using the correct value of the arguments.
     *
     * @param <T>   The object type
     *
     * @param isOn  A flag whose value is {@code true} iff the state that this mode impacts is
     *              currently set.
     * @param on    The value to return if we have decided that the expression of this type needs to
     *              evaluate to {@code true}
     * @param off   The value to return if we have decided that the expression of this type needs to
     *              evaluate to {@code false}
     *
     * @return      The correct argument taking into account the specified mode and the current
     *              state.
     */
    public abstract <T> T eval(boolean isOn, T on, T off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract int eval(boolean isOn, int on, int off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract long eval(boolean isOn, long on, long off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract short eval(boolean isOn, short on, short off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract boolean eval(boolean isOn, boolean on, boolean off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract char eval(boolean isOn, char on, char off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract byte eval(boolean isOn, byte on, byte off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract float eval(boolean isOn, float on, float off);

    /**
     * @see #eval(boolean, Object, Object)
     */
    public abstract double eval(boolean isOn, double on, double off);
}
