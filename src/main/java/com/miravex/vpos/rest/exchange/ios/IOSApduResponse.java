/*
 * Response variant of the APDU base; its constructor passes apdu, messageId and messageName to the
 * base in that order.
 */
package com.miravex.vpos.rest.exchange.ios;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class IOSApduResponse extends IOSApduBase {
    public IOSApduResponse(String apdu, String messageId, String messageName) {
        super(apdu, messageId, messageName);
    }
}
