/*
 * Holds one custom permission name as a nested string constant.
 */
package com.lordarex;

public final class Manifest {

    public static final class permission {

        public static final String signature = "com.lordarex.permissions.signature";

    }
}
