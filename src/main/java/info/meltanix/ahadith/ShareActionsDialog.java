/*
 * Small untitled dialog offering three actions on a piece of text: send it through the system
 * share chooser, run it as a search inside this app, or hand it to a separate Quran search app.
 * onCreate wires all three buttons to onClick, which picks the action by button id and then
 * dismisses the dialog.
 */
package info.meltanix.ahadith;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.toolkit.ArabicUtilities;

public class ShareActionsDialog extends Dialog implements android.view.View.OnClickListener {

    public Context context;
    public Dialog d;
    public Button qsearch, asearch, share;
    private final String txt;
    private Intent shareIntent;


    public ShareActionsDialog(Context context, final String txt) {
        super(context);
        this.context = context;
        this.txt = txt;
        // Created once with type text/plain; the text and subject extras are added only when the
        // share button is pressed.
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.share_actions_dialog);
        share = (Button) findViewById(R.id.shareActionButton_Share);
        asearch = (Button) findViewById(R.id.shareActionButton_SearchAhadith);
        qsearch = (Button) findViewById(R.id.shareActionButton_SearchQuran);
        share.setOnClickListener(this);
        qsearch.setOnClickListener(this);
        asearch.setOnClickListener(this);
        // Below API level 10 both search buttons are disabled, leaving only sharing.
        if (SystemEssentialsAndroid.ANDROID_API_CODE < Build.VERSION_CODES.GINGERBREAD_MR1) {
            asearch.setEnabled(false);
            qsearch.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shareActionButton_Share) {
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.SHARE)));
        } else if (v.getId() == R.id.shareActionButton_SearchAhadith) {
            // Writes straight into MainActivity's static fields, then switches to tab index 1, the
            // second tab; the shown text is reshaped for Arabic with each space widened to four,
            // while inputString keeps the raw text.
            MainActivity.inputString = txt;
            MainActivity.searchField.setText(ArabicUtilities.reshapeSentence(txt).replace(" ", "    "));
            MainActivity.tabs.setCurrentTab(1);

        } else {
            // Any button other than share or in-app search lands here. If the named package is
            // installed it is started with the text as the inputString extra; otherwise a market:
            // URI opens its store listing.
            final Intent i = context.getPackageManager().getLaunchIntentForPackage("info.meltanix.ayahfilter");
            try {
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("inputString", txt);
                    context.startActivity(i);
                    dismiss();
                } else {
                    final Intent i1 = new Intent(Intent.ACTION_VIEW);
                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i1.setData(Uri.parse("market://details?id=info.meltanix.ayahfilter"));
                    context.startActivity(i1);
                    dismiss();
                }
            } catch (Exception ignored) {
            }
        }
        dismiss();
    }
}
