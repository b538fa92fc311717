package com.example.horaceking.camera;

public final class Manifest {
    /**
     * Mirrors the platform flashlight permission name for local use.
     */
    public static final class permission {
        /**
         * Direct access to camera flashlight
         *
         * <p>Constant Value: "android.permission.FLASHLIGHT"
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";

    }
}
