/*
 * Common shape of an iOS APDU message: a hex APDU string, a required message id and an optional
 * name, with Lombok generating accessors and both constructors.
 */
package com.miravex.vpos.rest.exchange.ios;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public abstract class IOSApduBase {
    @NotNull
    @Pattern(regexp = "^[0-9a-fA-F]+$")
    protected String apdu;

    @NotNull
    protected String messageId;

    protected String messageName;   //optional

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
