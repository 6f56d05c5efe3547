/*
 * Checks the utility rules that the app-level tests do not reach: where indicesOf finds a phrase
 * under each modifier, how the word-based SearchEngine checks treat neighbouring tokens, what
 * fetchLine returns past the end of an asset or for a missing one, and which characters
 * removeDiacritics drops or folds for each flag.
 */
package info.meltanix.ahadith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.search.SearchEngine;
import info.meltanix.core.search.SearchModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the utility library that the app's other tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void modifiersKeepTheirWordEdges() {
        String text = "ab xaby ab abx xab";
        // In "ab xaby ab abx xab" the phrase starts at 0, 4, 8, 11 and 16; exact keeps only the
        // standalone 0 and 8, starting-with adds 11 ("abx") and ending-with adds 16 ("xab").
        assertArrayEquals(new int[] {0, 4, 8, 11, 16}, StringEssentials.indicesOf(text, "ab"));
        assertArrayEquals(new int[] {0, 8}, StringEssentials.indicesOf(text, "ab", SearchModifier.CONTAINS_PHRASE_EXACTLY));
        assertArrayEquals(new int[] {0, 8, 11}, StringEssentials.indicesOf(text, "ab", SearchModifier.CONTAINS_PHRASE_STARTING_WITH));
        assertArrayEquals(new int[] {0, 8, 16}, StringEssentials.indicesOf(text, "ab", SearchModifier.CONTAINS_PHRASE_ENDING_WITH));
        // The next search starts after the previous match, so "aaaa" gives 0 and 2 rather than 0,
        // 1 and 2.
        assertArrayEquals(new int[] {0, 2}, StringEssentials.indicesOf("aaaa", "aa"));
        assertTrue(SearchEngine.contains("xaby", "ab"));
        // "abx" starts with the phrase but is not equal to it, so only a standalone "ab" token
        // satisfies the exact check.
        assertFalse(SearchEngine.contains_PhraseExactly("xaby / abx", "ab"));
        assertTrue(SearchEngine.contains_PhraseExactly("xaby / ab", "ab"));
        assertTrue(SearchEngine.contains_PhraseStartingWith("xaby / abx", "ab"));
        assertFalse(SearchEngine.contains_PhraseStartingWith("xaby / xab", "ab"));
        assertTrue(SearchEngine.contains_PhraseEndingWith("xaby / xab", "ab"));
        assertFalse(SearchEngine.contains_PhraseEndingWith("xaby / abx", "ab"));
    }

    @Test
    public void fetchLineGivesNullPastTheEndOrForAMissingFile() {
        assertTrue(IOEssentialsAndroid.fetchLine("_1.txt", 8, RuntimeEnvironment.getApplication()).startsWith("\u0627\u0644\u062d"));
        assertNull(IOEssentialsAndroid.fetchLine("_1.txt", 9, RuntimeEnvironment.getApplication()));
        assertNull(IOEssentialsAndroid.fetchLine("_10.txt", 1, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void removeDiacriticsFoldsOnlyWhatItIsAskedTo() {
        // The input mixes hamza alifs, harakat and a tatweel; the three calls show that harakat
        // always go, while alif folding and tatweel removal happen only when their flag is set.
        String s = "\u0623\u064e\u0628\u0640\u0648 \u0625\u0650\u0622\u0644\u0651\u0670";
        assertEquals("\u0623\u0628\u0640\u0648 \u0625\u0622\u0644", StringEssentials.removeDiacritics(s, false, false));
        assertEquals("\u0627\u0628\u0640\u0648 \u0627\u0627\u0644", StringEssentials.removeDiacritics(s, true, false));
        assertEquals("\u0623\u0628\u0648 \u0625\u0622\u0644", StringEssentials.removeDiacritics(s, false, true));
    }
}
