/*
 * Holds two permission name constants, each built from the app's package name plus a permission
 * suffix.
 */
package com.zenrono.android.coursestore;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenrono.android.coursestore.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.zenrono.android.coursestore.permission.RECEIVE_ADM_MESSAGE";
    }
}
