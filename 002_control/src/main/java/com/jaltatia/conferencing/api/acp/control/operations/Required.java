/*
 * Marks setter methods, such as setRecordingServer and setDtmf, as required; runtime retention
 * lets reflection find the mark on methods.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Inherited
@Documented
public @interface Required {
}
