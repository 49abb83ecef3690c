/*
 * Holds a GraphQL error's message, source locations and error type as a graphql-java GraphQLError,
 * and is marked for Jackson to skip unknown JSON properties. The copy constructors and
 * setLocations store a fresh GcsSourceLocations copy. Both location getters build a new list on
 * every call, so callers never get the stored list itself.
 */
package com.miravex.devicecommons.gcs.exchange.error;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import graphql.ErrorType;
import graphql.GraphQLError;
import graphql.language.SourceLocation;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GcsError implements GraphQLError {

    private String message;
    private GcsSourceLocations locations;
    private ErrorType errorType;

    public GcsError() {
    }

    public GcsError(String message) {
        this.message = message;
    }

    /**
     * A null error leaves all three fields null. Otherwise each location of the source is copied
     * into a new GcsSourceLocation.
     */
    public GcsError(GraphQLError error) {
        if (error != null) {
            this.message = error.getMessage();
            this.locations = new GcsSourceLocations(error.getLocations());
            this.errorType = error.getErrorType();
        }
    }

    public GcsError(GcsError error) {
        if (error != null) {
            this.message = error.getMessage();
            this.locations = new GcsSourceLocations(error.getGcsSourceLocations());
            this.errorType = error.getErrorType();
        }
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * A null argument stores an empty list rather than null, because the copy constructor skips
     * null input.
     */
    public void setLocations(GcsSourceLocations locations) {
        this.locations = new GcsSourceLocations(locations);
    }

    /**
     * Converts the stored locations into graphql-java source locations,
     * each with a line number and a column.
     *
     * @return a new List of source locations, empty if none are stored.
     */
    @Override
    public List<SourceLocation> getLocations() {
        List<SourceLocation> l = new ArrayList<>();
        if (this.locations != null) {
            for (GcsSourceLocation location : this.locations) {
                l.add(new SourceLocation(location.getLine(), location.getColumn()));
            }
        }

        return l;
    }

    /**
     * Returns a copy, which is empty when no locations are stored; changing it does not change
     * this error.
     */
    public GcsSourceLocations getGcsSourceLocations() {
        return new GcsSourceLocations(this.locations);
    }

    @Override
    public ErrorType getErrorType() {
        return this.errorType;
    }
}
