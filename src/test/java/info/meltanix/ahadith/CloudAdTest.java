/*
 * Runs against a local Parse server and checks two things. Cloud sync: while a user is signed in,
 * pausing writes the volume and page to that user's "Ahadith" row and stores the row's update time
 * as lastSync, and resuming brings back a row that changed since then. Ad rules: the banner count,
 * the interstitial time stored in InterstitialLastRun, and how a staff user or an installed
 * ad-free package removes the ads.
 */
package info.meltanix.ahadith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Needs the local Parse server of stubs/parse-server. */
public class CloudAdTest extends AppTest {

    /**
     * Reads the same default preferences the app writes, so the test can see and preset its saved
     * values.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ParseUser signUp() throws ParseException {
        ParseUser user = new ParseUser();
        // nanoTime keeps each username unique, so repeated runs against the same server do not
        // collide.
        user.setUsername("reader" + System.nanoTime());
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    private int banners() {
        return ((RelativeLayout) activity.findViewById(R.id.DfpAD)).getChildCount();
    }

    @After
    public void signOut() {
        close();
        ParseUser.logOut();
    }

    @Test
    public void cloudSyncSavesOnPauseAndRestoresNewerRow() throws Exception {
        start();
        controller.pause();
        // With nobody signed in, a pause records no sync time.
        assertFalse(pref.contains("lastSync"));
        controller.resume();
        ParseUser user = signUp();
        ((Spinner) activity.findViewById(R.id.Volume)).setSelection(2);
        waitFor(() -> showsPage(3, 1));
        swipe(300, 10);
        waitFor(() -> showsPage(3, 2));
        controller.pause();
        ParseQuery<com.parse.ParseObject> query = ParseQuery.getQuery("Ahadith").whereEqualTo("user", user);
        assertEquals(2, query.getFirst().getInt("currentPage"));
        assertEquals(3, query.getFirst().getInt("currentVolume"));
        // lastSync stores the row's update time, which is what later resumes compare against.
        assertEquals(query.getFirst().getUpdatedAt().getTime(), pref.getLong("lastSync", 0));

        // the row, changed elsewhere, is newer than the last sync
        com.parse.ParseObject row = query.getFirst();
        // Changing and saving the row here gives it an update time later than lastSync, so the
        // next resume must adopt volume 6 page 4, which is spinner position 5.
        row.put("currentVolume", 6);
        row.put("currentPage", 4);
        row.save();
        controller.resume();
        waitFor(() -> showsPage(6, 4));
        assertEquals(5, ((Spinner) activity.findViewById(R.id.Volume)).getSelectedItemPosition());

        controller.pause();
        // After that sync the row is no longer newer than lastSync, so the locally stored volume 1
        // page 1 is what shows after the resume.
        pref.edit().putInt("currentVolume", 1).putInt("currentPage", 1).commit();
        controller.resume();
        waitFor(() -> showsPage(1, 1));

        // another user, without a row yet, gets a row of their own
        ParseUser.logOut();
        ParseUser other = signUp();
        // The new user's pause writes a row for that user alone, and the first user's query still
        // finds one row.
        controller.pause().resume();
        assertEquals(1, query.count());
        assertEquals(1, ParseQuery.getQuery("Ahadith").whereEqualTo("user", other).count());
    }

    @Test
    public void adRules() throws Exception {
        start();
        assertEquals(1, banners());
        close();
        assertFalse(pref.contains("InterstitialLastRun"));

        // With runCount preset to 3 this launch shows an interstitial and records its time, within
        // the last minute.
        pref.edit().putInt("runCount", 3).commit();
        start();
        close();
        long shown = pref.getLong("InterstitialLastRun", 0);
        assertTrue(shown > System.currentTimeMillis() - 60000);
        start();
        close();
        // A second launch right away leaves the recorded time unchanged.
        assertEquals(shown, pref.getLong("InterstitialLastRun", 0));

        // Moving the stored time back 24 hours; the staff user and the ad-free package runs still
        // leave it as it is and show no banner.
        shown -= 24 * 60 * 60 * 1000;
        pref.edit().putLong("InterstitialLastRun", shown).commit();
        start();
        signUp().put("staff", true);
        ParseUser.getCurrentUser().save();
        controller.pause().resume();
        assertEquals(0, banners());
        close();
        assertEquals(shown, pref.getLong("InterstitialLastRun", 0));
        ParseUser.logOut();

        start();
        // Installing a package named after the app plus ".adfree" is what makes the app ad-free.
        PackageInfo adFree = new PackageInfo();
        adFree.packageName = "info.meltanix.ahadith.adfree";
        adFree.applicationInfo = new ApplicationInfo();
        adFree.applicationInfo.packageName = adFree.packageName;
        shadowOf(activity.getPackageManager()).installPackage(adFree);
        controller.pause().resume();
        assertEquals(0, banners());
        close();
        assertEquals(shown, pref.getLong("InterstitialLastRun", 0));
    }
}
