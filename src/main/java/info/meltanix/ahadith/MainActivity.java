/*
 * Runs a reader and search screen for numbered text volumes, with a custom Arabic keyboard. In the
 * browse tab, each page is one line of the file "_<volume>.txt", reached by swiping, the page
 * field or the volume spinner, and loaded by RefreshPage. In the search tab, keys, speech input
 * and suggestion taps edit the raw query in inputString. A polling thread started by watchInput
 * launches SuggestTask whenever that query changes. SuggestTask either lists word suggestions or,
 * when the last word is finished, starts SearchTask. Page, tab, scroll and settings persist in
 * SharedPreferences; resume() pulls newer values from a Parse row and onPause() writes them back.
 */
package info.meltanix.ahadith;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import info.meltanix.ahadith.SettingsDialog.SettingsListener;
import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.LocaleEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.essentials.UIEssentialsAndroid;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.toolkit.ArabicUtilities;
import info.meltanix.core.ui.ActivitySwipeDetector;
import info.meltanix.core.ui.ActivitySwipeDetector.SwipeInterface;
import info.meltanix.core.ui.Boast;
import info.meltanix.parse.ParseUtils;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements SwipeInterface, OnKeyListener,
OnKeyboardActionListener, SettingsListener
{
	/**
	 * busy blocks swipe navigation while RefreshPage is loading. inProgress is true while
	 * SuggestTask's background step runs, and the watcher thread waits on it. activityStopped is
	 * set in onPause(); it ends the watcher thread and makes RefreshPage stop.
	 */
	private boolean busy = false, inProgress = false, activityStopped = false;
	private Handler handler;
	private SuggestTask suggestTask;
	private SearchTask searchTask;	
	private ProgressDialog mDialog;
	private TextView text;
	private EditText line;
	/**
	 * Static, so other classes in the package can reach it. It only shows the reshaped form of
	 * inputString, with each space widened to four; the query itself lives in inputString.
	 */
	protected static EditText searchField;
	private ListView suggestionsList, resultList;
	private ScrollView scroll;
	private Keyboard keyboard_AR;
	private KeyboardView keyboardView;	
	private String content;
	private static Intent shareIntent;
	private ParseObject parseObject;
	protected static SharedPreferences pref;
	protected static SharedPreferences.Editor editor;
	private Vibrator vibrator;
	protected static TabHost tabs;
	/**
	 * The result list's first visible position and its pixel offset, saved in onPause(). Every key
	 * press resets both to 0, so the next result set starts at the top and shows a count toast
	 * instead of restoring the old position.
	 */
	private int scrollIndex = 0, scrollTop = 0;
	protected static Typeface typeface_AR;
	/**
	 * The page whose saved "scroll" offset may be restored. A swipe sets it to the page being
	 * left, and resume() sets it to the stored current page, so the offset is reapplied only when
	 * the same page is shown again.
	 */
	private static int lastPage = 1;
	private Spinner volume;
	/**
	 * Both are 1-based: currentPage is the line number inside the volume file, and currentVolume
	 * equals the spinner position plus one.
	 */
	protected static int currentPage = 1, currentVolume = 1;
	/**
	 * Count of resumes, persisted as "runCount". It gates the interstitial (more than 3) and the
	 * rating prompt (exactly 11 or 111).
	 */
	private int runCount;
	/**
	 * The unshaped query text that the keyboard, speech results, suggestion taps, intents and
	 * cloud sync all edit. The watcher thread polls it for changes.
	 */
	protected static String inputString = "";
	/**
	 * The last word fragment sent for suggestions. It is kept only so it can be saved to and
	 * restored from the cloud row.
	 */
	private static String wordCandidate = "";
	/**
	 * The last "inputString" intent extra already applied. Because resume() runs on every return,
	 * this keeps the same extra from overwriting the user's query again.
	 */
	private String oldIntentString = "";
	
	private PublisherAdView adview;
	private InterstitialAd interstitial = null;
	  
	@Override
	public void onDestroy()
	{
		destroyAd();
		// The interstitial needs more than 3 runs, a loaded ad, and at least 24*60*60*1000 =
		// 86,400,000 ms since the last showing. The timestamp is committed before show(), so one
		// day allows at most one showing.
		if(runCount > 3)
			if(interstitial != null && interstitial.isLoaded())
				if(System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) >= 24*60*60*1000)
				{
					editor.putLong("InterstitialLastRun", System.currentTimeMillis());
					editor.commit();
					interstitial.show();
				}
		super.onDestroy();
	}
	
	/**
	 * Detaches the banner from its parent before destroying it so no destroyed view stays in the
	 * layout. It is called from onDestroy() and from resume() for staff or ad-free users.
	 */
	private void destroyAd()
	{
		if(adview != null) 
		{
			ViewGroup viewGroup = (ViewGroup)adview.getParent();
			if (viewGroup != null) viewGroup.removeView(adview);
			adview.destroy();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// resume() reads extras through getIntent(), so the new intent must replace the stored
		// one; otherwise a reused activity would keep seeing the extras it was launched with.
		setIntent(intent);
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint({ "SetJavaScriptEnabled", "CutPasteId", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set, so this call comes
		// first and its result decides whether the custom title is configured.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		if(customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			// -1000 marks "not found". The title container id is read from the platform's internal
			// R class by reflection; if that lookup fails, the container keeps its default
			// padding.
			int titleContainerId = -1000;
			try
			{
				titleContainerId = (Integer) Class.forName("com.android.internal.R$id").getField("title_container").get(null);				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(titleContainerId != -1000)
			{
				ViewGroup vg = (ViewGroup)getWindow().findViewById(titleContainerId);
				if(vg != null) vg.setPadding(0,0,0,0);
			}			
		}
		
		vibrator = (Vibrator)getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// Created once and reused by share(), which overwrites the subject and text extras on each
		// call.
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		handler = new Handler();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pref.edit();
		typeface_AR = Typeface.createFromAsset(getAssets(), "fonts/me_quran_volt_newmet.ttf");

		resultList = (ListView)findViewById(R.id.ResultList);
		searchField = (EditText)findViewById(R.id.SearchField);
		searchField.setTypeface(typeface_AR);
		suggestionsList = (ListView)findViewById(R.id.SuggestionsList);
		// Both lists start with empty adapters; each later update swaps in a new adapter instead
		// of changing the existing one.
		suggestionsList.setAdapter(new WordAdapter(this, R.layout.suggestions, new ArrayList<String>()));
		resultList.setAdapter(new ResultListAdapter(this, R.layout.result_list, new ArrayList<SearchResult>()));
		
		// The in-app keyboard replaces the system keyboard for the search field. Its keys arrive
		// in onRelease() and onText(), and key previews are turned off.
		keyboard_AR = new Keyboard(this, R.layout.arabic_keyboard);
		keyboardView = (KeyboardView)findViewById(R.id.keyboardView);
		keyboardView.setKeyboard(keyboard_AR);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyListener(this);
		keyboardView.setOnKeyboardActionListener(this);

		TabHost.TabSpec spec;
		tabs = (TabHost)findViewById(R.id.TabHost);
		tabs.setup();
		spec = tabs.newTabSpec("tab1");
		spec.setContent(R.id.Tab_Browse);
		spec.setIndicator(getResources().getString(R.string.Browse));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("tab2");
		spec.setContent(R.id.Tab_Search);
		spec.setIndicator(getResources().getString(R.string.Search));
		tabs.addTab(spec);
		// Both tab headers are fixed at 36 dp, converted to pixels for this screen.
		tabs.getTabWidget().getChildAt(0).getLayoutParams().height = Math.round(UIEssentialsAndroid.dpToPx(this, 36));
		tabs.getTabWidget().getChildAt(1).getLayoutParams().height = Math.round(UIEssentialsAndroid.dpToPx(this, 36));
		
		tabs.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// Returning to browse clears the search. If the shown page is lastPage, the saved
				// offset is reapplied after 100 ms, once the tab content has been laid out.
				// Leaving browse saves the current offset so it can be restored later.
				if(tabs.getCurrentTab() == 0)
				{
					clearSearch();
					if(currentPage == lastPage)
					{
						final int csp = pref.getInt("scroll", 0);
						new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										scroll.smoothScrollTo(0, csp);
									}
									catch(Exception e1)
									{
										scroll.scrollTo(0, 0);
									}
								}
							}, 100);
					}
				}
				else
				{
					editor.putInt("scroll", scroll.getScrollY());					
					editor.commit();					
				}
			}
		});
		
		text = (TextView)findViewById(R.id.Text);
		text.setTypeface(typeface_AR);
		line = (EditText)findViewById(R.id.Line);
		line.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				 if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL 
						 || ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						 (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				 {
					 // An empty or overlong entry keeps the current page. Values of 0
					 // or below clamp to 1. Values above getHadithCount() jump to lastPage, not to
					 // the count. A changed page is loaded, and false lets the default editor
					 // handling continue.
					 int x = currentPage;
					 try
					 {
						 x = Integer.parseInt(line.getText().toString());
					 }
					 catch (NumberFormatException e){}
					 if(x != currentPage)
					 {
						 if(x <= 0)
							 currentPage = 1;
						 else if(x > getHadithCount())
							 currentPage = lastPage;
						 else
							 currentPage = x;
						 new RefreshPage().execute();
					 }
				 }
				 return false;
			}
		});
		volume = (Spinner)findViewById(R.id.Volume);
		// The spinner index is the stored volume minus one. The listener compares the volume with
		// pos + 1, so re-selecting the volume already shown does nothing, while a new volume opens
		// at page 1.
		volume.setSelection(pref.getInt("currentVolume", currentVolume) - 1);
		volume.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if(currentVolume != pos + 1)
				{
					currentVolume = pos + 1;
					currentPage = 1;
					new RefreshPage().execute();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}			
		});
		
		((ImageButton)findViewById(R.id.SettingsButton)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog reports its choices back through onSettingsChanged().
				SettingsDialog sd = new SettingsDialog();
				sd.show(getSupportFragmentManager(), "Settings");
			}
		});
		
		// A tap or focus on the search field hides the system keyboard and shows the in-app one;
		// losing focus hides the in-app keyboard.
		searchField.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				keyboardView.setVisibility(View.VISIBLE);
			}
		});
		searchField.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(v == searchField)
					if(hasFocus)
						keyboardView.setVisibility(View.VISIBLE);
					else
						keyboardView.setVisibility(View.GONE);
				((InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}
		});
		suggestionsList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Replaces the word being typed with the tapped suggestion. pos is the later of
				// the last blank and the last OR symbol, clamped to 0. Text up to and including
				// pos is kept; at pos 0 the whole query is replaced. An item such as "x / y"
				// becomes x, the OR symbol, y and a trailing space. That trailing space makes
				// SuggestTask return an empty list, which starts the search.
				String text = inputString;
				text = text.trim();				
				int pos = Math.max(0, StringEssentials.getIndexOfPreviousBlank(text.length() - 1, text));				
				int pos2 = Math.max(0, StringEssentials.getIndexOfPreviousChar(text.length() - 1, text, LanguageEssentials.Logic.OR.charAt(0)));				
				pos = Math.max(pos, pos2);				
				StringBuilder sb = new StringBuilder();
				sb.append(pos != 0 ? new String(text.substring(0, pos + 1)) : "");				
				String[] t = ((WordAdapter)parent.getAdapter()).getItem(position).split(" / ");				
				for(int j = 0; j < t.length; j++)
				{
					sb.append(t[j]);
					if(j + 1 < t.length) sb.append(LanguageEssentials.Logic.OR);					
					else sb.append(" ");					
				}				
				inputString = sb.toString();
				// Arabic is reshaped only for display; inputString keeps the unshaped letters that
				// the search works on.
				searchField.setText(ArabicUtilities.reshapeSentence(inputString).replace(" ", "    "));
				suggestionsList.setAdapter(new WordAdapter(MainActivity.this, R.layout.suggestions, new ArrayList<String>()));
			}
		});
		// Touching either list hides the in-app keyboard. Returning false lets the list still
		// scroll and handle clicks.
		resultList.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideKeyboard();
				return false;
			}
		});
		suggestionsList.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideKeyboard();	
				return false;
			}
		});
		resultList.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int pos, long id)
			{
				// A long press shares that hit's own volume and line, not the page shown in the
				// browse tab.
				final SearchResult sr = ((ResultListAdapter)parent.getAdapter()).getItem(pos);
				share(sr.bookNo, sr.lineNo);
				return true;
			}
		});
		((Button)findViewById(R.id.title_bar_website)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens a store search. If no app handles the link, the exception is ignored and
				// nothing happens.
				intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{				
				}
			}
		});
		((ImageButton)findViewById(R.id.title_icon)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				final String tmp = "market://details?id=" + MainActivity.this.getPackageName();
				intent.setData(Uri.parse(tmp));
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
				}
			}
		});
		((TextView)findViewById(R.id.SwipeNavigation)).setOnTouchListener(new ActivitySwipeDetector(this, this, true));
		((TextView)findViewById(R.id.SwipeNavigation)).getBackground().setAlpha(50);
		scroll = (ScrollView)findViewById(R.id.SCROLLER);
		// Ad views are created only for users without the ad-free flag. The interstitial is loaded
		// here so it can be shown later from onDestroy().
		if(!SystemEssentialsAndroid.isAdFree(this))
		{
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.DfpAD);
			adview = new PublisherAdView(this);
			adview.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adview.setAdSizes(AdSize.SMART_BANNER);
			layout.addView(adview);
			adview.loadAd(new PublisherAdRequest.Builder().build());
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false means the inflated options menu is never displayed.
		return false;
	}
	
	/**
	 * Shows a toast if no speech recognizer is installed. Otherwise it asks for up to 5 Arabic
	 * results under request code 111, which onActivityResult() matches.
	 */
	private void recognizeSpeech()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		if(!SystemEssentialsAndroid.isIntentActivityAvailable(this, intent))
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(MainActivity.this, getResources().
							getString(R.string.NA_SPEECH_RECOGNITION), Toast.LENGTH_LONG).show();
				}			
			});
		else
		{
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "info.meltanix.ahadith");
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
			ArrayList<String> list = new ArrayList<String>();
			list.add("ar");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ar");
			intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, list);		
			startActivityForResult(intent, 111);
		}
	}
	
	/**
	 * Restores state on each return to the screen. While the login dialog is open it re-checks
	 * every 100 ms. sync() runs first, so newer cloud values land in the preferences before they
	 * are read below; apply() updates the in-memory preferences at once, so those reads already
	 * see them.
	 */
	private void resume()
	{
		String temp = null;		
		if(ParseUtils.isDialogShowing())
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					resume();
				}
			}, 100);
		}
		else
		{
			sync();
			if(ParseUtils.isStaff() || SystemEssentialsAndroid.isAdFree(this))
			{
				destroyAd();
				interstitial = null;
			}
			// Counts this resume; the new value drives rateApp() and the interstitial rule in
			// onDestroy().
			runCount = pref.getInt("runCount", 0);
			runCount++;
			editor.putInt("runCount", runCount);
			editor.apply();
			currentPage = pref.getInt("currentPage", currentPage);
			currentVolume = pref.getInt("currentVolume", currentVolume);
			volume.setSelection(currentVolume - 1);
			// lastPage gets the same stored page as currentPage, so the RefreshPage below restores
			// the saved scroll offset. Math.max keeps a negative stored tab index from being used.
			lastPage = pref.getInt("currentPage", currentPage);
			tabs.setCurrentTab(Math.max(0, pref.getInt("selectedTab", 0)));
			// Must be cleared before RefreshPage and watchInput run; otherwise the task cancels
			// itself and the new watcher thread exits at once.
			activityStopped = false;
			new RefreshPage().execute();
			if(adview != null) adview.resume();
			rateApp();
			watchInput();
			if(getIntent() != null && getIntent().getExtras() != null)
				temp = getIntent().getExtras().getString("inputString");
			// An incoming query is reduced to Arabic characters, cleaned, trimmed and given a
			// trailing space. The space marks the word as finished, so the search runs instead of
			// a suggestion lookup, and the view switches to the search tab.
			if(temp != null && !temp.equals(oldIntentString))
			{			
				inputString = clean(StringEssentials.
						removeForeignChars(temp, Character.UnicodeBlock.ARABIC)).trim() + " ";							
				tabs.setCurrentTab(1);					
				oldIntentString = temp;
			}
			searchField.setText(ArabicUtilities.reshapeSentence(inputString).replace(" ", "    "));
			// When a query is restored, the in-app keyboard is hidden after 750 ms so the results
			// stay in view.
			if(inputString != null && !inputString.trim().equals(""))
			{
				handler.postDelayed(new Runnable()
				{
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@SuppressWarnings("deprecation")
					@Override
					public void run()
					{
						hideKeyboard();
					}
				}, 750);
			}            
		}
	}
	
	@Override
	public void onResumeFragments()
	{
		super.onResumeFragments();
		// Parse must be initialized before resume() checks login state and runs the cloud queries.
		ParseUtils.initialize(this);
		resume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Takes the first single-word match whose cleaned form has at least one suggestion and
		// appends it without a trailing space. It therefore becomes the word being typed, and the
		// watcher shows its suggestions. If no match qualifies, a "not found" toast appears in
		// Turkish or English.
		if(requestCode == 111 && resultCode == RESULT_OK)
		{
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String phrase;
			ArrayList<String> sug;
			for(int i = 0; i < matches.size(); i++)
			{
				phrase = matches.get(i);
				if(!phrase.contains(" "))
				{
					phrase = clean(phrase);
					sug = SearchEngine.getSuggestions(this, phrase, getSuggestionMethod());
					if(sug.size() > 0)
					{
						inputString += phrase;
						searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()).replace(" ", "    "));
						return;
					}
				}
			}
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String s = LocaleEssentials.LANGUAGE_DEFAULT.equals("tr") ? "Sözcük bulunamadı!" : "Word is not found!";
					Toast.makeText(MainActivity.this, s, Toast.LENGTH_LONG).show();
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause()
	{
		// Saves where the result list was scrolled, together with the page scroll and the tab.
		// Setting activityStopped makes the watcher thread exit and any pending page load stop.
		scrollIndex = resultList.getFirstVisiblePosition();
		View v = resultList.getChildAt(0);
		scrollTop = (v == null) ? 0 : v.getTop();
		activityStopped = true;
		editor.putInt("scroll", scroll.getScrollY());
		editor.putInt("selectedTab", tabs.getCurrentTab());
		editor.apply();
		closeDialog();
		// Pushes the current state to the cloud row before the adapters are emptied.
		saveOnCloud();
		activityStopped = true;
		suggestionsList.setAdapter(new WordAdapter(this, R.layout.suggestions, new ArrayList<String>()));
		resultList.setAdapter(new ResultListAdapter(this, R.layout.result_list, new ArrayList<SearchResult>()));
		if(adview != null) adview.pause();
		super.onPause();
	}
	
	/**
	 * Dismissal runs on the UI thread because tasks and other threads call this. Errors from an
	 * already detached dialog are ignored, and the field is cleared so the next task creates a
	 * fresh dialog.
	 */
	private void closeDialog()
	{
		if(mDialog != null) 
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{				
					try
					{
						mDialog.dismiss();
					}
					catch(Exception e){}
					mDialog = null;
				}
			});
	}
	
	/**
	 * Upper page bound for each of volumes 1 to 9; any other volume gives 0. Swiping forward stops
	 * at this value, and a typed page above it jumps to lastPage. For example, in volume 5 a
	 * forward swipe on page 1594 stays on 1594.
	 */
	private int getHadithCount()
	{
		int i;
		switch(currentVolume)
		{
		case 1:
			i = 3891;
			break;
		case 2:
			i = 7008;
			break;
		case 3:
			i = 5362;
			break;
		case 4:
			i = 26363;
			break;
		case 5:
			i = 1594;
			break;
		case 6:
			i = 4590;
			break;
		case 7:
			i = 3367;
			break;
		case 8:
			i = 5662;
			break;
		case 9:
			i = 4332;
			break;
		default:
			i = 0;
		}
		return i;
	}	
	
	@Override
	public void onLeftToRight(View v)
	{
		if(!busy)
		{
			if(vibrator != null)
				vibrator.vibrate(10);
			// The page being left becomes lastPage, so its scroll offset is not reapplied to the
			// new page. On page 1 the page does not change, so it reloads with its saved offset.
			lastPage = currentPage;
			if(currentPage > 1)
				currentPage--;
			new RefreshPage().execute();
		}		
	}

	@Override
	public void onRightToLeft(View v)
	{		
		if(!busy)
		{
			if(vibrator != null)				
				vibrator.vibrate(10);
			// Same as the backward swipe, but the page never goes past getHadithCount() for the
			// current volume.
			lastPage = currentPage;
			if(currentPage < getHadithCount())
				currentPage++;
			new RefreshPage().execute();
		}		
	}	
	
	@Override
	public void onClick(View v)
	{
		// A tap on the swipe strip only shows a hint toast, and only when no page is loading.
		if(!busy)
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.PageChange), Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	@Override
	public void onTouch(View v) {}
	
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {}

	@Override
	public void onPress(int primaryCode) {}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideKeyboard()
	{
		// Posted to the UI thread because it is also called from delayed runnables and touch
		// callbacks.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				keyboardView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onRelease(int primaryCode)
	{
		// Any key resets the saved list position, so the next results start at the top with a
		// count toast.
		scrollIndex = 0;
		scrollTop = 0;
		if(primaryCode == 32)
		{
			// Space finishes a word. It is ignored on an empty query or after another space. If
			// the last word contains any lowercase character (Latin letters count, Arabic letters
			// do not), the word is removed and both lists are cleared. Otherwise a space is
			// appended, which makes SuggestTask return an empty list and so starts the search.
			if(inputString.length() == 0 || 
					new String(inputString.substring(inputString.length() - 1)).equals(" "))
				return;
			int pos = Math.max(-1, StringEssentials.getIndexOfPreviousBlank(inputString.length() - 1, inputString)) + 1;
			String str = new String(inputString.substring(pos, inputString.length()));
			boolean invalid = false;
			for(int i = 0; i < str.length(); i++)
			{
				if(!Character.isLowerCase(str.charAt(i))) continue;
				invalid = true;
				inputString = new String(inputString.substring(0, pos));
				suggestionsList.setAdapter(new WordAdapter(this, R.layout.suggestions, new ArrayList<String>()));
				resultList.setAdapter(new ResultListAdapter(this, R.layout.result_list, new ArrayList<SearchResult>()));
				break;
			}
			if(!invalid) inputString += " ";			
			searchField.setText(ArabicUtilities.reshapeSentence(inputString).replace(" ", "    "));
		}
		else if(primaryCode == Keyboard.KEYCODE_DELETE)
		{
			// The delete key removes one character. Key -111 starts speech input. Key -55 clears
			// the search.
			if(inputString.length() >= 2)
				inputString = new String(inputString.substring(0, inputString.length() - 1));
			else if(inputString.length() <= 1)
				inputString = "";
			searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()).replace(" ", "    "));
		}
		else if(primaryCode == -111)
			recognizeSpeech();
		else if(primaryCode == -55)
			clearSearch();	
	}

	@Override
	public void onText(CharSequence text)
	{
		scrollIndex = 0;
		scrollTop = 0;		
		// Before an OR symbol, trailing spaces are trimmed so the symbol joins the previous word
		// instead of starting a new one. The key text is cleaned the same way as any other input.
		if(text.equals(LanguageEssentials.Logic.OR))
			inputString = inputString.trim();		
		inputString += clean(text.toString());		
		searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()).replace(" ", "    "));
	}	

	@Override
	public void swipeDown() {}
	
	@Override
	public void swipeLeft() {}

	@Override
	public void swipeRight() {}

	@Override
	public void swipeUp() {}
	
	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2)
	{
		return false;
	}
	
	/**
	 * Loads and shows the page for currentVolume and currentPage behind a dialog that cannot be
	 * cancelled. busy stays true until a successful onPostExecute, which blocks further swipes
	 * meanwhile. If the activity has been paused, the task cancels itself instead.
	 */
	private class RefreshPage extends AsyncTask<Void, Void, Void>
	{
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(activityStopped) cancel(true);
			else
			{
				busy = true;
				mDialog = new ProgressDialog(UIEssentialsAndroid.getDialogContext(MainActivity.this));
				mDialog.setMessage(getString(R.string.LoadingPage));
				mDialog.setCancelable(false);
				mDialog.show();
			}
		}
		@Override
		protected Void doInBackground(Void... v)
		{			 
			if(activityStopped) cancel(true);
            else
            {
            	// Loads line currentPage of "_<volume>.txt". A null line becomes "null" instead of
            	// throwing. The position is committed here on the worker thread.
            	content = IOEssentialsAndroid.fetchLine("_" + currentVolume + ".txt", currentPage, MainActivity.this) + "\n";
    			editor.putInt("currentPage", currentPage);
    			editor.putInt("currentVolume", currentVolume);
    			editor.commit();
            }
            return null;
		}
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);
			try
			{
				// The dialog is dismissed before the stop check so it never outlives the task.
				mDialog.dismiss();
			}
			catch(Exception e) 
			{
			}
			mDialog = null;	
			if(activityStopped) cancel(true);
			else
			{
				line.setText(String.valueOf(currentPage));		
				text.setText(ArabicUtilities.reshapeSentence(content).replace(" ", "    "));
				// Moves focus off the page field so the keyboard does not stay attached to it
				// after the new page is shown.
				findViewById(R.id.mainLayout).requestFocus();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Every new page starts at the top. Only when it is lastPage does the
						// stored offset get reapplied, 100 ms later, after the new text has been
						// laid out.
						scroll.scrollTo(0, 0);
					}
				});
				if(currentPage == lastPage)
				{
					final int csp = pref.getInt("scroll", 0);
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								scroll.smoothScrollTo(0, csp);
							}
							catch(Exception e1)
							{
								scroll.smoothScrollTo(0, 0);
							}
						}
					}, 100);
				}
				busy = false;
			}
		}
	}
	
	/**
	 * Replaces alef maksura with yeh, then removes non-text characters and diacritics. The OR
	 * symbol and "/" are swapped for the placeholder words OR and SLASH before that step and
	 * swapped back after it, so both survive. Literal OR or SLASH text in the input comes out as
	 * the symbol or slash too.
	 */
	private String clean(String inputString)
	{
		return StringEssentials.removeDiacritics(StringEssentials.removeNonTextCharacters(inputString.replace("ى", "ي").
				replace(LanguageEssentials.Logic.OR, "OR").replace("/", "SLASH")), false, true).
        		replace("SLASH", "/").replace("OR", LanguageEssentials.Logic.OR);
	}
	
	private void watchInput()
	{
		// Polls inputString every 10 ms until the activity stops. On a change (compared ignoring
		// case), it first waits for any running suggestion job, setting sigTerm and cancelling
		// that task. A query ending in the OR symbol is skipped, since an alternative is still
		// being typed. Otherwise a new SuggestTask is created and executed on the UI thread, as
		// AsyncTask requires.
		new Thread(new Runnable()
        {
			@Override
			public void run()
			{
				String lastSearchString = ""; 
				while(true)
				{
					if(activityStopped) break;
					if(inputString.isEmpty() || inputString.equalsIgnoreCase(lastSearchString)) 
					{
						SystemClock.sleep(10);
						continue;									
					}
					while(inProgress)
					{
						SearchEngine.sigTerm = true;
						suggestTask.cancel(true);
						SystemClock.sleep(10);
					}
					lastSearchString = inputString;					
					if(!inputString.endsWith(LanguageEssentials.Logic.OR))
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								SearchEngine.sigTerm = false;
								suggestTask = new SuggestTask();
								suggestTask.execute();
							}
						});
					}
					SystemClock.sleep(10);
				}
			}			 
        }).start();		
	}
	
	/**
	 * Runs the full search for the trimmed query, using the search method and the nine stored
	 * flags. The dialog is reused if it exists; it is shown only while the activity is not
	 * finishing.
	 */
	private class SearchTask extends AsyncTask<Void, Void, ArrayList<SearchResult>>
	{
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPreExecute()
		{
			if(mDialog == null)
			{
				mDialog = new ProgressDialog(MainActivity.this);
				mDialog.setMessage(getString(R.string.LOADING));
			}
			if(!isFinishing() && !mDialog.isShowing())
				mDialog.show();				
		}
		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(final ArrayList<SearchResult> result)
		{
			// An interrupted search (null) leaves the list empty and closes the dialog.
			if(result == null)
			{
				resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, new ArrayList<SearchResult>()));
				closeDialog();
				return;
			}
			// More than 50 hits are not put in the list; the toast reports too many results
			// instead.
			if(result.size() <= 50)
				resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, result));
			if(vibrator != null)
				vibrator.vibrate(50);
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The follow-up runs 750 ms later and is skipped if sigTerm has been set by a
					// newer query. With no saved list position, the list goes to the top and a
					// count toast in Turkish or English is shown. Otherwise the position saved in
					// onPause() is restored, falling back to the top on error.
					if(!SearchEngine.sigTerm)
					{
						if(scrollIndex == 0 && scrollTop == 0)
						{
							resultList.scrollTo(0, 0);
							if(LocaleEssentials.LANGUAGE_DEFAULT.equals("tr"))
							{
								if(!result.isEmpty())
								{
									if(result.size() <= 50)
										Boast.makeText(MainActivity.this, "Toplam " + result.size() + " hadis bulundu.", Toast.LENGTH_LONG).show();
									else
										Boast.makeText(MainActivity.this, getResources().getString(R.string.TooManyResults), Toast.LENGTH_LONG).show();
								}
								else
									Boast.makeText(MainActivity.this, "Sonuç bulunamadı!", Toast.LENGTH_LONG).show();
							}
							else
							{
								if(!result.isEmpty())
								{
									if(result.size() <= 50)
										Boast.makeText(MainActivity.this, "A total of " + result.size() + " ahadith found.", Toast.LENGTH_LONG).show();
									else
										Boast.makeText(MainActivity.this, getResources().getString(R.string.TooManyResults), Toast.LENGTH_LONG).show();									
								}
								else
									Boast.makeText(MainActivity.this, "No results found!", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							try
							{
								resultList.setSelectionFromTop(scrollIndex, scrollTop);
							}
							catch(Exception e)
							{
								resultList.setSelectionFromTop(0, 0);
							}
						}
					}
				}
			}, 750);
			closeDialog();
		}
		@Override
		protected ArrayList<SearchResult> doInBackground(Void... params)
		{
			ArrayList<SearchResult> entries = SearchEngine.getMatches(MainActivity.this, 
					inputString.trim(), getSearchMethod(), pref.getBoolean("b1", true), pref.getBoolean("b2", true), 
					pref.getBoolean("b3", true), pref.getBoolean("b4", true), pref.getBoolean("b5", true),
					pref.getBoolean("b6", true), pref.getBoolean("b7", true), pref.getBoolean("b8", true), 
					pref.getBoolean("b9", true));
			// Cleared after each search so a stop request only affects the search it interrupted.
			SearchEngine.sigTerm = false;
			return entries;
		}
	}	
	
	/**
	 * Decides between suggestions and a search. A null result clears the suggestions, an empty
	 * list cancels any earlier search and starts a new SearchTask, and a non-empty list is shown
	 * as suggestions. Results are cleared first in every case.
	 */
	private class SuggestTask extends AsyncTask<Void, Void, ArrayList<String>>
	{
		@Override
		protected void onPreExecute()
		{
			// Hides instead of dismissing, so SearchTask can show the same dialog again.
			if(mDialog != null && mDialog.isShowing())
				mDialog.hide();
		}
		@Override
		protected void onPostExecute(ArrayList<String> result)
		{
			resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, new ArrayList<SearchResult>()));
			if(result != null)
			{
				if(result.isEmpty())
				{
					if(searchTask != null)
						searchTask.cancel(true);
					suggestionsList.setAdapter(new WordAdapter(MainActivity.this, R.layout.suggestions, new ArrayList<String>()));
					searchTask = new SearchTask();
					searchTask.execute();
				}
				else
				{
					if(vibrator != null)
						vibrator.vibrate(10);
					suggestionsList.setAdapter(new WordAdapter(MainActivity.this, R.layout.suggestions, result));
				}
			}
			else
				suggestionsList.setAdapter(new WordAdapter(MainActivity.this, R.layout.suggestions, new ArrayList<String>()));
		}
		@Override
		protected ArrayList<String> doInBackground(Void... params)
		{
			inProgress = true;
			ArrayList<String> entries;
			String text = inputString;
			if(text.length() < 2)
				entries = null;
			else
			{
				// pos is the index just after the last blank or OR symbol, or 0 if there is none.
				// For example, "ab cd" gives pos 3 and the fragment "cd", so suggestions are
				// fetched. "ab c" leaves one character, which gives null. "ab " gives pos equal to
				// the length, so the empty list triggers a search. Input shorter than 2 characters
				// also gives null.
				int pos = Math.max(-1, StringEssentials.getIndexOfPreviousBlank(text.length() - 1, text)) + 1;
				int pos2 = Math.max(-1, StringEssentials.getIndexOfPreviousChar(text.length() - 1, text, LanguageEssentials.Logic.OR.charAt(0))) + 1;
				pos = Math.max(pos, pos2);
				if(text.length() == pos)
					entries = new ArrayList<String>();
				else if(text.length() - pos < 2)
					entries = null;
				else
				{
					wordCandidate = new String(text.substring(pos, text.length())).trim();
					entries = SearchEngine.getSuggestions(MainActivity.this, wordCandidate, getSuggestionMethod());
				}
			}
			inProgress = false;
			return entries;
		}
	}
	
	/**
	 * Stored values 1, 2 and 3 select the phrase modes; any other value, including the default 0,
	 * means CONTAINS. getSuggestionMethod() uses the same mapping for its own key.
	 */
	protected static SearchModifier getSearchMethod()
	{
		int i = pref.getInt("searchMethod", 0);
		return i == 1 ? SearchModifier.CONTAINS_PHRASE_EXACTLY :
			   i == 2 ? SearchModifier.CONTAINS_PHRASE_STARTING_WITH :
				   i == 3 ? SearchModifier.CONTAINS_PHRASE_ENDING_WITH : SearchModifier.CONTAINS;
	}
	
	protected static SearchModifier getSuggestionMethod()
	{
		int i = pref.getInt("suggestionMethod", 0);
		return i == 1 ? SearchModifier.CONTAINS_PHRASE_EXACTLY :
			   i == 2 ? SearchModifier.CONTAINS_PHRASE_STARTING_WITH :
				   i == 3 ? SearchModifier.CONTAINS_PHRASE_ENDING_WITH : SearchModifier.CONTAINS;
	}
	
	protected void share()
	{
		share(currentVolume, currentPage);
	}
	
	/**
	 * The volume is 1-based: it picks the file and the display name at index volume - 1, and the
	 * page number is appended after that name. The subject and chooser title are in Turkish or
	 * English depending on the default language.
	 */
	private void share(int volume, int page)
	{
		String l = LocaleEssentials.LANGUAGE_DEFAULT;
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, l.equals("tr") ? "Hadis Paylaşımı" : "Hadith Share");
		shareIntent.putExtra(Intent.EXTRA_TEXT, IOEssentialsAndroid.fetchLine("_" + 
				volume + ".txt", page, this) + " " + getResources().getStringArray(R.array.volume)[volume - 1] + " " + page);
		startActivity(Intent.createChooser(shareIntent, l.equals("tr") ? "Paylaş" : "Share"));
	}
	
	/**
	 * Static accessors so package classes can read the current query and fragment.
	 */
	public static String getInputString()
	{
		return inputString;
	}
	
	public static String getWordCandidate()
	{
		return wordCandidate;
	}
	
	private void rateApp()
	{
		// Offers a store rating on the 11th and 111th resume, 3.5 s later, and only if the
		// activity has not stopped meanwhile. The message view can only be found once show() has
		// built the dialog, so it is centred after that call.
		if(runCount == 11 || runCount == 111)
				new Handler().postDelayed(new Runnable()
				{
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run()
					{
						if(!activityStopped)
						{
							AlertDialog dialog = new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(MainActivity.this)).
									setMessage(getResources().getString(R.string.RATEAPP)).
			                		setCancelable(false).
			                		setIcon(android.R.drawable.ic_dialog_info).
			                		setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
			                		{
			                			public void onClick(DialogInterface dialog, int whichButton) 
			                			{
			                				final Intent intent = new Intent(Intent.ACTION_VIEW);
			                				final String tmp = "market://details?id=" + MainActivity.this.getPackageName();
			                				intent.setData(Uri.parse(tmp));
			                				try
			                				{
			                					startActivity(intent);
			                				}
			                				catch(ActivityNotFoundException e)
			                				{                                
			                				}
			                            }
			            		    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
			            		    {
			                				public void onClick(DialogInterface dialog, int whichButton) {}
			                		}).show();
			                		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
			                		messageText.setGravity(Gravity.CENTER);
			                		if(dialog != null && ! dialog.isShowing())
			                			dialog.show();	            
						}
					}
				}, 3500);
	}	
	
	/**
	 * Resets the query, the field and both lists, and the saved list position, so a later search
	 * starts at the top.
	 */
	private void clearSearch()
	{
		scrollIndex = 0;
		scrollTop = 0;
		inputString = "";
		searchField.setText("");
		suggestionsList.setAdapter(new WordAdapter(MainActivity.this, R.layout.suggestions, new ArrayList<String>()));
		resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, new ArrayList<SearchResult>()));
	}
	
	/**
	 * For a logged-in user, fetches this user's row with a blocking call. Only a row updated after
	 * the last local save ("lastSync") overwrites the query and the stored settings. Scroll values
	 * are zeroed because they belong to the other device's screen.
	 */
	private void sync()
	{
		if(ParseUtils.isSuccessfulLogin())
		{
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Ahadith");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try
			{
				parseObject = query.getFirst();
			}
			// no row for this user: an earlier user's object is not reused
			catch (ParseException e){parseObject = null;}
			if(parseObject != null)
				if(parseObject.getUpdatedAt().getTime() > pref.getLong("lastSync", 0))
				{
					if(parseObject.getString("inputString") != null) inputString = parseObject.getString("inputString");
					if(parseObject.getString("wordCandidate") != null) wordCandidate = parseObject.getString("wordCandidate");
					editor.putInt("runCount", parseObject.getInt("runCount"));
					editor.putInt("searchMethod", parseObject.getInt("searchMethod"));
					editor.putInt("suggestionMethod", parseObject.getInt("suggestionMethod"));
					editor.putBoolean("b1", parseObject.getBoolean("b1"));
					editor.putBoolean("b2", parseObject.getBoolean("b2"));
					editor.putBoolean("b3", parseObject.getBoolean("b3"));
					editor.putBoolean("b4", parseObject.getBoolean("b4"));
					editor.putBoolean("b5", parseObject.getBoolean("b5"));
					editor.putBoolean("b6", parseObject.getBoolean("b6"));
					editor.putBoolean("b7", parseObject.getBoolean("b7"));
					editor.putBoolean("b8", parseObject.getBoolean("b8"));
					editor.putBoolean("b9", parseObject.getBoolean("b9"));
					editor.putInt("currentPage", parseObject.getInt("currentPage"));
					editor.putInt("currentVolume", parseObject.getInt("currentVolume"));
					editor.putInt("lastPage", parseObject.getInt("lastPage"));
					editor.putInt("scroll", 0);
					editor.putInt("scrollIndex", 0);
					editor.putInt("scrollTop", 0);
					editor.putInt("selectedTab", parseObject.getInt("selectedTab"));
					editor.apply();
				}
		}
	}
	
	/**
	 * Writes the query, run count, settings, tab and position to this user's row, creating the row
	 * if none exists. After a successful save, lastSync takes the server's update time, so the
	 * next sync() does not re-import this save. A failed save is ignored and leaves lastSync
	 * unchanged.
	 */
	private void saveOnCloud()
	{
		ParseUtils.disablePersistentLogin();
		if(ParseUtils.isSuccessfulLogin())
		{
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Ahadith");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try
			{
				parseObject = query.getFirst();
			}
			// no row for this user: an earlier user's object is not reused
			catch (ParseException e){parseObject = null;}
			if(parseObject == null)
				parseObject = new ParseObject("Ahadith");
			parseObject.put("user", ParseUtils.getCurrentUser());
			parseObject.put("inputString", inputString);
			parseObject.put("runCount", pref.getInt("runCount", 0));
			parseObject.put("wordCandidate", wordCandidate);
			parseObject.put("searchMethod", pref.getInt("searchMethod", 0));
			parseObject.put("suggestionMethod", pref.getInt("suggestionMethod", 0));
			parseObject.put("selectedTab", tabs.getCurrentTab());
			parseObject.put("b1", pref.getBoolean("b1", true));
			parseObject.put("b2", pref.getBoolean("b2", true));
			parseObject.put("b3", pref.getBoolean("b3", true));
			parseObject.put("b4", pref.getBoolean("b4", true));
			parseObject.put("b5", pref.getBoolean("b5", true));
			parseObject.put("b6", pref.getBoolean("b6", true));
			parseObject.put("b7", pref.getBoolean("b7", true));
			parseObject.put("b8", pref.getBoolean("b8", true));
			parseObject.put("b9", pref.getBoolean("b9", true));
			parseObject.put("currentPage", pref.getInt("currentPage", 1));
			parseObject.put("currentVolume", pref.getInt("currentVolume", 1));
			parseObject.put("lastPage", pref.getInt("lastPage", 1));
			try
			{
				parseObject.save();
				editor.putLong("lastSync", parseObject.getUpdatedAt().getTime());
				editor.apply();
			}
			catch (ParseException e){}
		}
	}

	@Override
	public void onSettingsChanged(int searchMethod, int suggestionMethod, boolean b1,
			boolean b2, boolean b3, boolean b4, boolean b5,
			boolean b6, boolean b7, boolean b8, boolean b9)
	{
		boolean reSearch = false;
		// A rerun is triggered if any setting differs from the stored value.
		if(searchMethod != pref.getInt("searchMethod", 0))
			reSearch = true;
		else if(suggestionMethod != pref.getInt("suggestionMethod", 0))
			reSearch = true;
		else if(b1 != pref.getBoolean("b1", true))
			reSearch = true;
		else if(b2 != pref.getBoolean("b2", true))
			reSearch = true;
		else if(b3 != pref.getBoolean("b3", true))
			reSearch = true;
		else if(b4 != pref.getBoolean("b4", true))
			reSearch = true;
		else if(b5 != pref.getBoolean("b5", true))
			reSearch = true;
		else if(b6 != pref.getBoolean("b6", true))
			reSearch = true;
		else if(b7 != pref.getBoolean("b7", true))
			reSearch = true;
		else if(b8 != pref.getBoolean("b8", true))
			reSearch = true;
		else if(b9 != pref.getBoolean("b9", true))
			reSearch = true;
		// New values are stored before the rerun, so the tasks read the updated methods and flags.
		editor.putInt("searchMethod", searchMethod);
		editor.putInt("suggestionMethod", suggestionMethod);
		editor.putBoolean("b1", b1);
		editor.putBoolean("b2", b2);
		editor.putBoolean("b3", b3);
		editor.putBoolean("b4", b4);
		editor.putBoolean("b5", b5);
		editor.putBoolean("b6", b6);
		editor.putBoolean("b7", b7);
		editor.putBoolean("b8", b8);
		editor.putBoolean("b9", b9);
		editor.apply();
		if(reSearch)
		{
			// Starts a fresh suggestion pass for the current query. If the query ends in a space,
			// that pass leads straight to a new search with the new settings.
			SearchEngine.sigTerm = false;
			suggestTask = new SuggestTask();
			suggestTask.execute();
		}
	}
}
