/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.raltalin.android.reminder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltalin.android.reminder.permission.C2D_MESSAGE";
    }
}
