package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.ios.validation.IOSSecondCallValidationGroup;
import com.miravex.vpos.rest.exchange.ios.validation.IOSSessionIdBaseSequenceProvider;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.group.GroupSequenceProvider;

/**
 * Represents an iOS request to read a vCard.
 *
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@GroupSequenceProvider(IOSSessionIdBaseSequenceProvider.class)
public class IOSReadCardReq extends IOSExistingVCardReqBase {

    /**
     * The list of APDU command results (only required on second call after vCard read commands are forwarded to iOS)
     */
    @NotEmpty(groups = IOSSecondCallValidationGroup.class)
    @Valid
    List<IOSApduResponse> apduResponses;
}
