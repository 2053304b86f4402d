/*
 * Marks a method for tap throttling; value is the minimum gap, in milliseconds, between accepted
 * taps on one view.
 */
package com.galsatix.smartpark.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AopOnclick {

    long value() default 1000L;

}
