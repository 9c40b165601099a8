package com.jaltatia.conferencing.api.acp.control.operations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates the source of the values of the property, as the list of
 * {@link Verb verbs} whose operations provide them.
 */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.METHOD})
@Documented
public @interface ValuesDerivedFrom {
    // Takes an array of verbs. A single verb can be written without braces, for example
    // @ValuesDerivedFrom(Verb.OPEN).
    Verb[] value();
}
