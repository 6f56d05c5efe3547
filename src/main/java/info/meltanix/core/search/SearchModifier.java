package info.meltanix.core.search;

/**
 * Where a phrase must stand within a word.
 */
public enum SearchModifier {
    /**
     * Anywhere, even inside a word.
     */
    CONTAINS,
    /**
     * Whole words only.
     */
    CONTAINS_PHRASE_EXACTLY,
    CONTAINS_PHRASE_STARTING_WITH,
    CONTAINS_PHRASE_ENDING_WITH
}
