package info.meltanix.core.essentials;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

/**
 * Android UI helpers.
 */
public final class UIEssentialsAndroid {

    private UIEssentialsAndroid() {
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 50 dp on a screen with density 2.0 is 100 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // the context dialogs are built on
    public static Context getDialogContext(Activity activity) {
        return activity;
    }

    // the selected part of the text, "" when nothing is selected
    public static String getSelectedText(TextView view) {
        // The two selection ends may come in either order, and both are -1 without a selection;
        // clamping to 0 and the end > start check then give "".
        int start = Math.max(0, Math.min(view.getSelectionStart(), view.getSelectionEnd()));
        int end = Math.max(view.getSelectionStart(), view.getSelectionEnd());
        return end > start ? view.getText().subSequence(start, end).toString() : "";
    }
}
