/*
 * Identifies one search hit by book and line number and loads its text lazily from that book's
 * asset. Equality, hashing and ordering depend only on book and line, which lets SearchEngine
 * merge hits in a HashSet, filter them with contains, and sort them by book then line.
 */
package info.meltanix.ahadith;

import android.content.Context;

import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.toolkit.ArabicUtilities;

public class SearchResult implements Comparable<SearchResult>{

	protected final int bookNo;
	protected final int lineNo;
	protected String text;

	public SearchResult(int bookNo, int lineNo) {
		this.bookNo = bookNo;
		this.lineNo = lineNo;
	}

	public String getText(Context context) {
		// cached after the first load
		if(text != null) return text;
		else {
			// Reads line lineNo of "_" + bookNo + ".txt", such as _3.txt for book 3, and reshapes
			// it once; text plays no part in equals.
			text = ArabicUtilities.reshapeSentence(IOEssentialsAndroid.fetchLine("_" + bookNo + ".txt", lineNo, context));
			return text;
		}
	}

	public String getPosition(Context context) {
		// bookNo counts from 1, so book 1 takes the first volume name.
		return context.getResources().getStringArray(R.array.volume)[bookNo - 1] + " | " + lineNo;
	}

	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bookNo;
		result = prime * result + lineNo;
		return result;
	}

	@Override
    public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		SearchResult other = (SearchResult) obj;
		if(bookNo != other.bookNo) return false;
		else if (lineNo != other.lineNo) return false;
		return true;
	}

	public int compareTo(SearchResult another) {
		int result = -1;
		if (bookNo < another.bookNo) result = -1;
		else if(bookNo > another.bookNo) result = 1;
		else {
			if(lineNo < another.lineNo) result = -1;
			else result = 1;
		}
		return result;
	}
}
