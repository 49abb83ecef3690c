/*
 * JSON item holding one autoload event as text, accepting either the lowercase or the camel-case
 * key on input and writing the camel-case key. It does not extend BaseCsc, so toString is the
 * Object default.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"autoloadEvent"})
public class AutoloadEventItem {

	private String autoloadEvent;

	// Stores the number as decimal text, e.g. 7 becomes "7".
	public AutoloadEventItem(final int autoloadEventValue) {
	    this.autoloadEvent = "" + autoloadEventValue;
	}

	public AutoloadEventItem() {
	}

	@JsonGetter("autoloadEvent")
    public String getAutoloadEvent() {
		return this.autoloadEvent;
	}

	@JsonSetter("autoloadevent")
	public void setAutoloadEvent(final String autoloadEvent) {
	    this.autoloadEvent = autoloadEvent;
	}

	// Alias setter so input with the key autoloadEvent fills the same field as autoloadevent.
	@JsonSetter("autoloadEvent")
    public void setAutoloadEvent1(final String autoloadEvent) {
        this.autoloadEvent = autoloadEvent;
    }

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AutoloadEventItem)) return false;
        AutoloadEventItem that = (AutoloadEventItem) o;
        return Objects.equals(autoloadEvent, that.autoloadEvent);
    }

    @Override
    public int hashCode() {

        return Objects.hash(autoloadEvent);
    }
}
