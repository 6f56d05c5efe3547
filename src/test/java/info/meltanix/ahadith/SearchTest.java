/*
 * Checks the search tab: the on-screen keyboard's typing, delete and clear codes, suggestion order
 * and highlighting, completing a query from a picked suggestion, search results under each
 * modifier and book filter, the too-many and no-result messages, the settings dialog that saves
 * and reruns, sharing a result, voice input, a search opened from another app's extra, and the
 * highlighting of query words in result rows. Searches are run through the keyboard and their end
 * is detected by the toast they show.
 */
package info.meltanix.ahadith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.toolkit.ArabicUtilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    /**
     * Two query words used throughout; ILM.substring(2) drops its first two characters.
     */
    private static final String TALAB = "\u0637\u0644\u0628", ILM = "\u0627\u0644\u0639\u0644\u0645";

    private void type(String s) {
        for (char c : s.toCharArray()) {
            // A space arrives as key code 32 through onRelease, while every other character is
            // sent as text.
            if (c == ' ') activity.onRelease(32);
            else activity.onText(String.valueOf(c));
        }
    }

    private ListAdapter list(int id) {
        return ((ListView) activity.findViewById(id)).getAdapter();
    }

    private ArrayList<String> suggestions() {
        ArrayList<String> words = new ArrayList<String>();
        for (int i = 0; i < list(R.id.SuggestionsList).getCount(); i++) words.add((String) list(R.id.SuggestionsList).getItem(i));
        return words;
    }

    @Test
    public void keyboardTypesDeletesAndClears() {
        start();
        MainActivity.tabs.setCurrentTab(1);
        type("\u0642\u0627\u0644 ");
        // The field shows a typed space as four spaces, while the query keeps one.
        assertEquals("\u0642\u0627\u0644    ", text(R.id.SearchField));
        // Each -5 deletes one character, so the trailing space and the last letter go and two
        // letters remain.
        activity.onRelease(-5);
        activity.onRelease(-5);
        assertEquals("\u0642\u0627", text(R.id.SearchField));
        type(" ab ");
        // The Latin letters are not kept, and only one trailing space is added to the query.
        assertEquals("\u0642\u0627 ", MainActivity.getInputString());
        // -55 clears the whole query.
        activity.onRelease(-55);
        assertEquals("", text(R.id.SearchField));
    }

    @Test
    public void suggestsWordsStartingWithTypedLettersFirst() {
        start();
        MainActivity.tabs.setCurrentTab(1);
        type("\u0639\u0644");
        waitFor(() -> list(R.id.SuggestionsList).getCount() > 0);
        ArrayList<String> words = suggestions();
        assertTrue(words.contains(ILM));
        // Words that start with the typed letters come first, and the list ends with words that
        // only contain them.
        assertTrue(words.get(0).startsWith("\u0639\u0644"));
        assertTrue(words.get(words.size() - 1).contains("\u0639\u0644"));
        assertTrue(!words.get(words.size() - 1).startsWith("\u0639\u0644"));
        ListView view = activity.findViewById(R.id.SuggestionsList);
        Spanned first = (Spanned) ((TextView) view.getAdapter().getView(0, null, view)).getText();
        // The typed part, the first two characters of the first suggestion, carries one colour
        // span.
        assertEquals(1, first.getSpans(0, 2, ForegroundColorSpan.class).length);
        WordAdapter blank = new WordAdapter(activity, R.layout.suggestions, new ArrayList<String>(Arrays.asList(ILM, null)));
        // Getting item 1's view from the recycled view of item 0 checks that a null word shows as
        // empty text instead of keeping the old word.
        assertEquals("", ((TextView) blank.getView(1, blank.getView(0, null, view), view)).getText().toString());
    }

    private void pick(String suggestion) {
        ListView suggestions = activity.findViewById(R.id.SuggestionsList);
        // The click position is the suggestion's index in the current list.
        suggestions.performItemClick(null, suggestions(). indexOf(suggestion), 0);
    }

    private void search(String query) {
        MainActivity.tabs.setCurrentTab(1);
        type(query);
        // A finished search always shows a toast, so waiting for one waits for the search.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void pickedSuggestionCompletesQueryAndSearches() {
        start();
        MainActivity.tabs.setCurrentTab(1);
        type("\u0627\u0644\u0627\u064a");
        waitFor(() -> suggestions().contains("\u0627\u0644\u0627\u064a\u0645\u0627\u0646 / \u0627\u0644\u0625\u064a\u0645\u0627\u0646"));
        pick("\u0627\u0644\u0627\u064a\u0645\u0627\u0646 / \u0627\u0644\u0625\u064a\u0645\u0627\u0646");
        // Picking a suggestion of the form "A / B" puts A and B joined by the OR token into the
        // query, followed by a space.
        assertEquals("\u0627\u0644\u0627\u064a\u0645\u0627\u0646" + LanguageEssentials.Logic.OR + "\u0627\u0644\u0625\u064a\u0645\u0627\u0646 ", MainActivity.getInputString());
        activity.onRelease(-55);
        type(TALAB.substring(0, 2));
        waitFor(() -> suggestions().contains(TALAB));
        pick(TALAB);
        assertEquals(TALAB + " ", MainActivity.getInputString());
        // The first of the four results is volume 1 page 2, labelled with its source name and page
        // number.
        waitFor(() -> list(R.id.ResultList).getCount() == 4);
        ListView results = activity.findViewById(R.id.ResultList);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals(page(1, 2), ((TextView) row.findViewById(R.id.TextInfo)).getText().toString());
        assertEquals("Tirmidhi | 2", ((TextView) row.findViewById(R.id.SourceInfo)).getText().toString());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A total of 4 ahadith found.", ShadowToast.getTextOfLatestToast());
    }

    private String hits(String query, SearchModifier sm, boolean book1) {
        StringBuilder sb = new StringBuilder();
        // Searches with the given modifier and book 1 flag and eight other flags set; more than 50
        // results are reported as "many" rather than listed.
        ArrayList<SearchResult> results = SearchEngine.getMatches(activity, query, sm, book1, true, true, true, true, true, true, true, true);
        if (results.size() > 50) return "many";
        for (SearchResult r : results) sb.append(r.bookNo).append('|').append(r.lineNo).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void searchRules() {
        start();
        // Words separated by a space narrow the hits: these three also appear among the hits for
        // the shorter ILM fragment below.
        assertEquals("1|2 6|8 9|1", hits(TALAB + " " + ILM, SearchModifier.CONTAINS, true));
        // Joining two spellings with the OR token returns the hits of either one.
        assertEquals("1|8 2|6 3|3 7|4 8|4 9|6", hits("\u0627\u0644\u0627\u064a\u0645\u0627\u0646" + LanguageEssentials.Logic.OR + "\u0627\u0644\u0625\u064a\u0645\u0627\u0646", SearchModifier.CONTAINS, true));
        String ilm = ILM.substring(2);
        assertEquals("1|2 1|3 2|2 4|4 5|2 6|2 6|3 6|8 7|2 7|3 7|5 9|1 9|8", hits(ilm, SearchModifier.CONTAINS, true));
        // Exact gives the fewest hits; the starting-with and ending-with hits all lie within the
        // contains hits.
        assertEquals("4|4", hits(ilm, SearchModifier.CONTAINS_PHRASE_EXACTLY, true));
        assertEquals("1|3 4|4 6|2", hits(ilm, SearchModifier.CONTAINS_PHRASE_STARTING_WITH, true));
        assertEquals("1|2 2|2 4|4 5|2 6|8 7|2 7|3 7|5 9|1 9|8", hits(ilm, SearchModifier.CONTAINS_PHRASE_ENDING_WITH, true));
        // With the book 1 flag off, the only change is that the volume 1 hit is gone.
        assertEquals("2|2 4|4 5|2 6|8 7|2 7|3 7|5 9|1 9|8", hits(ilm, SearchModifier.CONTAINS_PHRASE_ENDING_WITH, false));
        assertEquals("many", hits("\u0642\u0627\u0644", SearchModifier.CONTAINS, true));
        SearchEngine.sigTerm = true;
        // With sigTerm set, getMatches returns null instead of a list.
        assertNull(SearchEngine.getMatches(activity, TALAB + LanguageEssentials.Logic.OR + ILM, SearchModifier.CONTAINS, true, true, true, true, true, true, true, true, true));
    }

    @Test
    public void searchReportsTooManyAndNoResults() {
        start();
        search("\u0642\u0627\u0644 ");
        // A query with too many hits shows the TooManyResults message and leaves the result list
        // empty.
        assertEquals(activity.getString(R.string.TooManyResults), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(R.id.ResultList).getCount());
        activity.onRelease(-55);
        ShadowToast.reset();
        search("\u0642\u0635\u0628 ");
        assertEquals("No results found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsDialogSavesAndReruns() {
        start();
        // With searchMethod stored as 1, the query that gave four results earlier gives three.
        MainActivity.editor.putInt("searchMethod", 1).commit();
        search(TALAB + " ");
        assertEquals(3, list(R.id.ResultList).getCount());
        activity.findViewById(R.id.SettingsButton).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Settings");
        Spinner method = dialog.getDialog().findViewById(R.id.Spinner_SearchMethod);
        assertEquals(1, method.getSelectedItemPosition());
        ((CheckBox) dialog.getDialog().findViewById(R.id.CB_B1)).setChecked(false);
        ShadowToast.reset();
        // Dismissing the dialog stores the cleared b1 flag and reruns the search, which then finds
        // two results.
        dialog.dismiss();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(!MainActivity.pref.getBoolean("b1", true));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(2, list(R.id.ResultList).getCount());
    }

    @Test
    public void longPressSharesResult() {
        start();
        search(TALAB + " ");
        ListView results = activity.findViewById(R.id.ResultList);
        results.getOnItemLongClickListener().onItemLongClick(results, null, 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(IOEssentialsAndroid.fetchLine("_6.txt", 2, activity) + " Abu Dawud 2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void suggestionModesGiveTheirOwnLists() {
        start();
        String ilm = ILM.substring(2);
        // Exact suggests only the word itself; starting-with adds the word followed by an alif;
        // ending-with lists the word and ILM first and leaves out the alif-suffixed word; contains
        // covers all of them.
        assertEquals(Arrays.asList(ilm), SearchEngine.getSuggestions(activity, ilm, SearchModifier.CONTAINS_PHRASE_EXACTLY));
        assertEquals(Arrays.asList(ilm, ilm + "\u0627"), SearchEngine.getSuggestions(activity, ilm, SearchModifier.CONTAINS_PHRASE_STARTING_WITH));
        ArrayList<String> ending = SearchEngine.getSuggestions(activity, ilm, SearchModifier.CONTAINS_PHRASE_ENDING_WITH);
        ArrayList<String> contains = SearchEngine.getSuggestions(activity, ilm, SearchModifier.CONTAINS);
        assertEquals(Arrays.asList(ilm, ILM), ending.subList(0, 2));
        assertTrue(!ending.contains(ilm + "\u0627") && contains.containsAll(ending) && contains.contains(ilm + "\u0627"));
    }

    @Test
    public void microphoneAddsFirstRecognizedWordWithSuggestions() {
        start();
        MainActivity.tabs.setCurrentTab(1);
        activity.onRelease(-111);
        // Without an app that handles speech recognition, the microphone key -111 only shows a
        // message.
        assertEquals(activity.getString(R.string.NA_SPEECH_RECOGNITION), ShadowToast.getTextOfLatestToast());
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "speech.recognizer.Recognize";
        // Registering a resolver for the recognition intent makes the same key start recognition.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        type(TALAB + " ");
        activity.onRelease(-111);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(TALAB + " " + ILM, "\u0642\u0635\u0628", ILM)));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
        // After the recognition result comes back, the query equals the text of its first entry.
        assertEquals(TALAB + " " + ILM, MainActivity.getInputString());
    }

    @Test
    public void inputStringExtraOpensSearchWithCleanedText() {
        // The extra opens the search tab; Latin letters, harakat and the "!" are removed, and each
        // Arabic word that remains is followed by a space.
        start(new Intent(Intent.ACTION_MAIN).putExtra("inputString", "abc \u0627\u0644\u0639\u0650\u0644\u0652\u0645\u064f \u0646\u0648\u0631\u064c!"));
        assertEquals(1, MainActivity.tabs.getCurrentTab());
        assertEquals(ILM + " \u0646\u0648\u0631 ", MainActivity.getInputString());
    }

    @Test
    public void resultTextHighlightsQueryWords() {
        start();
        // Both the fixed query and the shaping flag are static, so the finally block restores the
        // flag for the tests that follow.
        MainActivity.inputString = ILM;
        try {
            for (boolean supported : new boolean[] {true, false}) {
                SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED = supported;
                ResultListAdapter adapter = new ResultListAdapter(activity, R.layout.result_list,
                        new ArrayList<SearchResult>(Arrays.asList(new SearchResult(5, 2))));
                Spanned shown = (Spanned) ((TextView) adapter.getView(0, null, null).findViewById(R.id.TextInfo)).getText();
                // When the platform cannot shape Arabic, the row shows reshaped text, so the word
                // is located in its reshaped form.
                int word = shown.toString().indexOf(ArabicUtilities.reshapeSentence(ILM));
                assertTrue(word > 0);
                boolean marked = false;
                for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class))
                    marked |= shown.getSpanStart(span) == word;
                assertTrue(marked);
            }
        } finally {
            SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED = true;
        }
    }
}
