package info.meltanix.core.essentials;

import info.meltanix.core.search.SearchModifier;

import java.util.ArrayList;

/**
 * String helpers.
 */
public final class StringEssentials {

    private StringEssentials() {
    }

    // index of the last whitespace at or before from, -1 if none
    public static int getIndexOfPreviousBlank(int from, String s) {
        // A from past the end is clamped to the last index, so the whole string is searched; a
        // negative from finds nothing.
        for (int i = Math.min(from, s.length() - 1); i >= 0; i--) {
            if (Character.isWhitespace(s.charAt(i))) return i;
        }
        return -1;
    }

    // index of the last c at or before from, -1 if none
    public static int getIndexOfPreviousChar(int from, String s, char c) {
        // A from past the end searches the whole string, since lastIndexOf clamps it.
        return from < 0 ? -1 : s.lastIndexOf(c, from);
    }

    // keeps the characters of the block and the spaces
    public static String removeForeignChars(String s, Character.UnicodeBlock block) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Only the plain space survives besides the block; tabs and newlines are dropped. The
            // check is per UTF-16 unit, so surrogate halves are dropped unless block is a
            // surrogate block.
            if (c == ' ' || Character.UnicodeBlock.of(c) == block) sb.append(c);
        }
        return sb.toString();
    }

    // drops what is not a letter, a digit or whitespace
    public static String removeNonTextCharacters(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Combining marks such as the harakat are neither letters nor digits, so they are
            // dropped too.
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Drops the Arabic harakat (tanwin, fatha, damma, kasra, shadda, sukun, superscript alif);
     * foldAlifs turns أ إ آ into ا, removeTatweel drops ـ.
     */
    public static String removeDiacritics(String s, boolean foldAlifs, boolean removeTatweel) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // The harakat are dropped whatever the flags are.
            if ((c >= '\u064b' && c <= '\u0652') || c == '\u0670') continue;
            if (removeTatweel && c == '\u0640') continue;
            // Folding runs after the drop checks, so the folded alif is still appended.
            if (foldAlifs && (c == '\u0622' || c == '\u0623' || c == '\u0625')) c = '\u0627';
            sb.append(c);
        }
        return sb.toString();
    }

    // start offsets of each non-overlapping occurrence of phrase
    public static int[] indicesOf(String sentence, String phrase) {
        return indicesOf(sentence, phrase, SearchModifier.CONTAINS);
    }

    // the same, kept only where the modifier's word edges (whitespace or the text's ends) hold
    public static int[] indicesOf(String sentence, String phrase, SearchModifier sm) {
        ArrayList<Integer> found = new ArrayList<Integer>();
        // An empty phrase would be found at every index without moving on, so the loop would never
        // end; it gives an empty array instead.
        if (!phrase.isEmpty()) {
            // The search resumes after the match's end, so matches never overlap: "aaaa" with "aa"
            // gives 0 and 2, not 0, 1 and 2.
            for (int i = sentence.indexOf(phrase); i != -1; i = sentence.indexOf(phrase, i + phrase.length())) {
                int end = i + phrase.length();
                // Only whitespace or the text's ends count as edges; punctuation next to the
                // phrase leaves it inside a word.
                boolean start = i == 0 || Character.isWhitespace(sentence.charAt(i - 1));
                boolean stop = end == sentence.length() || Character.isWhitespace(sentence.charAt(end));
                if (sm == SearchModifier.CONTAINS
                        || (sm == SearchModifier.CONTAINS_PHRASE_EXACTLY && start && stop)
                        || (sm == SearchModifier.CONTAINS_PHRASE_STARTING_WITH && start)
                        || (sm == SearchModifier.CONTAINS_PHRASE_ENDING_WITH && stop)) found.add(i);
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) result[i] = found.get(i);
        return result;
    }
}
