/*
 * Declares the app-specific permission name used for receiving Xiaomi push messages.
 */
package com.selbero.traffic;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.selbero.traffic.permission.MIPUSH_RECEIVE";
    }
}
