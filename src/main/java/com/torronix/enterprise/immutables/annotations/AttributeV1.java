package com.torronix.enterprise.immutables.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The tag of an attribute on the V1 (Kryo 4) wire. An initial attribute is part of the first version of its type,
 * any other is annexed to it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AttributeV1 {

    int tag();

    boolean initial() default false;

}
