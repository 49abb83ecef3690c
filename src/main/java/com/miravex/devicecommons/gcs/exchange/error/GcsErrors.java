/*
 * Lists GcsError values, either empty or converted one by one from another error list; a null
 * source gives an empty list.
 */
package com.miravex.devicecommons.gcs.exchange.error;

import graphql.GraphQLError;

import java.util.ArrayList;
import java.util.List;

/**
 * List of GCS errors.
 */
public class GcsErrors extends ArrayList<GcsError> {
    public GcsErrors() {
    }

    public GcsErrors(GcsErrors errors) {
        if (errors != null) {
            // The loop variable is typed GraphQLError, so the GraphQLError constructor of GcsError
            // is chosen rather than the GcsError copy constructor.
            for (GraphQLError error : errors) {
                this.add(new GcsError(error));
            }
        }
    }

    public GcsErrors(List<GraphQLError> errors) {
        if (errors != null) {
            for (GraphQLError error : errors) {
                this.add(new GcsError(error));
            }
        }
    }
}
