/*
 * Builds the default group sequence for session-based iOS requests, so that first-call or
 * second-call constraints are checked depending on whether a session ID is present.
 */
package com.miravex.vpos.rest.exchange.ios.validation;

import com.miravex.vpos.rest.exchange.ios.IOSLoadReq;
import com.miravex.vpos.rest.exchange.ios.IOSReadCardReq;
import com.miravex.vpos.rest.exchange.ios.IOSSessionIdBase;
import com.miravex.vpos.rest.exchange.ios.IOSVirtualizeTap1Req;
import com.miravex.vpos.rest.exchange.ios.IOSVirtualizeTap2Req;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class IOSSessionIdBaseSequenceProvider implements DefaultGroupSequenceProvider<IOSSessionIdBase> {

	@Override
	public List<Class<?>> getValidationGroups(IOSSessionIdBase object) {
		List<Class<?>> sequence = new ArrayList<Class<?>>();
		// The bean's own class stands for its Default group in the sequence, so listing all four
		// request classes lets this one provider serve each of them.
		sequence.add(IOSReadCardReq.class);
		sequence.add(IOSVirtualizeTap1Req.class);
		sequence.add(IOSVirtualizeTap2Req.class);
		sequence.add(IOSLoadReq.class);
		// On null, only the class entries are returned; a null, empty or whitespace sessionId such
		// as "  " picks the first-call group.
		if (object != null) {
			if (StringUtils.isBlank(object.getSessionId())) {
				sequence.add(IOSFirstCallValidationGroup.class);
			} else {
				sequence.add(IOSSecondCallValidationGroup.class);
			}
		}
		return sequence;
	}
}
