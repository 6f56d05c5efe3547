package info.meltanix.core.essentials;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Android system helpers.
 */
public final class SystemEssentialsAndroid {

    public static final int ANDROID_API_CODE = Build.VERSION.SDK_INT;

    // true where Android joins Arabic letters itself (API level 11 and up)
    public static boolean ARABIC_LANGUAGE_SUPPORTED = ANDROID_API_CODE >= Build.VERSION_CODES.HONEYCOMB;

    private SystemEssentialsAndroid() {
    }

    public static boolean isIntentActivityAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that take CATEGORY_DEFAULT, which
        // startActivity requires.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * True only when the ad-free key app, package "<app package>.adfree", is installed.
     */
    public static boolean isAdFree(Context context) {
        try {
            // Only whether the package exists matters; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(context.getPackageName() + ".adfree", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is the normal case when no key app is installed.
            return false;
        }
    }
}
