/*
 * Backs the class-level ValidIOSLoadReq constraint by accepting an IOSLoadReq only when it asks
 * for something to load.
 */
package com.miravex.vpos.rest.exchange.ios.validation;

import com.miravex.vpos.rest.exchange.ios.IOSLoadReq;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class IOSLoadReqValidator implements ConstraintValidator<ValidIOSLoadReq, IOSLoadReq> {

	@Override
	public void initialize(ValidIOSLoadReq constraintAnnotation) {
		// Do nothing
	}

	@Override
	public boolean isValid(IOSLoadReq target, ConstraintValidatorContext context) {
		// Passes if passReqs has at least one entry or svReq is set, so an empty passReqs list
		// with a null svReq fails.
		if ((target.getPassReqs() != null && target.getPassReqs().size() != 0) || (target.getSvReq() != null)) {
			return true;
		}
		return false;
	}

}
