/*
 * Holds a fixed integer resource id for the app name string.
 */
package com.raldania.resource;

public final class AppResources {

    public static final class StringIds {
        public static final int app_name = 2131427362;
    }
}
