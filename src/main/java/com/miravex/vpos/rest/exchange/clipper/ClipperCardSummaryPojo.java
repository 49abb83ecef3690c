/*
 * Card summary that Jackson serializes without its null fields, nesting per-product summaries.
 */
package com.miravex.vpos.rest.exchange.clipper;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClipperCardSummaryPojo {
    private Long cardSerialNumber;
    private String cardState;
    private Integer riderClassId;
    /**
     * Expiry is a plain string, not parsed here.
     */
    private String expiryDate;
    private List<ClipperProductSummary> clipperProducts;
}
