/*
 * Device-admin receiver with no added behavior; PermissionActivity asks the user to activate its
 * component.
 */
package com.alledex.uclasshelperforetoos.knox;

import android.app.admin.DeviceAdminReceiver;

public class DeviceAdmin extends DeviceAdminReceiver {
}
