/*
 * Adapter for the suggestion list that draws each word in bold Arabic type, recycling row views
 * through a ViewHolder. When the platform supports Arabic, each row's text is built once as a
 * SpannableString, with occurrences of the current word candidate colored black, and cached per
 * position; otherwise the word is reshaped on every draw. Null items show as blank rows and are
 * disabled.
 */
package info.meltanix.ahadith;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.toolkit.ArabicUtilities;

import java.util.ArrayList;

public class WordAdapter extends ArrayAdapter<String> {

    static class ViewHolder {
        public TextView ar;
    }

    private final SpannableString[] itemTexts;

    public WordAdapter(Context context, int textViewResourceId,
                       ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        // Cache sized from the list at construction; one entry per position, filled lazily by
        // setItemText.
        itemTexts = new SpannableString[objects.size()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.suggestions, null);
            holder = new ViewHolder();
            holder.ar = (TextView) convertView.findViewById(R.id.Suggestion);
            holder.ar.setTypeface(MainActivity.typeface_AR, Typeface.BOLD);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (getItem(position) != null) {
            if (SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED) {
                // Built only on first display, so spans reflect the word candidate at that moment,
                // not later changes.
                if (itemTexts[position] == null) {
                    setItemText(position);
                }
                holder.ar.setText(itemTexts[position]);
            } else {
                holder.ar.setText(ArabicUtilities.reshapeSentence(getItem(position)));
            }
        } else {
            holder.ar.setText("");
        }
        return convertView;
    }

    private void setItemText(int position) {
        String item = getItem(position);
        itemTexts[position] = new SpannableString(item);
        String phrase = MainActivity.getWordCandidate();
        // When SearchEngine.sigTerm is set the text is kept without highlights.
        if (!SearchEngine.sigTerm) {
            int[] indices = StringEssentials.indicesOf(itemTexts[position].toString(), phrase);
            for (int j = 0, n = indices.length; j < n; j++) {
                // Each index is used as a start offset: an index of 3 with a two-character phrase
                // colors characters 3 and 4.
                itemTexts[position].setSpan(new ForegroundColorSpan(Color.BLACK), indices[j], indices[j] + phrase.length(), 0);
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }
}
