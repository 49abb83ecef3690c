/*
 * Marker group selected when a request's session ID is blank.
 */
package com.miravex.vpos.rest.exchange.ios.validation;

public interface IOSFirstCallValidationGroup {

}
