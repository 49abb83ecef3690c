/*
 * Lists GcsSourceLocation values. Each one is filled by copying the line and column of a location
 * from another list into a new element, so the copy shares no elements with its source; null input
 * gives an empty list.
 */
package com.miravex.devicecommons.gcs.exchange.error;

import graphql.language.SourceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * List of GCS source locations.
 */
public class GcsSourceLocations extends ArrayList<GcsSourceLocation> {
    public GcsSourceLocations() {
        super();
    }

    public GcsSourceLocations(GcsSourceLocations locations) {
        super();
        if (locations != null) {
            // Iterates as the supertype SourceLocation because only the line and column are read.
            for (SourceLocation location : locations) {
                this.add(new GcsSourceLocation(location.getLine(), location.getColumn()));
            }
        }
    }

    public GcsSourceLocations(List<SourceLocation> locations) {
        if (locations != null) {
            for (SourceLocation location : locations) {
                this.add(new GcsSourceLocation(location.getLine(), location.getColumn()));
            }
        }
    }
}
