package info.meltanix.parse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.parse.Parse;
import com.parse.ParseUser;

/**
 * Stand-in for the maker's sign-in helper over Parse: it shows no sign-in dialog, so nobody is
 * signed in unless a call through ParseUser signs up or logs in. Parse is set up from the
 * manifest's meta-data (application id, client key, server URL).
 */
public final class ParseUtils {

    private static boolean initialized;

    private ParseUtils() {
    }

    // initializes Parse once per process
    public static void initialize(Context context) {
        if (initialized) return;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Parse.initialize(new Parse.Configuration.Builder(context)
                    .server(ai.metaData.getString("com.parse.SERVER_URL")).build());
            initialized = true;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isDialogShowing() {
        return false;
    }

    public static ParseUser getCurrentUser() {
        return ParseUser.getCurrentUser();
    }

    public static boolean isSuccessfulLogin() {
        return getCurrentUser() != null;
    }

    public static boolean isStaff() {
        return isSuccessfulLogin() && getCurrentUser().getBoolean("staff");
    }

    // there is no persistent login to turn off
    public static void disablePersistentLogin() {
    }
}
