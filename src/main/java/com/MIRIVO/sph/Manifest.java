/*
 * Holds the push message permission name as a string constant.
 */
package com.MIRIVO.sph;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.MIRIVO.sph.permission.JPUSH_MESSAGE";
    }
}
