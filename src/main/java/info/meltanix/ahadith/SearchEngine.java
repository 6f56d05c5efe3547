/*
 * Searches nine books through word-index assets and suggests words from a word list; the shared
 * sigTerm flag can stop either one. getMatches splits the query into words and calls
 * getMatchesForWord once per word, or once per OR part, passing the results so far, so each word
 * keeps only hits the earlier words also found. getMatchesForWord chooses the index asset from the
 * word's first two letters through getPostFilename and turns each matching entry into a
 * SearchResult of book and line. getSuggestions filters the word list with the chosen
 * SearchModifier and orders it with getSortIndex. When sigTerm is set, the running method returns
 * null.
 */
package info.meltanix.ahadith;

import android.content.Context;

import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.SystemEssentials;
import info.meltanix.core.search.SearchModifier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class SearchEngine {

	// set to interrupt a running search
	protected static volatile boolean sigTerm = false;

	/**
	 * Words are split on single spaces, and a word containing the OR token is searched part by
	 * part with the parts' hits merged. Each word narrows the previous word's results, so the
	 * first empty step ends the search with an empty list, and an interrupt with null.
	 */
	public static ArrayList<SearchResult> getMatches(Context context, String query, SearchModifier sm, boolean book1, boolean book2, boolean book3, boolean book4, boolean book5, boolean book6, boolean book7, boolean book8, boolean book9) {
		// Starts empty, which getMatchesForWord treats as no filter, so the first word keeps all
		// its hits; because an empty step returns early, it is empty only before the first word.
		ArrayList<SearchResult> result = new ArrayList<SearchResult>();
		// A double or leading space yields an empty word, and a word under two characters makes
		// the index lookup throw; the throw is logged, that word gives an empty list, and the
		// whole search ends empty.
		String[] words = query.split(" ");
		for(int i = 0; i < words.length; i++) {
			// for each word, a different (ArrayList<SearchResult>) is made
			ArrayList<SearchResult> search = new ArrayList<SearchResult>();
			// Every OR part is filtered against the same previous result; the HashSet uses
			// SearchResult's equals and hashCode on book and line to drop hits found by more than
			// one part, so the merged list has no set order.
			if(words[i].contains(LanguageEssentials.Logic.OR)) {
				// search for each sub-word and join the results
				Set<SearchResult> rawResult = new HashSet<SearchResult>();
				String[] ps = words[i].split(LanguageEssentials.Logic.OR);
				for(int z = 0; z < ps.length; z++) {
					ArrayList<SearchResult> part = getMatchesForWord(context, ps[z], sm, book1, book2, book3, book4, book5, book6, book7, book8, book9, result);
					// an interrupted part ends the search with null
					if(part == null) return null;
					rawResult.addAll(part);
				}
				search.addAll(rawResult);
			}
			else {
				search = getMatchesForWord(context, words[i], sm, book1, book2, book3, book4, book5, book6, book7, book8, book9, result);
			}
			// if one result is empty, there is no need to look at the remaining words; an
			// interrupted word (null) ends the search with null
			if(search == null || search.isEmpty()) {
				// The empty list or null is passed on unchanged, so a caller can tell no hits from
				// an interrupt.
				return search;
			}
			result = search;
		}
		// if interrupted, null is returned
		if(sigTerm) result = null;
		// a check against a relatively huge number of items
		else {
			// Only lists of at most 50 hits are sorted by book then line; larger ones keep the
			// order they were collected in, and the flag is tested again because it may have been
			// set during the sort.
			if(result.size() <= 50)	{
				Collections.sort(result);
				if(sigTerm) result = null;
			} // else it is not sorted
		}
		return result;
	}

	/**
	 * Scans one index asset for lines whose key before '=' equals findString exactly; the value
	 * holds one ':'-separated field per book, each a ';'-separated list of entries. An entry is
	 * kept only if its book flag is set, its markers fit sm, and previous is empty or already
	 * holds the same book and line.
	 */
	private static ArrayList<SearchResult> getMatchesForWord(Context context, String findString, SearchModifier sm, boolean book1, boolean book2, boolean book3, boolean book4, boolean book5, boolean book6, boolean book7, boolean book8, boolean book9, ArrayList<SearchResult> previous) {
		if(sigTerm) return null;
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		InputStream input = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		try {
			input = context.getResources().getAssets().open("Indices_" + getPostFilename(findString.charAt(0), findString.charAt(1)) + ".txt", 0);
			reader = new InputStreamReader(input);
			br = new BufferedReader(reader, 32 * 1024);
			String temp;
			// sigTerm is tested before each line, so an interrupt stops the scan within one line.
			while((temp = br.readLine()) != null && !sigTerm) {
				// word=entries of book 1:entries of book 2:..., entries separated by ';'
				String[] splt0 = temp.split("=");
				if(splt0[0].equals(findString)) {
					// Field k of this array belongs to book k + 1, which is why book 1 reads index
					// 0 and book 9 reads index 8.
					String[] splt1 = splt0[1].split(":");
					if(book1) {
						temp = splt1[0];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								// Under STARTING_WITH only entries containing '+' are kept, under
								// ENDING_WITH only those containing '-', and under EXACTLY only
								// those ending in "+-"; any other modifier keeps every entry.
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								// The number before '/' is raised by one: an entry beginning "12/"
								// gives SearchResult(1, 13).
								SearchResult sr = new SearchResult(1, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								// For later words this keeps only hits already in previous, each
								// contains call being a linear scan of that list.
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					// Testing between books lets an interrupt cut a matching line short; the
					// partial result is then replaced by null below.
					if(sigTerm) break;
					if(book2) {
						temp = splt1[1];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(2, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					if(book3) {
						temp = splt1[2];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(3, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					if(book4) {
						temp = splt1[3];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(4, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					if(book5) {
						temp = splt1[4];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(5, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					if(book6) {
						temp = splt1[5];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(6, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					if(book7) {
						temp = splt1[6];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(7, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					if(book8) {
						temp = splt1[7];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(8, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
					if(sigTerm) break;
					// String.split drops trailing empty strings, so a line with an empty ninth
					// field yields only eight fields; the length check keeps index 8 from being
					// read then.
					if(book9 && splt1.length == 9) {
						temp = splt1[8];
						if(!temp.trim().equals("")) {
							String[] splt2 = temp.split(";");
							for(int i = 0; i < splt2.length; i++) {
								if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && !splt2[i].contains("+")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && !splt2[i].contains("-")) continue;
								else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && !splt2[i].endsWith("+-")) continue;
								SearchResult sr = new SearchResult(9, Integer.parseInt(splt2[i].split("/")[0]) + 1);
								if(previous.isEmpty() || previous.contains(sr)) results.add(sr);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset or a malformed line, is logged, and the hits
			// collected so far are returned rather than null.
			SystemEssentials.Logger.log(Level.WARNING, e);
		}
		finally {
			try {
				if(reader != null) reader.close();
				if (input != null) input.close();
				if (br != null) br.close();
			} catch(Exception e1) {
				e1.getMessage();
			}
		}
		// An interrupt yields null even if the scan had finished, which getMatches passes on.
		if(sigTerm) results = null;
		return results;
	}

	/**
	 * Orders two suggestions by how close their length is to findString's, closer first, ties
	 * broken alphabetically, using the part after " / " for entries that contain '/'. Example:
	 * with findString of length 3, x of length 4 and y of length 6 give distances 1 and 3, so -1
	 * puts x first.
	 */
	private static int getSortIndex(String x, String y, String findString) {
		int t = 1;
        if(x.contains("/")) x = x.split(" / ")[1];
        if(y.contains("/")) y = y.split(" / ")[1];
		int f = findString.length();
		if(Math.abs(f - x.length()) == Math.abs(f - y.length())) t = x.compareTo(y);
		else if(Math.abs(f - x.length()) < Math.abs(f - y.length())) t = -1;
		return t;
	}

	/**
	 * Reads WordList.txt one word per line, keeps words that match findString under sm through the
	 * core search helpers, then sorts them; returns null if interrupted.
	 */
	protected static ArrayList<String> getSuggestions(Context context, final String findString, SearchModifier sm) {
		ArrayList<String> result = new ArrayList<String>();
		String filename = "WordList.txt";
		InputStream input = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		try {
			input = context.getResources().getAssets().open(filename, 0);
			reader = new InputStreamReader(input);
			br = new BufferedReader(reader, 32 * 1024);
			String temp; // word

			while((temp = br.readLine()) != null) {
				// The null set here is what the check after the loop relies on to skip sorting.
				if(sigTerm) {
					result = null;
					break;
				}
				if(sm.equals(SearchModifier.CONTAINS) && info.meltanix.core.search.SearchEngine.contains(temp, findString)) result.add(temp);
				else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY) && info.meltanix.core.search.SearchEngine.contains_PhraseExactly(temp, findString)) result.add(temp);
				else if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH) && info.meltanix.core.search.SearchEngine.contains_PhraseStartingWith(temp, findString)) result.add(temp);
				else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH) && info.meltanix.core.search.SearchEngine.contains_PhraseEndingWith(temp, findString)) result.add(temp);
			}
		} catch (Exception e) {
			// A failure ends the scan, but the words gathered so far are still sorted and
			// returned.
			e.getMessage();
		}
		finally {
			try {
				if(reader != null) reader.close();
				if(input != null) input.close();
				if(br != null) br.close();
			} catch(Exception e1) {
				e1.getMessage();
			}
		}
		if(sigTerm || result == null) result = null;
		else {
			// Held in a final local so the anonymous comparator can read it.
			final int size = result.size();
			Collections.sort(result, new Comparator<String>() {

				public int compare(String lhs, String rhs) {
					int result = 0;
					if(lhs.startsWith(findString) || lhs.startsWith("\u0627\u0644" + findString) || lhs.contains(" / " + findString) || lhs.contains(" / \u0627\u0644" + findString)) {
						// Above 333 words the comparator returns 0 within a group, and because
						// Collections.sort is stable those words keep their word-list order, so
						// large lists are only split into the two groups.
						if(rhs.startsWith(findString) || rhs.startsWith("\u0627\u0644" + findString) || rhs.contains(" / " + findString) || rhs.contains(" / \u0627\u0644" + findString)) {
							// only reasonably small lists are ordered further
							if(size <= 333) result = getSortIndex(lhs, rhs, findString);
						}
						else result = -1;
					} else {
						if(rhs.startsWith(findString) || rhs.startsWith("\u0627\u0644" + findString) || rhs.contains(" / " + findString) || rhs.contains(" / \u0627\u0644" + findString)) result = 1;
						else {
							if(size <= 333) result = getSortIndex(lhs, rhs, findString);
						}
					}
					return result;
				}
			});
			// Tested again because the sort can run while the flag is being set.
			if(sigTerm) result = null;
		}
		return result;
	}

	private static int getPostFilename(char firstChar, char secondChar) {
		int p = 0;
		// index of the letter in the alphabet; alif followed by lam or a later letter goes to 1
		switch(firstChar) {
		case '\u0627': {
			p = 0;
			if(getPostFilename(secondChar, '\u0628') >= 23) p = 1;
			break;
		}
		case '\u0628': { p = 2; break; }
		case '\u062a': { p = 3; break; }
		case '\u062b': { p = 4; break; }
		case '\u062c': { p = 5; break; }
		case '\u062d': { p = 6; break; }
		case '\u062e': { p = 7; break; }
		case '\u062f': { p = 8; break; }
		case '\u0630': { p = 9; break; }
		case '\u0631': { p = 10; break; }
		case '\u0632': { p = 11; break; }
		case '\u0633': { p = 12; break; }
		case '\u0634': { p = 13; break; }
		case '\u0635': { p = 14; break; }
		case '\u0636': { p = 15; break; }
		case '\u0637': { p = 16; break; }
		case '\u0638': { p = 17; break; }
		case '\u0639': { p = 18; break; }
		case '\u063a': { p = 19; break; }
		case '\u0641': { p = 20; break; }
		case '\u0642': { p = 21; break; }
		case '\u0643': { p = 22; break; }
		case '\u0644': { p = 23; break; }
		case '\u0645': { p = 24; break; }
		case '\u0646': { p = 25; break; }
		case '\u0647': { p = 26; break; }
		case '\u0648': { p = 27; break; }
		case '\u064a': { p = 28; break; }
		default:
		}
		return p;
	}
}
