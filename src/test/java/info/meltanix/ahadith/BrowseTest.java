/*
 * Checks browsing on the main tab: the first launch on volume 1 page 1, moving between pages by
 * swipes and by a typed number, switching volumes, restoring volume, page and tab after the
 * process is rebuilt, and clearing the search when going back to the first tab. It also checks the
 * title bar's store links, the rating prompt and the actions offered after text is copied from a
 * page.
 */
package info.meltanix.ahadith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BrowseTest extends AppTest {

    @Test
    public void startsOnVolumeOnePageOne() {
        start();
        assertEquals("1", text(R.id.Line));
        assertEquals(page(1, 1), text(R.id.Text).trim());
        assertEquals(0, MainActivity.tabs.getCurrentTab());
    }

    @Test
    public void swipesPageForwardAndBack() {
        start();
        // A left-to-right swipe on the first page keeps page 1, since there is no page before it.
        swipe(10, 300);
        waitFor(() -> showsPage(1, 1));
        assertEquals("1", text(R.id.Line));
        // A right-to-left swipe moves forward one page.
        swipe(300, 10);
        waitFor(() -> text(R.id.Line).equals("2"));
        assertEquals(page(1, 2), text(R.id.Text).trim());
        swipe(10, 300);
        waitFor(() -> text(R.id.Line).equals("1"));
    }

    @Test
    public void jumpsToTypedPage() {
        start();
        EditText line = activity.findViewById(R.id.Line);
        line.setText("5");
        line.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> showsPage(1, 5));
        assertEquals("5", text(R.id.Line));
        // Confirming an empty number leaves the page that was shown before.
        line.setText("");
        line.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> showsPage(1, 5));
    }

    @Test
    public void changesVolume() {
        start();
        swipe(300, 10);
        waitFor(() -> text(R.id.Line).equals("2"));
        ((Spinner) activity.findViewById(R.id.Volume)).setSelection(2);
        // Spinner position 2 is volume 3, and a new volume opens on its page 1.
        waitFor(() -> showsPage(3, 1));
        assertEquals("1", text(R.id.Line));
    }

    @Test
    public void restoresVolumePageAndTabAfterRestart() {
        start();
        ((Spinner) activity.findViewById(R.id.Volume)).setSelection(2);
        waitFor(() -> showsPage(3, 1));
        swipe(300, 10);
        waitFor(() -> text(R.id.Line).equals("2"));
        MainActivity.tabs.setCurrentTab(1);
        // Destroying the activity and resetting the static fields stands for a new process, so
        // whatever comes back must have been saved in preferences.
        controller.pause().stop().destroy();
        freshProcess();
        start();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.Volume)).getSelectedItemPosition());
        assertEquals("2", text(R.id.Line));
        assertEquals(page(3, 2), text(R.id.Text).trim());
        assertEquals(1, MainActivity.tabs.getCurrentTab());
    }

    @Test
    public void browseTabClearsSearch() {
        start();
        MainActivity.tabs.setCurrentTab(1);
        // Each onText call adds one letter, so two calls give a two-letter search field.
        activity.onText("\u0642");
        activity.onText("\u0627");
        assertEquals("\u0642\u0627", text(R.id.SearchField));
        MainActivity.tabs.setCurrentTab(0);
        assertEquals("", text(R.id.SearchField));
        assertEquals("", MainActivity.getInputString());
    }

    @Test
    public void titleBarOpensStorePages() {
        start();
        activity.findViewById(R.id.title_bar_website).performClick();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // The website link searches the store by publisher, and the title icon opens the app's own
        // store page.
        assertTrue(website.getDataString().startsWith("market://search?q=pub:"));
        activity.findViewById(R.id.title_icon).performClick();
        assertEquals("market://details?id=info.meltanix.ahadith", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void asksForRatingOnEleventhRun() {
        // With runCount already 10 this launch is the eleventh, and the rating dialog must appear.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("runCount", 10).commit();
        start();
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && activity.getString(R.string.RATEAPP).equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    private ShareActionsDialog copyFirstWord() {
        TextView text = activity.findViewById(R.id.Text);
        // Selects the first three characters of the page and copies them, which brings up the
        // share dialog as the most recent dialog.
        Selection.setSelection((Spannable) text.getText(), 0, 3);
        text.onTextContextMenuItem(android.R.id.copy);
        return (ShareActionsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void copiedPageTextOpensShareActions() {
        start();
        String word = page(1, 1).substring(0, 3);
        copyFirstWord().findViewById(R.id.shareActionButton_Share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(word, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Searching the ahadith puts the copied word into the query and switches to the search
        // tab.
        copyFirstWord().findViewById(R.id.shareActionButton_SearchAhadith).performClick();
        assertEquals(word, MainActivity.getInputString());
        assertEquals(1, MainActivity.tabs.getCurrentTab());

        // While no app answers the launch intent, the Quran search button opens the other app's
        // store page.
        copyFirstWord().findViewById(R.id.shareActionButton_SearchQuran).performClick();
        assertEquals("market://details?id=info.meltanix.ayahfilter", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("info.meltanix.ayahfilter");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "info.meltanix.ayahfilter";
        info.activityInfo.name = "info.meltanix.ayahfilter.MainActivity";
        // Registering a launcher activity for the package makes it resolvable, so the same button
        // starts it directly and passes the copied word in the inputString extra.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);
        copyFirstWord().findViewById(R.id.shareActionButton_SearchQuran).performClick();
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals("info.meltanix.ayahfilter", other.getComponent().getPackageName());
        assertEquals(word, other.getStringExtra("inputString"));
    }
}
