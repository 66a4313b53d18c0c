/*
 * Sends the user to this app's page in the system settings, where its permissions can be changed.
 */
package com.lanrodex.sdklib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionPageManagement {
    /**
     * Opens this app's page in the system settings.
     */
    public static void goToSetting(Activity activity) {
        // The package: URI with this app's package name picks its details page instead of the
        // general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
