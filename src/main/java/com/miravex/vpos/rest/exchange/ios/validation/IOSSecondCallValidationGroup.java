/*
 * Marker group selected when a request already carries a non-blank session ID.
 */
package com.miravex.vpos.rest.exchange.ios.validation;

public interface IOSSecondCallValidationGroup {

}
