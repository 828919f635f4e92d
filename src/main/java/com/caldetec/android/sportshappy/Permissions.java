/*
 * Holds the app-specific permission name string used for push message delivery.
 */
package com.caldetec.android.sportshappy;

public final class Permissions {

    public static final class JPushPermission {
        public static final String MESSAGE_PERMISSION = "com.caldetec.android.sportshappy.permission.JPUSH_MESSAGE";
    }
}
