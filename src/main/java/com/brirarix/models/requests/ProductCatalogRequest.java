/*
 * Adds no fields beyond the inherited terminal responses field.
 */
package com.brirarix.models.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductCatalogRequest  extends BaseRequest {

}
