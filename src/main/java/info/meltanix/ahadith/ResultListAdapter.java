/*
 * Turns a list of SearchResult items into list rows, each showing the result's text with every
 * search term colored and its source position below it. getView builds the highlighted text lazily
 * and caches it per position in itemTexts. When SystemEssentialsAndroid reports Arabic support,
 * matches are found in the raw text by StringEssentials.indicesOf. Otherwise the text is reshaped
 * with ArabicUtilities and the local indicesOf searches for the reshaped forms of each term. Every
 * highlighting loop checks SearchEngine.sigTerm so that a terminated search stops the work early.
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

import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.toolkit.ArabicUtilities;

import java.util.ArrayList;

public class ResultListAdapter extends ArrayAdapter<SearchResult> {

	/**
	 * Holds the two TextViews of a row so that a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView text;
		TextView position;
	}

	/**
	 * Indexed by adapter position, with null meaning the highlighted text for that row is not
	 * built yet.
	 */
	private final SpannableString[] itemTexts;

	public ResultListAdapter(Context context, int textViewResourceId, ArrayList<SearchResult> objects) {
		super(context, textViewResourceId, objects);

		itemTexts = new SpannableString[objects.size()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a freshly inflated row gets its holder and bold Arabic typeface; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.result_list, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.text = (TextView) convertView.findViewById(R.id.TextInfo);
			holder.text.setTypeface(MainActivity.typeface_AR, Typeface.BOLD);
			holder.position = (TextView) convertView.findViewById(R.id.SourceInfo);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Highlighted text is built once per item and cached
		if (this.itemTexts[position] == null)
			if (!SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED)
				this.setItemText(position);
			else
				this.setItemTextArabicSupported(position);
		// The cached text is reused whenever the row scrolls back into view, so the highlighting
		// is not computed again.
		holder.text.setText(this.itemTexts[position]);
		holder.position.setText(getItem(position).getPosition(getContext()));
		return convertView;
	}

	private void setItemText(final int position) {
		final String str = this.getItem(position).getText(this.getContext());

		// Spaces are widened to four before the search runs, so the match offsets point into the
		// same string that gets displayed.
		this.itemTexts[position] = new SpannableString(ArabicUtilities.reshapeSentence(str).replace(" ", "    "));

		// The regex splits on a single space or on the escaped OR symbol. Adjacent separators
		// produce empty terms, which indicesOf drops through its length check.
		final String[] stops = MainActivity.getInputString().trim().split(" |\\" + LanguageEssentials.Logic.OR);

		int[] indices;

		for (int i = 0; i < stops.length; i++) {
			// Breaking here still leaves the partly highlighted text in the cache for this
			// position.
			if (SearchEngine.sigTerm)
				break;
			// The span end adds the length of the reshaped term, because the offsets were found in
			// reshaped text.
			indices = this.indicesOf(this.itemTexts[position].toString(), stops[i]);
			for (int j = 0; j < indices.length; j++)
				this.itemTexts[position].setSpan(new ForegroundColorSpan(Color.rgb(255, 20, 147)), indices[j], indices[j] + ArabicUtilities.reshapeSentence(stops[i]).length(), 0);
		}
	}

	private void setItemTextArabicSupported(final int position) {
		final String str = this.getItem(position).getText(this.getContext());

		this.itemTexts[position] = new SpannableString(str.replace(" ", "    "));

		final String[] stops = MainActivity.getInputString().trim().split(" |\\" + LanguageEssentials.Logic.OR);

		int[] indices;

		for (int i = 0; i < stops.length; i++) {
			if (SearchEngine.sigTerm)
				break;
			// In this path the text is not reshaped, so each span covers the raw length of the
			// term.
			indices = StringEssentials.indicesOf(this.itemTexts[position].toString(), stops[i], MainActivity.getSearchMethod());
			for (int j = 0; j < indices.length; j++)
				this.itemTexts[position].setSpan(new ForegroundColorSpan(Color.rgb(255, 20, 147)), indices[j], indices[j] + stops[i].length(), 0);
		}
	}

	/**
	 * Returns the start offsets of the reshaped term in a reshaped sentence, filtered by the
	 * current search modifier. Terms shorter than two characters give no matches.
	 */
	public int[] indicesOf(final String sentence, final String phraseX) {
		if (phraseX.length() < 2)
			return new int[0];

		// Let's get the search modifier.
		final SearchModifier sm = MainActivity.getSearchMethod();
		String phrase = ArabicUtilities.reshapeSentence(phraseX);

		int temp, i = 0;
		final ArrayList<Integer> occurences = new ArrayList<Integer>();

		// Each pass resumes after the previous match, so overlapping matches are not counted. For
		// example, with sentence "ab abc", phrase "ab" and an exact-phrase search, offset 0 is
		// kept because a space follows it. Offset 3 is dropped because 'c' follows it, and the
		// next search from 5 finds nothing.
		while (i < sentence.length()) {
			if (SearchEngine.sigTerm)
				return new int[0];
			if ((temp = sentence.indexOf(phrase, i)) == -1)
				break;

			if (sm.equals(SearchModifier.CONTAINS))
				occurences.add(temp);
			else if (sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {
				// An exact phrase needs whitespace or the end of the string after the match, and
				// whitespace or the start of the string before it.
				if ((phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp))) && (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1))))
					occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {
				if (phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp)))
					occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH))
				if (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1)))
					occurences.add(temp);

			i = temp + phrase.length();
		}

		i = 0;

		// The second pass reshapes the term with a letter in front of it and then removes that
		// first character. This finds the term in the form it takes after a joined letter.
		phrase = new String(ArabicUtilities.reshapeSentence("ل" + phraseX).substring(1));
		while (i < sentence.length()) {
			if (SearchEngine.sigTerm)
				return new int[0];
			if ((temp = sentence.indexOf(phrase, i)) == -1) {
				break;
			} else if (sm.equals(SearchModifier.CONTAINS))
				occurences.add(temp);
			else if (sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {
				// In the phrase modes, later passes skip offsets that an earlier pass already
				// recorded.
				if ((phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp))) && (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1))))
					if (!occurences.contains(temp))
						occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {
				if (phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp)))
					if (!occurences.contains(temp))
						occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH))
				if (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1)))
					if (!occurences.contains(temp))
						occurences.add(temp);

			i = temp + phrase.length();
		}

		i = 0;

		// The third pass appends a letter, reshapes the result and removes the last two
		// characters, so it targets the form the term takes before a following letter.
		phrase = ArabicUtilities.reshapeSentence(phraseX + "ل");
		phrase = new String(phrase.substring(0, phrase.length() - 2));
		while (i < sentence.length()) {
			if (SearchEngine.sigTerm)
				return new int[0];
			if ((temp = sentence.indexOf(phrase, i)) == -1) {
				break;
			} else if (sm.equals(SearchModifier.CONTAINS))
				occurences.add(temp);
			else if (sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {
				if ((phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp))) && (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1))))
					if (!occurences.contains(temp))
						occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {
				if (phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp)))
					if (!occurences.contains(temp))
						occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH))
				if (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1)))
					if (!occurences.contains(temp))
						occurences.add(temp);

			i = temp + phrase.length();
		}

		i = 0;

		// The fourth pass wraps the term on both sides and trims one character from the front and
		// two from the end.
		phrase = ArabicUtilities.reshapeSentence("ل" + phraseX + "ل");
		phrase = new String(phrase.substring(1, phrase.length() - 2));
		while (i < sentence.length()) {
			if ((temp = sentence.indexOf(phrase, i)) == -1) {
				break;
			} else if (sm.equals(SearchModifier.CONTAINS))
				occurences.add(temp);
			else if (sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {
				if ((phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp))) && (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1))))
					if (!occurences.contains(temp))
						occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {
				if (phrase.length() + temp == sentence.length() || Character.isWhitespace(sentence.charAt(phrase.length() + temp)))
					if (!occurences.contains(temp))
						occurences.add(temp);
			} else if (sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH))
				if (temp == 0 || Character.isWhitespace(sentence.charAt(temp - 1)))
					if (!occurences.contains(temp))
						occurences.add(temp);

			i = temp + phrase.length();
		}

		if (SearchEngine.sigTerm)
			return new int[0];

		// Offsets are copied in the order they were found, pass by pass, so the array is not
		// sorted.
		if (occurences.size() > 0) {
			final int[] trueIncidents = new int[occurences.size()];

			for (int j = 0; j < trueIncidents.length; j++)

				if (SearchEngine.sigTerm)
					return new int[0];
				else
					trueIncidents[j] = occurences.get(j);

			return trueIncidents;
		}

		return new int[0];
	}
}
