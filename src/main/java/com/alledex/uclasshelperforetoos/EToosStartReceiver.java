/*
 * Reacts to the boot-completed broadcast by storing a booting flag and, when auto start is enabled
 * in settings, opening MainActivity. Every action received is logged, and any other action stops
 * after logging.
 */
package com.alledex.uclasshelperforetoos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alledex.util.FileLogger;

public class EToosStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action != null) {
			Log.i("U-Class Helper", "[StartReceiver]" + action);
		} else {
			Log.i("U-Class Helper", "[StartReceiver] action null" );
		}
		
		if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Log.i("U-Class Helper", "[StartReceiver]BOOT_COMPLETED received");
			FileLogger gLog = new FileLogger();
			gLog.writeToFile("BOOT_COMPLETED Received", false);
			SharedPreferences settings = context.getSharedPreferences("UClassHelperForEtoos",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// SettingsStore commits this value itself.
			SettingsStore.setBooting(context, "true");
			editor.commit();
			String mode =  SettingsStore.getAutoStart(context);
			gLog = new FileLogger();
			gLog.writeToFile("BOOT_COMPLETED auto:" + mode, false);

			// Auto start defaults to "false", so MainActivity opens only after setAutoStart has
			// stored exactly "true".
			if(mode.equals("true") == false) {
				return;
			}
			Intent mainIntent = new Intent(context, MainActivity.class);
			// A receiver's context is not an activity, so the new activity needs its own task.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}
	}
}
