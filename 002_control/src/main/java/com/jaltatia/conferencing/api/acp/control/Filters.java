package com.jaltatia.conferencing.api.acp.control;

import java.util.Arrays;
import java.util.Collections;

/**
 * Factory of the common {@link Filter}s over {@link ConferencingObject}s.
 */
public final class Filters {

  /**
   * Returns a {@link Filter} matching the objects in at least one of the specified states.
   * @param states states to look for
   * @return a {@link Filter} matching the objects in at least one of the specified states
   */
  public static <T extends ConferencingObject<?>> Filter<T> stateIncludesAny(final State... states) {
    return new Filter<T>() {
      public boolean matches(final T instance) {
        return !Collections.disjoint(instance.getState(), Arrays.asList(states));
      }
    };
  }

  /**
   * Returns a {@link Filter} matching the objects in none of the specified states.
   * @param states states to look for
   * @return a {@link Filter} matching the objects in none of the specified states
   */
  public static <T extends ConferencingObject<?>> Filter<T> stateExcludesAll(final State... states) {
    return new Filter<T>() {
      public boolean matches(final T instance) {
        return Collections.disjoint(instance.getState(), Arrays.asList(states));
      }
    };
  }

  /**
   * Returns a {@link Filter} matching the objects that miss at least one of the specified states.
   * @param states states to look for
   * @return a {@link Filter} matching the objects that miss at least one of the specified states
   */
  public static <T extends ConferencingObject<?>> Filter<T> stateExcludesAny(final State... states) {
    return new Filter<T>() {
      public boolean matches(final T instance) {
        return !instance.getState().containsAll(Arrays.asList(states));
      }
    };
  }

  /**
   * Returns a {@link Filter} matching the objects whose named property equals the specified value.
   * @param property name of the property
   * @param value value to compare with, using {@link Object#equals(Object)}
   * @return a {@link Filter} matching the objects whose named property equals the specified value
   */
  public static <T extends ConferencingObject<?>> Filter<T> propertyEquals(final String property, final Object value) {
    return new Filter<T>() {
      public boolean matches(final T instance) {
        final Object current = instance.getPropertyValue(property);
        return value == null ? current == null : value.equals(current);
      }
    };
  }

  /**
   * Returns a {@link Filter} matching the {@link Conference}s that have at least one of the specified participant
   * codes.
   * @param participantCodes participant codes to look for
   * @return a {@link Filter} matching the {@link Conference}s that have one of the specified participant codes
   * @see Conference#getParticipantCodes()
   */
  public static Filter<Conference> conferenceParticipantCode(final String... participantCodes) {
    return new Filter<Conference>() {
      public boolean matches(final Conference instance) {
        return !Collections.disjoint(instance.getParticipantCodes(), Arrays.asList(participantCodes));
      }
    };
  }

  /**
   * Prevent construction.
   */
  private Filters() {
  }

}
