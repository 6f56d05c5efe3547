package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentActivity (not served in a usable form), on the
 * platform's own fragments.
 */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // Platform manager, not support library's.
        return getFragmentManager();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    // called once the activity's fragments have resumed
    protected void onResumeFragments() {
    }
}
