/*
 * Holds the permission name string used for GCM's C2D_MESSAGE permission.
 */
package com.valvirio.dqxtools;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
            "com.valvirio.dqxtools.permission.C2D_MESSAGE";
    }
}
