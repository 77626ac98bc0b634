package kr.co.dordetro.owner.util.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Launcher helpers.
 */
public class UiUtils {

    /**
     * Sets the number on the app's launcher icon through the launchers' badge broadcast
     * (BADGE_COUNT_UPDATE); launchers without it ignore the broadcast. 0 clears the badge.
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
