/*
 * Constant holding this app's own permission name string.
 */
package com.mireza.projector;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mireza.projector.permission.C2D_MESSAGE";
    }
}
