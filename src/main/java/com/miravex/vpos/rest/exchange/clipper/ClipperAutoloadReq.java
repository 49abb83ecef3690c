/*
 * Holds an autoload request's fields with Lombok accessors; boxed Integers let any number stay
 * null.
 */
package com.miravex.vpos.rest.exchange.clipper;

import lombok.Data;

@Data
public class ClipperAutoloadReq {
    Integer fareProductId;
    Integer productOrigin;
    Integer productDestination;
    String operation;
    String autoloadType;
    Integer operatorId;
    Integer amount;
}
