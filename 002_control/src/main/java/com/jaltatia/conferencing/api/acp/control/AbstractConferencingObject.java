package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for {@link ConferencingObject} interfaces.
 * <p>
 * This class also provides implementations of the {@code equals()}, {@code hashCode()} and {@code toString()}
 * methods derived from {@link Object}, based on the object's {@link Reference}.
 * </p>
 * @param <T> type of this class for self-reference
 */
public abstract class AbstractConferencingObject<T extends AbstractConferencingObject<T>>
implements ConferencingObject<T> {

  /**
   * System property that should be set to {@code true} to switch on the generation of detailed representations of
   * conferencing objects via the {@link #toString()} method.
   */
  public static final String VERBOSE_TO_STRING = "com.jaltatia.conferencing.api.acp.verboseToString";

  /**
   * Executes the specified {@link Operation}.
   * <p>
   * This convenience method is a synonym for calling {@code executeAs(getConnection(), operation)}.
   * </p>
   * @param operation {@link Operation} to execute
   * @return a reference to the specified {@link Operation}
   */
  public <OP extends Operation<RESULT, OP>, RESULT> OP execute(final OP operation) {
    // The connection comes from getConnection() at call time, so this behaves exactly like
    // executeAs with that connection.
    return executeAs(getConnection(), operation);
  }

  /**
   * {@inheritDoc}
   */
  public Set<Verb> getVerbs() {
    return getVerbsAs(getConnection());
  }

  @Override
  public final boolean equals(final Object obj) {
    // A shortcut for the same instance; it also makes an object equal to itself without calling
    // getId().
    if (this == obj) {
      return true;
    } else if (!(obj instanceof AbstractConferencingObject)) {
      return false;
    } else {
      @SuppressWarnings("unchecked")
      final AbstractConferencingObject<T> that = (AbstractConferencingObject<T>) obj;
      // Equality rests only on the ids, so objects of different subclasses with equal ids are
      // equal. An object with no id is equal only to itself.
      return getId() != null && getId().equals(that.getId());
    }
  }

  @Override
  public final int hashCode() {
    final Reference<T> id = getId();

    if (id == null) {
      return 0;
    } else if ((Object) this == id) {
      return super.hashCode();
    } else {
      return id.hashCode();
    }
  }

  @Override
  public String toString() {
    // The property is read on every call, so setting it at runtime takes effect at once; only
    // "true", in any case, turns verbose mode on.
    if (Boolean.valueOf(System.getProperty(VERBOSE_TO_STRING, "false"))) {
      // verbose mode has been requested:
      final StringBuilder buf = new StringBuilder(getClass().getSimpleName());
      buf.append("[id = ");
      buf.append(getId());
      buf.append(", ");
      
      boolean first = true;
      
      for (final Map.Entry<String, Object> entry : getPropertyValues().entrySet()) {
        if (!first) {
          buf.append(", ");
        }
        
        buf.append(entry.getKey());
        buf.append(" = ");
        final Object value = entry.getValue();
        
        if (value == null) {
          buf.append("null");
        } else if (value instanceof Object[]) {
          buf.append(Arrays.toString((Object[]) value));
        } else if (value instanceof boolean[]) {
          buf.append(Arrays.toString((boolean[]) value));
        } else if (value instanceof byte[]) {
          buf.append(Arrays.toString((byte[]) value));
        } else if (value instanceof char[]) {
          buf.append(Arrays.toString((char[]) value));
        } else if (value instanceof double[]) {
          buf.append(Arrays.toString((double[]) value));
        } else if (value instanceof float[]) {
          buf.append(Arrays.toString((float[]) value));
        } else if (value instanceof int[]) {
          buf.append(Arrays.toString((int[]) value));
        } else if (value instanceof long[]) {
          buf.append(Arrays.toString((long[]) value));
        } else if (value instanceof short[]) {
          buf.append(Arrays.toString((short[]) value));
        } else {
          buf.append(value.toString());
        }
        
        first = false;
      }
      
      buf.append(']');
      return buf.toString();
    } else {
      // non-verbose mode:
      final Reference<T> id = getId();

      if (id == null) {
        // With no id, the default Object representation is used.
        return super.toString();
      } else {
        return id.toString();
      }
    }
  }

}
