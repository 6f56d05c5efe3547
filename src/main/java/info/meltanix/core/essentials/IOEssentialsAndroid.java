package info.meltanix.core.essentials;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reading of asset files.
 */
public final class IOEssentialsAndroid {

    private IOEssentialsAndroid() {
    }

    /**
     * Line number line (1-based) of the asset file, read as UTF-8; null when the file or the line
     * is missing.
     */
    public static String fetchLine(String asset, int line, Context context) {
        if (line < 1) return null;
        // try-with-resources closes the asset stream on every return, including the null ones.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            String s = null;
            // Reads until the line'th line or the end of the file; at the end s is null, so a line
            // past the end gives null.
            for (int i = 0; i < line && (s = br.readLine()) != null; i++) ;
            return s;
        } catch (IOException e) {
            return null;
        }
    }
}
