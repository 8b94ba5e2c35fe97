package com.nornevik.utills;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the request parameter that a model field is sent as.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
    /**
     * The request parameter name the annotated field's value is sent under.
     */
    String parameter();
}
