/*
 * Base for inbound request bodies that carry a trmResponses string. Subclasses add their own
 * fields, and JSON binding fills this one through the annotated setter. The class-level NON_NULL
 * rule leaves the field out of serialized output while it is unset.
 */
package com.miravex.vpos.rest.exchangeV1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public abstract class AbstractRequest {

    private String trmResponses;

    public String getTrmResponses() {
        return trmResponses;
    }

    /* Blank values are ignored */
    @JsonProperty(value = "trmResponses")
    public void setTrmResponses(String trmResponses) {
        // isNotBlank rejects null, empty and whitespace-only input, so such a call leaves any
        // earlier value in place.
        if (StringUtils.isNotBlank(trmResponses)) {
            this.trmResponses = trmResponses;
        }
    }
}
