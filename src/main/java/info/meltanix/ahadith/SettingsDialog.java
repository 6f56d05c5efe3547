/*
 * Settings dialog fragment with two spinners and nine check boxes, preloaded in onCreateDialog
 * from MainActivity.pref under keys matching each widget. The host activity must implement
 * SettingsListener; onAttach stores it and onDestroy reads every widget back into it, so choices
 * reach the activity only when the fragment is finally destroyed. Being retained, the fragment
 * survives configuration changes, and onDestroyView keeps that teardown from dismissing it.
 */
package info.meltanix.ahadith;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

public class SettingsDialog extends DialogFragment {

    /**
     * Arguments arrive in the order the widgets are read in onDestroy: both spinner positions
     * first, then b1 to b9.
     */
    public interface SettingsListener {

        public void onSettingsChanged(int searchMethod,
                                      int suggestionMethod,
                                      boolean b1,
                                      boolean b2,
                                      boolean b3,
                                      boolean b4,
                                      boolean b5,
                                      boolean b6,
                                      boolean b7,
                                      boolean b8,
                                      boolean b9);
    }

    /**
     * Static, so it holds the activity that attached last; onAttach replaces it after the activity
     * is recreated.
     */
    protected static SettingsListener listener;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not destroyed on rotation, so onDestroy, and with it the settings
        // report, runs only on real removal.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SettingsListener) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Spinner values are zero-based selected positions, so the first entry reports 0.
        listener.onSettingsChanged(
                ((Spinner) view.findViewById(R.id.Spinner_SearchMethod)).getSelectedItemPosition(),
                ((Spinner) view.findViewById(R.id.Spinner_SuggestionMethod)).getSelectedItemPosition(),
                ((CheckBox) view.findViewById(R.id.CB_B1)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B2)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B3)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B4)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B5)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B6)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B7)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B8)).isChecked(),
                ((CheckBox) view.findViewById(R.id.CB_B9)).isChecked()
        );
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            // Without this, the old dialog's teardown during a configuration change would dismiss
            // the retained fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Kept in view so onDestroy can read the final widget values after the dialog closes.
        view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);
        ((Spinner) view.findViewById(R.id.Spinner_SearchMethod)).setSelection(MainActivity.pref.getInt("searchMethod", 0));
        ((Spinner) view.findViewById(R.id.Spinner_SuggestionMethod)).setSelection(MainActivity.pref.getInt("suggestionMethod", 0));
        ((CheckBox) view.findViewById(R.id.CB_B1)).setChecked(MainActivity.pref.getBoolean("b1", true));
        ((CheckBox) view.findViewById(R.id.CB_B2)).setChecked(MainActivity.pref.getBoolean("b2", true));
        ((CheckBox) view.findViewById(R.id.CB_B3)).setChecked(MainActivity.pref.getBoolean("b3", true));
        ((CheckBox) view.findViewById(R.id.CB_B4)).setChecked(MainActivity.pref.getBoolean("b4", true));
        ((CheckBox) view.findViewById(R.id.CB_B5)).setChecked(MainActivity.pref.getBoolean("b5", true));
        ((CheckBox) view.findViewById(R.id.CB_B6)).setChecked(MainActivity.pref.getBoolean("b6", true));
        ((CheckBox) view.findViewById(R.id.CB_B7)).setChecked(MainActivity.pref.getBoolean("b7", true));
        ((CheckBox) view.findViewById(R.id.CB_B8)).setChecked(MainActivity.pref.getBoolean("b8", true));
        ((CheckBox) view.findViewById(R.id.CB_B9)).setChecked(MainActivity.pref.getBoolean("b9", true));
        builder.setView(view);
        final AlertDialog res = builder.create();
        // Touching outside closes the dialog; there is no separate confirm step, so the current
        // values are still reported in onDestroy.
        res.setCanceledOnTouchOutside(true);
        return res;
    }
}
