package com.miravex.vpos.rest.exchange.ios;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import lombok.Data;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Represents an iOS request to issue a new vCard from an image.
 *
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class IOSIssueCardFromImageReq {

    /**
     * Unique identifier for the card. Must be exactly 7 bytes.
     */
    @Size(min = 7, max = 7, message = "must be {min} bytes")
    @NotEmpty
    private byte[] uid;

    /**
     * Card State Commit data. Must not be empty.
     */
    @NotEmpty
    private byte[] cscBytes;

    /**
     * Card Data Size. Must be 0-65535 inclusive.
     */
    @Min(0) @Max(65535)
    private Integer cardDataSize;
}
