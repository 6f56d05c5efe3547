package android.support.v4.app;

/**
 * Stand-in for the support library's DialogFragment (not served in a usable form): the platform's
 * own.
 */
public class DialogFragment extends android.app.DialogFragment {
}
