/*
 * TextView that lets the reader copy and share its text. init picks one of two paths by API level:
 * before Honeycomb the text scrolls and a long press copies the whole text, with the current
 * volume name and page number appended, then opens ShareActionsDialog; from Honeycomb on the text
 * is selectable and copy, cut or select-all from the context menu opens the same dialog with the
 * selected text. isSupported reports which path was chosen.
 */
package info.meltanix.ahadith;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.essentials.UIEssentialsAndroid;

public class ShareTextAhadith extends TextView {

    private final Context context;
    private boolean supported;

    public ShareTextAhadith(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ShareTextAhadith(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ShareTextAhadith(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public boolean isSupported() {
        return supported;
    }

    @SuppressLint("NewApi")
    private void init() {
        setBackgroundResource(android.R.color.transparent);
        supported = true;
        if (SystemEssentialsAndroid.ANDROID_API_CODE < Build.VERSION_CODES.HONEYCOMB) {
            supported = false;
            setMovementMethod(new ScrollingMovementMethod());
            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // currentVolume is treated as one-based: volume 1 reads element 0 of the
                    // volume array.
                    final String t = getText() + " " + getResources().getStringArray(R.array.volume)[MainActivity.currentVolume - 1] + " " + MainActivity.currentPage;
                    clipboard.setText(t);
                    Toast.makeText(context, getResources().getString(R.string.COPIED_TO_CLIPBOARD), Toast.LENGTH_SHORT).show();
                    share(t);
                    return true;
                }
            });
        } else {
            setTextIsSelectable(true);
        }
    }

    private void share(final String txt) {
        // For a run of four spaces, the first replace turns three into one, leaving two, and the
        // second pass leaves a single space. Text that is empty after trimming opens no dialog.
        final String s = txt.replace("   ", " ").replace("  ", " ").trim();
        if (!s.equals("")) {
            final ShareActionsDialog ad = new ShareActionsDialog(getContext(), s);
            ad.show();
        }
    }

    @Override
    public boolean showContextMenu() {
        return super.showContextMenu();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        // Selection is captured before super handles the item, because copy or cut can end the
        // selection; select-all is read afterwards instead, so it covers the whole text.
        final String s = UIEssentialsAndroid.getSelectedText(ShareTextAhadith.this);
        consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.selectAll:
                share(UIEssentialsAndroid.getSelectedText(ShareTextAhadith.this));
                break;
            case android.R.id.cut:
            case android.R.id.copy:
                Toast.makeText(context, getResources().getString(R.string.COPIED_TO_CLIPBOARD), Toast.LENGTH_SHORT).show();
                share(s);
                break;
            default:
                break;
        }
        // Returns super's result, so sharing never changes whether the menu item counts as
        // handled.
        return consumed;
    }
}
