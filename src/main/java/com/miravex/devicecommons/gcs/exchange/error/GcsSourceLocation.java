package com.miravex.devicecommons.gcs.exchange.error;

import graphql.language.SourceLocation;

/**
 * Source location that can also be created without arguments; line and column then default to -1.
 */
public class GcsSourceLocation extends SourceLocation {
    /**
     * A location built this way is reported by GcsError.getLocations with -1 as both line and
     * column.
     */
    public GcsSourceLocation() {
        super(-1, -1);
    }

    public GcsSourceLocation(int line, int column) {
        super(line, column);
    }
}
