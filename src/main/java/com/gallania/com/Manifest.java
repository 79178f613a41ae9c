/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.gallania.com;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gallania.com.permission.C2D_MESSAGE";
    }
}
