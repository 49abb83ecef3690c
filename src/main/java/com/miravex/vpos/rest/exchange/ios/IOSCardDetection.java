/*
 * Holds card detection data as raw byte arrays: a required uid, plus optional sak, atqa and
 * historical bytes.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.ArrayUtils;

@Data
public class IOSCardDetection {

    @NotNull
    private byte[] uid;
    private byte[] sak;             //optional
    private byte[] atqa;            //optional
    private byte[] historicalBytes; //optional

    /**
     * If firstCall is true and sak is null or empty, throws a VposException with ILLEGAL_ARGUMENT;
     * otherwise nothing is checked here, uid included.
     */
    public void validate(boolean firstCall) {
        if (firstCall && ArrayUtils.isEmpty(this.sak)) {
            throw new VposException("Input cardDetection.sak is required on first call",
                    ErrorCode.ILLEGAL_ARGUMENT);
        }
    }
}
