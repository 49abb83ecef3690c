/*
 * Holds user-entered phone number, birth date and last four serial characters. Null fields are
 * omitted.
 */
package com.brirarix.models.requests.subclasses;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserEnteredData {
    public String phone;
    /**
     * Jackson writes the date as a yyyy-MM-dd text string, not a numeric timestamp.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    public Date dateOfBirth;
    public String lastFourSerial;
}
