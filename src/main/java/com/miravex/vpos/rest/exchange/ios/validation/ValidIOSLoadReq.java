/*
 * Class-level constraint annotation whose check is done by IOSLoadReqValidator; it rejects
 * requests with neither stored value nor pass entries.
 */
package com.miravex.vpos.rest.exchange.ios.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * With no groups given, the constraint falls into the Default group.
 */
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IOSLoadReqValidator.class)
@Documented
public @interface ValidIOSLoadReq {

	String message() default "Please provide at least SV request or Add Fare Product request.";

	Class<?>[] groups() default { };

	Class<? extends Payload>[] payload() default { };

}
