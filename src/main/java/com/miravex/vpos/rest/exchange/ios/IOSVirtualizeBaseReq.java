/*
 * Request body shared by both virtualize taps. It holds a required card detection that is
 * validated as a nested bean, and APDU responses that must be non-empty only when validation runs
 * under the second-call group.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.ios.validation.IOSSecondCallValidationGroup;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.constraints.NotEmpty;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public abstract class IOSVirtualizeBaseReq extends IOSSessionIdBase {

	@NotNull
	@Valid
	private IOSCardDetection cardDetection;

	@Valid
	@NotEmpty(groups = IOSSecondCallValidationGroup.class)
	private List<IOSApduResponse> apduResponses;

    /**
     * Call this only after bean validation has passed, because cardDetection is used here without
     * a null check.
     */
    public void validate()
    {
        // IOSCardDetection needs to know whether the sessionId is blank to pick its validation rules
        boolean isSessionIdNull = StringUtils.isBlank(sessionId);

        cardDetection.validate( isSessionIdNull );
    }

}
