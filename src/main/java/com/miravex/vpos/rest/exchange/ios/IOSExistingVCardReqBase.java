/*
 * Base for iOS requests that add a uid and an authCounter to the session id base. Default-group
 * validation demands a 7-byte uid and, when authCounter is sent, exactly 2 bytes, since @Size
 * ignores null. The first-call group also makes authCounter mandatory.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.ios.validation.IOSFirstCallValidationGroup;

import javax.validation.constraints.Size;

import lombok.Data;

import org.hibernate.validator.constraints.NotEmpty;

@Data
public abstract class IOSExistingVCardReqBase extends IOSSessionIdBase {

    @NotEmpty
    @Size(min = IOSConstant.UID_SIZE, max = IOSConstant.UID_SIZE, message =
            IOSConstant.MSG_FIXED_LENGTH_BYTES)
    private byte[] uid;

    /*
     * Required on first call
     */
    @NotEmpty(groups = IOSFirstCallValidationGroup.class)
    @Size(min = IOSConstant.AUTH_COUNTER_SIZE, max = IOSConstant.AUTH_COUNTER_SIZE, message =
            IOSConstant.MSG_FIXED_LENGTH_BYTES)
    private byte[] authCounter;
}
