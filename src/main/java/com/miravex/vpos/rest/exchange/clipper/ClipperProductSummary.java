/*
 * One product on a card, serialized by Jackson without null fields; Lombok supplies accessors and
 * equality.
 */
package com.miravex.vpos.rest.exchange.clipper;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClipperProductSummary {
    private Integer fareInstrumentId;
    private Integer fareInstrumentInstance;
    private String productCategory;
    private String productState;
    private Integer remainingValue;
    private String passStartDate;
    private String passEndDate;
    private Integer startZone;
    private Integer endZone;
    /**
     * Boxed Boolean: null means unset and is omitted, unlike false.
     */
    private Boolean autoloadEnabled;
}
