/*
 * Result that carries an OTT account summary card image and passes it on to a
 * TerminalProxyListener. It starts as an error, so isError holds until a result code is set by
 * Jackson or setResultCode.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.devicecommons.card.format.ott.OttCardImage;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Offers additional attributes to be set and processed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"trmCommands", "resultCode", "ottCardImage"})
public class AccountCardResult extends AbstractResult {

    /**
     * The account summary card image.
     */
    private OttCardImage ottCardImage;

    /**
     * Initializes {@link #resultCode} to {@link ResultCode#ERROR} on default (e.g. Jackson).
     */
    public AccountCardResult() {
        this.resultCode = ResultCode.ERROR;
    }

    @Override
    public void notifyListener(TerminalProxyListener listener) {
        // Nothing is sent when the listener or the image is null, so a result without an image
        // notifies no one.
        if (listener != null && ottCardImage != null) {
            listener.onAccountSummary(ottCardImage);
        }
    }

    public OttCardImage getOttCardImage() {
        return ottCardImage;
    }

    public void setOttCardImage(OttCardImage ottCardImage) {
        this.ottCardImage = ottCardImage;
    }
}
