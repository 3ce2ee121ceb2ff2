package com.calnovia.showsports;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public final static class permission {
        /**
         * Must match the permission declared in the app manifest for receiving push messages.
         */
        public final static String MIPUSH_RECEIVE = "com.calnovia.showsports.permission.MIPUSH_RECEIVE";
    }
}
