/*
 * Thin wrapper that passes the intent straight to Context.startService.
 */
package com.alledex.util;

import android.content.Context;
import android.content.Intent;

public class ServiceLauncher {
    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }
}
