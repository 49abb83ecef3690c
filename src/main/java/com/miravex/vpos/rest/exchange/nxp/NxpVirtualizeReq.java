/*
 * Request body for virtualizing an existing fare card. It carries a 7-byte uid, the card's image
 * and serial number, transaction attributes and an operator id. Bean validation annotations check
 * each field, and validate() adds the attributes' own validity check on top.
 */
package com.miravex.vpos.rest.exchange.nxp;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NxpVirtualizeReq {

    @NotNull
    @Size(min = 7, max = 7, message = "must be {min} bytes")
    private byte[] uid;

    @NotNull
    private byte[] existingFareCardImage;

    @NotNull
    private String existingFareCardSerialNumber;

    @Valid
    @NotNull
    private ExtTransactionAttributes trxAttributes;

    /**
     * Defaults to -1 when the key is absent from input. The accepted range is -1 through 255
     * inclusive.
     */
    @NotNull
    @Max(255)
    @Min(-1)
    private Integer operatorId = -1;

    @JsonIgnore
    public void validate() {
        // A null value is left to @NotNull. Only non-null attributes that fail isValid raise an
        // ILLEGAL_ARGUMENT exception, which includes their own error message.
        if (trxAttributes != null && !trxAttributes.isValid()) {
            throw new VposException("Input NxpVirtualizeReq.trxAttributes is invalid: "
                    + trxAttributes.getErrorMessage(), ErrorCode.ILLEGAL_ARGUMENT);
        }
    }
}
