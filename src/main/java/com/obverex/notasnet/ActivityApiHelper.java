/*
 * Static pass-through helpers that forward permission checks, permission requests, receiver
 * registration and system-service lookup to a given MainActivity, returning whatever the activity
 * call returns.
 */
package com.obverex.notasnet;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public final class ActivityApiHelper {

    /**
     * Yields PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the named permission, as
     * the activity reports it.
     */
    public static int checkPermission(MainActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * The flags carry options such as Context.RECEIVER_NOT_EXPORTED; the result is the current
     * sticky broadcast matching the filter, or null.
     */
    public static Intent registerReceiverCompat(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter,
                                                int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Object getSystemServiceCompat(MainActivity activity,
                                                Class<?> serviceClass) {
        return activity.getSystemService(serviceClass);

    }

    public static void requestPermissionsCompat(MainActivity activity,
                                                String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }


    /**
     * The private constructor keeps the class static-only.
     */
    private ActivityApiHelper() {
    }
}
