/*
 * Checks whether a phrase occurs in a text either anywhere, or as a whole word, a word's start or
 * a word's end, where words are the text's whitespace-separated tokens.
 */
package info.meltanix.core.search;

/**
 * Text matching by the search modifiers; words are split on whitespace.
 */
public final class SearchEngine {

    private SearchEngine() {
    }

    public static boolean contains(String text, String phrase) {
        return text.contains(phrase);
    }

    public static boolean contains_PhraseExactly(String text, String phrase) {
        // Splitting "xaby / ab" gives the tokens "xaby", "/" and "ab", so only the last one equals
        // "ab"; text that begins with whitespace yields an empty first token.
        for (String word : text.split("\\s+")) {
            if (word.equals(phrase)) return true;
        }
        return false;
    }

    public static boolean contains_PhraseStartingWith(String text, String phrase) {
        for (String word : text.split("\\s+")) {
            if (word.startsWith(phrase)) return true;
        }
        return false;
    }

    public static boolean contains_PhraseEndingWith(String text, String phrase) {
        for (String word : text.split("\\s+")) {
            if (word.endsWith(phrase)) return true;
        }
        return false;
    }
}
