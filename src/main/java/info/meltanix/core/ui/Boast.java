package info.meltanix.core.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast of which only one shows at a time: show() cancels the Boast shown before it.
 */
public final class Boast {

    /**
     * Static, so the one-at-a-time rule holds across every Boast in the process.
     */
    private static Boast current;
    private final Toast toast;

    private Boast(Toast toast) {
        this.toast = toast;
    }

    public static Boast makeText(Context context, CharSequence text, int duration) {
        return new Boast(Toast.makeText(context, text, duration));
    }

    public void show() {
        // Cancelling first makes a new message replace the old one rather than queue behind it.
        if (current != null) current.toast.cancel();
        current = this;
        toast.show();
    }
}
