/*
 * First-tap virtualize request. It adds no fields to the base request, but it declares the group
 * sequence provider on itself and drops empty fields from its JSON output.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.ios.validation.IOSSessionIdBaseSequenceProvider;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.hibernate.validator.group.GroupSequenceProvider;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@GroupSequenceProvider(IOSSessionIdBaseSequenceProvider.class)
public class IOSVirtualizeTap1Req extends IOSVirtualizeBaseReq {
}
