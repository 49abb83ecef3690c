/*
 * Holds connection settings: device and employee ids, service URL, region, SAK and a debug flag.
 */
package com.brirarix.models.requests.subclasses;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Config {

    public String deviceId;
    public String employeeId;
    public String url;
    public Integer region;
    public Integer sak;
    public Boolean debug;
}
