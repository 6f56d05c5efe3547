package info.meltanix.core.toolkit;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

import info.meltanix.core.essentials.SystemEssentialsAndroid;

/**
 * Arabic text helpers.
 */
public final class ArabicUtilities {

    /**
     * LENGTH_FIXED_SPACES_NEAR keeps the output as long as the input, filling freed places with
     * spaces next to them; the input is in logical order.
     */
    private static final ArabicShaping SHAPING = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
            | ArabicShaping.LENGTH_FIXED_SPACES_NEAR | ArabicShaping.TEXT_DIRECTION_LOGICAL);

    private ArabicUtilities() {
    }

    /**
     * Turns the letters into their contextual presentation forms for a system that can't join
     * them; elsewhere the text comes back unchanged.
     */
    public static String reshapeSentence(String sentence) {
        // Null passes through, and nothing is shaped where the platform joins letters itself.
        if (sentence == null || SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED) return sentence;
        try {
            return SHAPING.shape(sentence);
        } catch (ArabicShapingException e) {
            // If shaping fails, the text is shown unshaped rather than not at all.
            return sentence;
        }
    }
}
