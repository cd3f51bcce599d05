/*
 * Runs a tabbed WebView browser. Each tab is an AwbView stored in mWebViews, with a matching id in
 * mIdList, and the drawer list shows the tabs through mTitleAdapter; mCurrentView is the tab on
 * screen. home() and showTab() swap the DrawerLayout's content child between the ViewPager of home
 * pages and webcontainer, which holds the current tab's WebView. The search box either loads a URL
 * or runs a query, and while the user types, a JsonSearchTask fills sListView, which is added to
 * and removed from the drawer layout. Speed-dial slots are stored as webTitleN/webAdressN strings
 * in "myPrefs" plus webImageN files; onPause saves open tab URLs under "memory" and initializeTabs
 * restores them.
 */
package com.belbera.browser;

import adrt.ADRTLogCatReader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One activity holds all browser UI state; the nested listener classes are inner classes, so they
 * read and change these fields directly.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends FragmentActivity {
    /**
     * Set to true only in onNewIntent after a tab is opened for an incoming URL; picking a tab,
     * creating a tab or closing that tab clears it.
     */
    private boolean mIsNewIntent = false;
	/**
	 * Snapshot of the "maxspeeddial" setting, taken when settings are opened from the menu;
	 * onResume compares the current value with it to decide whether the pager needs rebuilding.
	 */
	private int tempSpeedDial;
	/**
	 * Parallel to mIdList: index i in both lists is the same tab and also row i of the drawer
	 * list.
	 */
	private List<AwbView> mWebViews;
	private List<Integer> mIdList;
	private String mHomepage;
	private String m_lang;
	/**
	 * mIdGenerator counts tabs created since initializeTabs reset it to 0. lastHome is the pager
	 * page home() returns to; 0 is the page the history actions open.
	 */
	private int mIdGenerator,lastHome;
	private SharedPreferences mPreferences;
	private ActionBar mActionBar;
	/**
	 * Held from openFileChooser until onActivityResult passes it a result and drops it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private MainActivity mActivity;
	private TextView nTabs;
	/**
	 * Package-private; other code in the package can reach the current tab here.
	 */
	AwbView mCurrentView;
	private ProgressBar mProgress;
	private RelativeLayout mDrawer;
	private AwbViewAdapter mTitleAdapter;
	private ListView mDrawerList,sListView;
	private DrawerLayout mDrawerLayout;
	private FrameLayout webcontainer;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	private Handler handler;
	/**
	 * True between onActionModeStarted and onActionModeFinished; isActionModeShowing reports it.
	 */
	private boolean mActionMode;
	/**
	 * Most recent suggestion task, kept so a still-running one can be cancelled when the query
	 * changes.
	 */
	private JsonSearchTask jsonSearch;
	private SearchView searchView;
	/**
	 * mCustomView, mOriginalOrientation, mVideoView, mFullscreenContainer and mCustomViewCallback
	 * together describe one fullscreen custom view; they are set in onShowCustomView and cleared
	 * in onHideCustomView.
	 */
	private View mCustomView;
	   private int mOriginalOrientation;
	   private VideoView mVideoView;
	   private FullscreenHolder mFullscreenContainer;
	   private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Cached SDK level, used to choose between old and new platform calls.
	 */
	private int API = Build.VERSION.SDK_INT;
	   
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		// All view and tab setup happens in initialize, which onNewIntent and onResume also call
		// when no current tab exists.
		initialize();
	}

	/**
	 * Builds the layout, listeners and tab lists, then opens the first tabs. Any exception inside
	 * is caught and shown in a dialog through poruka, so a setup failure does not crash the
	 * activity. It can run again on the same instance: existing lists are cleared and reused
	 * rather than replaced.
	 */
	private void initialize() {
		setContentView(R.layout.activity_main);
		try {
			mPreferences = getSharedPreferences("settings", MODE_PRIVATE);
			lastHome = 1;
			if (mIdList != null) {
				mIdList.clear();
			} else {
				mIdList = new ArrayList<Integer>();
			}
			if (mWebViews != null) {
				mWebViews.clear();
			} else {
				mWebViews = new ArrayList<AwbView>();
			}
			// The language code becomes the hl parameter of search URLs in searchQ; an empty code
			// falls back to "en".
			m_lang = getResources().getConfiguration().locale.getLanguage();
			if (m_lang == null || m_lang.length() <= 0)
				m_lang = "en";
			mActivity = this;
			webcontainer = (FrameLayout) findViewById(R.id.content_frame);
            mProgress = (ProgressBar) findViewById(R.id.activity_bar);
            mProgress.setVisibility(View.GONE);
            mDrawer = (RelativeLayout) findViewById(R.id.drawer);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            sListView = (ListView) findViewById(R.id.suggestlist);
            handler = new Handler();
            // Without a stored "home" preference the homepage is "about:home", which
            // NewTabClickListener and deleteTab compare against.
            mHomepage = mPreferences.getString("home", "about:home");
			mTitleAdapter = new AwbViewAdapter(this, mWebViews);
			mDrawerList.setAdapter(mTitleAdapter);
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			mDrawerList.setOnItemLongClickListener(new DrawerItemLongClickListener());
			// The custom DrawerToggle also brings back a hidden action bar while the drawer is
			// being pulled open.
			ActionBarDrawerToggle mDrawerToggle = new DrawerToggle(this,
					mDrawerLayout, R.drawable.ic_drawer,
					R.string.drawer_open, R.string.drawer_close);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			mActionBar = getActionBar();
			assert mActionBar != null;
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setCustomView(R.layout.actionbarcustom);
			nTabs = (TextView) findViewById(R.id.actionbarTabs);
			searchView = (SearchView) findViewById(R.id.editTextUrl);
			searchView.setFocusableInTouchMode(true);
			searchView.setIconified(false);
			searchView.setQueryHint(getResources().getString(R.string.query_hint));
			// The keyboard never takes the whole screen, and its action key is labelled as search.
			searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN|EditorInfo.IME_ACTION_SEARCH);
			searchView.setOnQueryTextListener(queryTextListener);
			searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener());
			viewPager = (ViewPager) findViewById(R.id.pager);
			viewPager.setVerticalScrollBarEnabled(false);
			// Keeps up to two pages on each side of the current page alive, so switching pages
			// does not rebuild them.
			viewPager.setOffscreenPageLimit(2);
			FragmentManager fragmentManager = getSupportFragmentManager();
			pagerAdapter = new MyFragmentPagerAdapter(fragmentManager, mActivity);
			viewPager.setAdapter(pagerAdapter);
			mActionMode = false;
			// The SearchView's inner text field is found by the framework id name
			// "android:id/search_src_text" so that autocomplete can start after a single typed
			// character.
			AutoCompleteTextView theTextArea = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		    theTextArea.setThreshold(1);
		    nTabs.setOnClickListener(new NTabsClickListener());
			RelativeLayout newTabLayout = (RelativeLayout) findViewById(R.id.newTabLayout);
			RelativeLayout historyLayout = (RelativeLayout) findViewById(R.id.action_history);
			RelativeLayout back = (RelativeLayout) findViewById(R.id.action_back);
			RelativeLayout forward = (RelativeLayout) findViewById(R.id.action_forward);
			RelativeLayout home = (RelativeLayout) findViewById(R.id.action_home);
			RelativeLayout speeddial = (RelativeLayout) findViewById(R.id.action_speeddial);
			RelativeLayout settings = (RelativeLayout) findViewById(R.id.action_settings);
			// Each toolbar button may be missing from the inflated layout, so a listener is
			// attached only when its view exists.
			if (newTabLayout != null) {
				newTabLayout.setOnClickListener(new NewTabClickListener());
			}
			if (home != null) {
				home.setOnClickListener(new HomeClickListener());
			}
			if(speeddial != null){
				speeddial.setOnClickListener(new SpeedDialAddClickListener());
			}
			if (historyLayout != null) {
				historyLayout.setOnClickListener(new HistoryClickListener());
			}
			if (back != null) {
				back.setOnClickListener(new BackClickListener());
			}
			if (forward != null) {
				forward.setOnClickListener(new ForwardClickListener());
			}
			if (settings != null) {
				settings.setOnClickListener(new SettingsClickListener());
			}
			// Below API 19 the icon database is opened in the private "icons" directory so
			// WebViews can keep favicons there.
			if (API < Build.VERSION_CODES.KITKAT) {
				WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
			}
			// initializeTabs must run after the fields above are set, because newTab uses nTabs,
			// mTitleAdapter, mDrawerList and mActionBar.
			initializeTabs();
			Utils.firstLoad(this);
		} catch (Exception e) {
			poruka(e.toString());
		}
	}

	/**
	 * Uses the private file "AwbBackground" as the drawer layout background. Any failure,
	 * including a missing or unreadable file, leaves the built-in R.drawable.hill in place
	 * instead. Below API 16 the older setBackgroundDrawable call is used.
	 */
	private void getSpeedHomeBackground() {
		DrawerLayout mainDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		Drawable bmp = null;
		String file = "AwbBackground";
		File bg = getFileStreamPath(file);
		try {
			InputStream is;
			is = new FileInputStream(bg);
			Bitmap _bmpBack = BitmapFactory.decodeStream(is, null, null);
			is.close();
			bmp = new BitmapDrawable(getResources(),_bmpBack);
			if (API < Build.VERSION_CODES.JELLY_BEAN) {
				mainDrawer.setBackgroundDrawable(bmp);
			} else {
				mainDrawer.setBackground(bmp);
			}
		} catch (Exception e) {
			mainDrawer.setBackgroundResource(R.drawable.hill);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onNewIntent(Intent intent) {
		// Keeps the stored adblock flag so it can be put back after the intent's tab is created.
		boolean adBlock = mPreferences.getBoolean("adblock", true);
		// An intent can arrive after the tabs have been torn down; rebuilding first gives
		// mCurrentView a value before it is used below.
		if (mCurrentView == null) {
			initialize();
		}
		String _url = null;
		if (intent != null) {
			_url = intent.getDataString();
		}
		int origin = 0;
			// The extra keyed by package name plus ".Origin" selects the mode: 1 loads into the
			// current tab, and a missing extra reads as 0, which opens a new tab.
			if (intent != null && intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				origin = bundle.getInt(getPackageName()+".Origin");
			}
		if(origin==1){
			if(_url != null && !_url.startsWith("file://")
					&& !_url.trim().regionMatches(true, 0, "javascript:", 0, 11)){
				mCurrentView.loadUrl(_url);
			}
		}else{
			if(_url !=null){
				if(_url.startsWith("file://")){
					_url = null;
				}
				// While newTab runs the stored adblock flag reads false; it is written back to
				// true afterwards only if it was true to begin with.
				if (adBlock) {
					mPreferences.edit().putBoolean("adblock", false).apply();
				}
				newTab(_url, true);
				mIsNewIntent = true;
				if (adBlock) {
					mPreferences.edit().putBoolean("adblock", true).apply();
				}
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void initializeTabs() {
		// Resetting the counter makes the first tab created here id 0, and newTab resumes WebView
		// timers only for that id.
		mIdGenerator = 0;
		String url = null;
		if (getIntent() != null) {
			url = getIntent().getDataString();
			if (url != null) {
				if (url.startsWith("file://")) {
					url = null;
				}
			}
		}
		if (mPreferences.getBoolean("restoreclosed", true)) {
			String urlSet = mPreferences.getString("memory", "");
			// The saved list is cleared before the tabs are rebuilt; onPause writes it again from
			// the tabs that are then open.
			mPreferences.edit().putString("memory", "").apply();
			// Utils.getArray splits the string onPause built, in which each URL is followed by
			// "|$|SEPARATOR|$|".
			String[] array = Utils.getArray(urlSet);
			boolean bool = true;
			int j = 0;
			for (String anArray : array) {
				// Empty entries are skipped; j counts the tabs actually opened.
				if (anArray.length() > 0) {
					newTab(anArray, bool);
					j++;
				}
				// Checked on every pass while exactly one tab is open. For ["x/fortunehome.html",
				// "y"], the first pass opens x, j becomes 1 and the home page appears; the second
				// pass makes j 2, so the check fails.
				if ((j==1) & array[0].endsWith("fortunehome.html")) {
					home(1);
				}
			}
			// A launch URL always gets its own tab after the restored ones; with no launch URL and
			// nothing restored, one blank tab is opened.
			if (url != null) {
				newTab(url, true);
			} else if (j == 0) {
				newTab(null, true);
			}
		} else {
			newTab(url, true);
			// Without a URL the new tab is blank, so home page 1 is shown over it.
			if (url == null) {
				home(1);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActionModeStarted(ActionMode mode) {
		mActionMode = true;
		super.onActionModeStarted(mode);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActionModeFinished(ActionMode mode) {
		mActionMode = false;
		super.onActionModeFinished(mode);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.getItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.getItem(4).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			if (!loadingFinished) {
				menu.getItem(5).setIcon(R.drawable.ic_action_remove);
			} else {
				if(!(mCurrentView.isShown())){
					menu.getItem(5).setIcon(R.drawable.ic_leftright);
				}else{
					menu.getItem(5).setIcon(R.drawable.home3);
				}
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.getItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.getItem(4).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (!(mCurrentView.isShown())) {
                menu.getItem(5).setIcon(R.drawable.ic_leftright);
            } else {
                menu.getItem(5).setIcon(R.drawable.home3);
            }
			if (!loadingFinished) {
				menu.getItem(3).setIcon(R.drawable.ic_action_remove);
			} else {
				menu.getItem(3).setIcon(R.drawable.ic_action_refresh);
			}
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		boolean prefIsTablet = getResources().getBoolean(R.bool.isTablet);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(mCustomView == null){
				setFullscreen(false);
				invalidateOptionsMenu();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(mCustomView == null){
				invalidateOptionsMenu();
				if(!prefIsTablet){
					setFullscreen(true);
				}
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		if(searchView != null){
			// The search field loses focus whenever the menu is built.
			searchView.clearFocus();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				SharedPreferences preferences;
				// The current maxspeeddial value is saved before settings open, so onResume can
				// tell whether it changed.
				preferences = this.getSharedPreferences("settings", MODE_PRIVATE);
				tempSpeedDial = preferences.getInt("maxspeeddial", 20);
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case android.R.id.home:
				break;
			case R.id.menu_speedDial:
				// Nothing happens while the current tab has no URL.
				if(mCurrentView.getUrl() != null){
					speedDialAdd(mCurrentView.getUrl());
				}
				break;
			case R.id.menu_back:
				onBackPressed();
				break;
			case R.id.menu_forward:
				onForwardPressed();
				break;
			case R.id.menu_reload:
				// The reload item doubles as stop: while a page loads it stops it and marks
				// loading as finished; otherwise it reloads.
				if (mCurrentView.isShown()) {
	                if (!loadingFinished) {
	                    mCurrentView.stopLoading();
	    				setIsFinishedLoading();
	                } else {
	                    onLoadPressed();
	                }
	            }
				break;
			case R.id.menu_history:
				home(0);
				break;
			case R.id.menu_home:
                // In portrait, item 5 carries the stop icon during loading, so tapping it stops
                // the load. Otherwise it toggles between the tab and the pager, and a lastHome of
                // 0 is raised to 1 so this button never returns to the history page.
                boolean checkOrientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                if (!loadingFinished & checkOrientation) {
                    mCurrentView.stopLoading();
                    setIsFinishedLoading();
                } else {
					if (!(mCurrentView.isShown())) {
						showTab(mCurrentView);
					} else {
						if (lastHome == 0) {
							lastHome = 1;
						}
						home(lastHome);
					}
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Choosing a tab by hand ends the intent-opened state.
			mIsNewIntent = false;
			selectItem(position);
		}
	}

	private class DrawerItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
			// A long press on a drawer row closes that tab.
			deleteTab(index);
		    return false;
		}
	}

	/**
	 * The position indexes mWebViews directly, relying on the adapter rows being in list order.
	 */
	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawer);
		mDrawerList.setItemChecked(position, true);
		showTab(mWebViews.get(position));
	}

		/**
		 * Runs after a delay. Setting the adapter again makes the pager rebuild its pages, so
		 * changed speed-dial data appears; it then moves to the requested page and empties the
		 * search box.
		 */
		class ShowPagerRunnable implements Runnable {

			private final int currentPage;

			ShowPagerRunnable(int p) {
				currentPage = p;
			}

			public void run() {
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentPage);
				viewPager.requestFocus();
				if(searchView != null){
					searchView.setQuery("", false);
					searchView.clearFocus();
				}
			}
		}

	/**
	 * Waits 200 ms, or 400 ms when the drawer must close first, so the pager rebuild starts after
	 * the drawer has moved.
	 */
	private void refreshGridView(int setPage) {
		int myDelay = 200;
		if (mDrawerLayout.isDrawerOpen(mDrawer)) {
			myDelay = 400;
			mDrawerLayout.closeDrawer(mDrawer);
		}
		handler.postDelayed(new ShowPagerRunnable(setPage), myDelay);
	}

	private class DrawerToggle extends ActionBarDrawerToggle {


		DrawerToggle(Activity act, DrawerLayout drawer, int img, int openI, int closeI) {
			super(act, drawer,img, openI, closeI);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Once the drawer is more than 20% open, a hidden action bar is shown again.
			if(slideOffset > 0.2 & !(mActionBar.isShowing())){
				showActionBar();
			}
			super.onDrawerSlide(drawerView, slideOffset);
		}
	}

	/**
	 * Shows the ViewPager in place of the tab. Page 0 is requested only by the history actions;
	 * any other request goes to the page remembered in lastHome. The pager then rebuilds after a
	 * delay through refreshGridView.
	 */
	private void home(int pageToShow) {
		try {
			if(mCurrentView != null){
				// The tab being covered is paused.
				mCurrentView.onPause();
			}
			if(!mActionBar.isShowing()){
				mActionBar.show();
			}
			// Any nonzero request raises a remembered 0 to 1, and a nonzero request while the
			// pager is already visible always goes to page 1. Example: showTab stored page 2; from
			// the tab, home(1) opens page 2, but from the pager it opens page 1.
			if(pageToShow == 0){
				lastHome = pageToShow;
			}
			boolean pogled = pageToShow!= 0;
			if(pogled & lastHome == 0){
				lastHome = 1;
			}
			if(pageToShow != 0 & viewPager.isShown()){
				lastHome = 1;
			}
			viewPager.setCurrentItem(lastHome);
				// The pager uses pan mode, while showTab switches tabs to resize mode.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				// DrawerLayout takes its first child as content and later children as drawers, so
				// the pager is added before the drawer panel.
				mDrawerLayout.removeAllViews();
				mDrawerLayout.addView(viewPager);
				mDrawerLayout.addView(mDrawer);
			invalidateOptionsMenu();
			refreshGridView(lastHome);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
		if(searchView != null){
			searchView.setQuery("", false);
			searchView.clearFocus();
		}
	}

	@SuppressLint("InlinedApi")
	public void showTab(AwbView tab) {
		if (tab != null) {
			try {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if (mCurrentView != null) {
					// The outgoing tab is paused before mCurrentView changes.
					mCurrentView.onPause();
				}
				mCurrentView = tab;
				// A tab without a WebView shows an empty address and zero progress.
				if (tab.getWebView() != null) {
					updateUrl(tab.getUrl());
					updateProgress(tab.getProgress());
				} else {
					updateUrl("");
					updateProgress(0);
				}
				// Saves the pager page before the pager is removed, so home() can return to it.
				lastHome = viewPager.getCurrentItem();
				mCurrentView.onResume();
                mDrawerLayout.removeAllViews();
                // The container is refilled with the WebView, then the progress bar on top; the
                // container is added as content before the drawer panel.
                webcontainer.removeAllViews();
                webcontainer.addView(mCurrentView.getWebView());
                webcontainer.addView(mProgress);
                mProgress.bringToFront();
                mDrawerLayout.addView(webcontainer);
                mDrawerLayout.addView(mDrawer);
				mCurrentView.requestFocus();
				invalidateOptionsMenu();
				if(searchView != null){
					searchView.clearFocus();
				}
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Creates a tab for url, adds it to the lists and shows it. When self is false, the home pager
	 * is then shown over the new tab.
	 */
	private void newTab(String url, boolean self) {
	    	mIsNewIntent = false; 
		AwbView tab = new AwbView(mActivity, url);
		// Timers are resumed only for the tab with id 0, the first one created since
		// initializeTabs reset the counter.
		if(mIdGenerator == 0){
			tab.resumeTimers();
		}
		// The id is appended at the same moment as the tab, keeping index i of mIdList and
		// mWebViews on the same tab.
		mIdList.add(mIdGenerator);
		mIdGenerator++;
		mWebViews.add(tab);
		nTabs.setBackgroundResource(R.drawable.border);
		// The tab counter shows the new count, and the new last row becomes checked.
		nTabs.setText("" + mWebViews.size());
		mTitleAdapter.notifyDataSetChanged();
		mDrawerList.setItemChecked(mWebViews.size() - 1, true);
		if (!mActionBar.isShowing()) {
			mActionBar.show();
		}
		showTab(tab);
		if (self == false) {
			home(1);
		}
	}

	@SuppressLint("NewApi")
	public void deleteTab(int position) {
		try {
			if (position < mWebViews.size()) {
				int newPos;
				// The checked row is the tab currently on screen.
				int oldPosChecked = mDrawerList.getCheckedItemPosition();
				AwbView tab = mWebViews.get(position);
				if(tab != null){
				boolean isShown = tab.isShown();
					// Closing a tab before the shown one: the shown tab moves up one place.
					// Example: four tabs with tab 3 shown, close 1, newPos is 2, and after removal
					// row 2 is still the same tab.
					if (oldPosChecked > position) {
						mIdList.remove(position);
						newPos = mDrawerList.getCheckedItemPosition() - 1;
						mWebViews.remove(position);
						mDrawerList.setItemChecked(newPos, true);
						tab.onDestroy();
					} else if (oldPosChecked < position) {
						// Closing a tab after the shown one: the shown tab keeps its place.
						mIdList.remove(position);
						mWebViews.remove(position);
						tab.onDestroy();
					} else {
						// Closing the shown tab: when a later tab exists, the tab to the right is
						// shown before removal and takes index position afterwards. Example:
						// close 1 of 4, tab 2 is shown and becomes index 1.
						if (mWebViews.size() > position + 1) {
							mIdList.remove(position);
							newPos = position;
							showTab(mWebViews.get(newPos + 1));
							mWebViews.remove(position);
							mDrawerList.setItemChecked(newPos, true);
							tab.onDestroy();
						} else {
							// The last tab in a list of several: the tab before it is shown.
							if (mWebViews.size() > 1) {
								mIdList.remove(position);
								newPos = position - 1;
								showTab(mWebViews.get(newPos));
								mWebViews.remove(position);
								mDrawerList.setItemChecked(newPos, true);
								tab.onDestroy();
							} else {
							mHomepage = mPreferences.getString("home", "about:home");
							if(mCurrentView.getUrl() == null){
								mIdList.clear();
								mWebViews.clear();
								mCurrentView = null;
								tab.onPause();
								tab.onDestroy();
								newTab(null, true);
							} else if (!mCurrentView.canGoBack() && (mCurrentView.getUrl().startsWith("file://") || mCurrentView.getUrl().startsWith(mHomepage))) {
								this.moveTaskToBack(true);
							} else {
									mIdList.remove(position);
									mWebViews.remove(position);
									tab.onPause();
									tab.onDestroy();
									mCurrentView = null;
									newTab(null, false);
							}
							}
						}
					}
					// After every case the drawer rows and counter refresh; a single tab with a
					// favicon shows the icon instead of the number 1.
					mTitleAdapter.notifyDataSetChanged();
					update();
					if (mWebViews.size() == 1) {
						if (mCurrentView.getFavicon() != null) {
							if (API < Build.VERSION_CODES.JELLY_BEAN) {
								nTabs.setBackgroundDrawable(new BitmapDrawable(getResources(), mCurrentView.getFavicon()));
							} else {
								nTabs.setBackground(new BitmapDrawable(getResources(), mCurrentView.getFavicon()));
							}
							nTabs.setText("");
						} else {
							nTabs.setBackgroundResource(R.drawable.border);
							nTabs.setText("" + mWebViews.size());
						}
					} else {
						nTabs.setBackgroundResource(R.drawable.border);
						nTabs.setText("" + mWebViews.size());
					}
					if (isShown & mIsNewIntent) {
						mIsNewIntent = false;
					}
				}
			}
		} catch (Exception e) {
			poruka(e.toString());
		}
	}

	/**
	 * Keeps the upload callback and asks any app for an openable file of any type, using request
	 * code 1.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent intent) {
	    // Only request code 1 belongs to the file chooser. The callback receives exactly one
	    // value, null when the user cancels or no data comes back, and is then dropped so it is
	    // never answered twice.
	    if(requestCode==1)
	    {
	        if (null == mUploadMessage) return;
	        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
	                : intent.getData();
	        mUploadMessage.onReceiveValue(result);
	        mUploadMessage = null;

	    }
	}

	private void searchQ(String url) {// search for term in url
			mDrawerLayout.closeDrawer(mDrawer);
			// A query typed over the pager first brings the current tab back and removes the
			// suggestion list.
			if(!(mCurrentView.isShown())){
				showTab(mCurrentView);
			}
			if (sListView.getParent() != null) {
				mDrawerLayout.removeView(sListView);
			}
		if (!(url.startsWith("http://")) && !(url.startsWith("https://")) && !(url.startsWith("file:///"))) {
			if (url.startsWith("www.") || url.startsWith("192.")) {
				mCurrentView.loadUrl("http://" + url);
			} else if (url.startsWith("m.")) {
				mCurrentView.loadUrl("http://" + url);
			} else {
				mCurrentView.loadUrl("http://www.google.com/search?&source=android-browser&hl=" + m_lang + "&q=" + Uri.encode(url));
			}
		} else {
			mCurrentView.loadUrl(url);
		}
		if(searchView != null){
			// The box keeps the text as typed, not the rewritten URL.
			searchView.setQuery(url, false);
			searchView.clearFocus();
		}
	}

	/**
	 * The suggestion list goes away as soon as the search box loses focus.
	 */
	private class SearchFocusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (sListView.getParent() != null) {
				if (!hasFocus) {
					mDrawerLayout.removeView(sListView);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	public View getVideoLoadingProgressView() {
		View frame = null;
		try {
			frame =  LayoutInflater.from(this.getBaseContext()).inflate(
					R.layout.videoprogress,  (ViewGroup) findViewById(R.id.drawer_layout), false);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
		return frame;
	}

	/**
	 * Saves a new speed-dial slot from the add dialog. The number must lie from 1 to maxSd; input
	 * that is not a number raises an exception that is caught and shown in a toast.
	 */
	class AddSpeedDialListener implements DialogInterface.OnClickListener {
	private final EditText sNum;
	private final int maxSd;
	private final EditText sName;
	private final EditText sAdress;
		
	AddSpeedDialListener(EditText num, int max, EditText n, EditText a){
		sNum = num;
		maxSd = max;
		sName = n;
		sAdress = a;
	}
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
		String newNumber;
			try{
				newNumber = sNum.getText().toString();
				int nSpeedDial = Integer.parseInt(newNumber);
				if(nSpeedDial >= 1 & nSpeedDial <= maxSd){
					SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("webTitle" + String.valueOf(nSpeedDial), sName.getText().toString());
					editor.putString("webAdress" + String.valueOf(nSpeedDial), sAdress.getText().toString());
					// commit writes synchronously, so the slot is stored before its image is made
					// and the pager rebuilds.
					editor.commit();
					dialog.dismiss();
					// The tab's thumbnail, or a page capture, is saved as this slot's image.
					setTouchIcon(nSpeedDial);
					// Slots above half of maxSd live on page 2. Example: maxSd 40, slot 25 opens
					// page 2 and slot 20 opens page 1.
					if (nSpeedDial > maxSd / 2) {
						refreshGridView(2);
					} else {
						refreshGridView(1);
					}
				}else{
					Toast.makeText(mActivity, "Enter number between 1 and " + maxSd, Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e){
				Toast.makeText(mActivity, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Updates a slot from the edit dialog: the same number overwrites title and address, and a
	 * different number swaps both entries and their image files.
	 */
	class EditSpeedDialListener implements DialogInterface.OnClickListener {
		private final EditText sNum;
		private final int maxSd;
		private final int nSpeedDial;
		private final EditText sName;
		private final EditText sAdress;
		
		EditSpeedDialListener(EditText num, int max, int nSD, EditText n, EditText a){
			sNum = num;
			maxSd = max;
			nSpeedDial = nSD;
			sName = n;
			sAdress = a;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String newNumber = sNum.getText().toString();
			int newSpeedDialNumber;
			// Input that is not a number is shown in a toast, as in the add dialog.
			try {
				newSpeedDialNumber = Integer.parseInt(newNumber);
			} catch (NumberFormatException e) {
				Toast.makeText(mActivity, e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (newSpeedDialNumber >= 1 & newSpeedDialNumber <= maxSd) {
			if(newSpeedDialNumber == nSpeedDial){
			SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("webTitle" + String.valueOf(nSpeedDial), sName.getText().toString());
			editor.putString("webAdress" + String.valueOf(nSpeedDial), sAdress.getText().toString());
			editor.commit();
			} else {
				String newNumber2 = String.valueOf(newSpeedDialNumber);
				SharedPreferences settings2 = getSharedPreferences("myPrefs", MODE_PRIVATE);
				// The target slot's current values are read first; if it was empty they are null,
				// and writing null under the old keys removes that entry.
				String nT = settings2.getString("webTitle" + newNumber2, null);
				String nA = settings2.getString("webAdress" + newNumber2,null);
				SharedPreferences.Editor editor;
				editor = getSharedPreferences("myPrefs", MODE_PRIVATE).edit();
				editor.putString("webTitle" + newNumber2,sName.getText().toString());
				editor.putString("webAdress" + newNumber2,sAdress.getText().toString());
				editor.putString("webTitle" + String.valueOf(nSpeedDial), nT);
				editor.putString("webAdress" + String.valueOf(nSpeedDial), nA);
				editor.commit();
				String nI = "webImage" + newNumber2;
				String nI2 = "webImage" + String.valueOf(nSpeedDial);
				File old;
				File iNew;
				File iOld;
				// Images are swapped through the temporary file "webImageTemp". Example: moving 3
				// to 7 with both images present renames webImage7 to the temp file, webImage3 to
				// webImage7, then the temp file to webImage3. Without a webImage7, webImage3 is
				// only renamed.
				iNew = getFileStreamPath("webImageTemp");
				old = getFileStreamPath(nI);
				iOld = getFileStreamPath(nI2);
			if(old.exists()){
				old.renameTo(iNew);
				iOld.renameTo(old);
				iNew.renameTo(iOld);
			} else if(iOld.exists()){
				iOld.renameTo(old);
			}
			}
			dialog.dismiss();
			// The page is chosen from the slot's original number, not the new one.
			if (nSpeedDial > maxSd / 2) {
				refreshGridView(2);
			} else {
				refreshGridView(1);
			}
			} else {
			Toast.makeText(mActivity, "Enter number between 1 and " + maxSd,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Removes a slot: writing null deletes both keys, and the slot's image file is deleted.
	 */
	class DeleteSpeedDialListener implements DialogInterface.OnClickListener {
		private final int nSpeedDial;
		private final int maxSd;
		
		DeleteSpeedDialListener(int nSD, int max){
			nSpeedDial = nSD;
			maxSd=max;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("webTitle" + String.valueOf(nSpeedDial), null);
			editor.putString("webAdress" + String.valueOf(nSpeedDial), null);
			editor.commit();
			dialog.dismiss();
			String nB = "webImage" + String.valueOf(nSpeedDial);
			File fileBitmap = getFileStreamPath(nB);
			fileBitmap.delete();
			if (nSpeedDial > maxSd / 2) {
				refreshGridView(2);
			} else {
				refreshGridView(1);
			}
		}
	}

	/**
	 * Opens the slot's stored address in a new tab that is shown at once.
	 */
	class NewTabFromSpeedDialListener implements DialogInterface.OnClickListener {
		private final String wAdress;
		
		NewTabFromSpeedDialListener(String w){
			wAdress = w;
		}
				
		@Override
		public void onClick(DialogInterface dialog, int which) {
			newTab(wAdress, true);
			dialog.dismiss();
		}
	}

	/**
	 * Loads a stored slot into the current tab after bringing that tab on screen; an empty slot
	 * does nothing.
	 */
	public void speedDialOpen(int speedDialNumber) {
		String sA = null;
		SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
		sA = settings.getString("webAdress" + String.valueOf(speedDialNumber), null);
		if(sA != null){
			showTab(mCurrentView);
			mCurrentView.loadUrl(sA);
		}
	}

	/**
	 * Opens the add dialog, prefilled with the current tab's title, the given address and the
	 * first empty slot number.
	 */
	private void speedDialAdd(String webAddress){
		String newAdress;
		String newTitle;
		int nSpeedDial = 1;
		// There are twice the configured count of slots, one set per pager page; the default 20
		// gives 40.
		int maxSd = getSharedPreferences("settings", MODE_PRIVATE).getInt("maxspeeddial", 20) * 2;
		String nA;
		SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		// Finds the lowest slot with no address; when every slot is full the proposal stays 1.
		// Example: slots 1 to 3 filled gives 4.
		for (int i = 1; i <= maxSd; i++) {
			nA = settings.getString("webAdress" + String.valueOf(i), null);
			if (nA == null) {
				nSpeedDial = i;
				break;
			}
			nSpeedDial = 1;
		}
		dialog.setTitle(R.string.title_addspeed);
		TextView hNumber = new TextView(this);
		hNumber.setTextSize(17);
		hNumber.setTextColor(Color.GRAY);
		hNumber.setText("   " + getResources().getString(R.string.title_position) + ": ");
		EditText sName = new EditText(this);
		sName.setHint("Web site name");
		sName.setMaxLines(2);
		EditText sAdress = new EditText(this);
		sAdress.setHint("Web site adress");
		sAdress.setMaxLines(2);
		EditText sNum = new EditText(this);
		sNum.setHint("Speed dial 1-" + maxSd);
		sNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		newTitle = null;
		try {
			// A failure to read the title leaves the name field empty.
			newTitle = mCurrentView.getTitles();
		} catch (Exception e) {
			newTitle = "";
		}
		newAdress = webAddress;
		sName.setText(newTitle);
		sAdress.setText(newAdress);
		sNum.setText("" + nSpeedDial);
		sNum.selectAll();

		LinearLayout linearlayout1 = new LinearLayout(getApplicationContext());
		linearlayout1.setOrientation(LinearLayout.HORIZONTAL);
		linearlayout1.addView(hNumber);
		linearlayout1.addView(sNum);
		LinearLayout linearlayout = new LinearLayout(getApplicationContext());
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.addView(linearlayout1);
		linearlayout.addView(sName);
		linearlayout.addView(sAdress);
		dialog.setView(linearlayout);
		dialog.setPositiveButton(R.string.action_ok,new AddSpeedDialListener(sNum, maxSd, sName, sAdress));
		dialog.setNegativeButton(R.string.action_cancel,new CancelListener());

		AlertDialog alert = dialog.create();
		alert.show();
		// The dialog's window exists only after show, so the keyboard is forced visible
		// afterwards.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Opens the edit dialog for a filled slot, with buttons to save or move it, delete it, or open
	 * it in a new tab. An empty slot shows nothing, and errors are reported in a toast.
	 */
	public void speedDialEdit(final int nSpeedDial) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
			int maxSd;
			maxSd = getSharedPreferences("settings", MODE_PRIVATE).getInt("maxspeeddial",20) * 2;
			dialog.setTitle(getResources().getString(R.string.title_editspeed)+ " " + Integer.toString(nSpeedDial));
			EditText sName = new EditText(this);
			sName.setHint("Web site name");
			sName.setMaxLines(2);
			EditText sAdress = new EditText(this);
			sAdress.setHint("Web site adress");
			sAdress.setMaxLines(2);
			EditText sNum = new EditText(this);
			sNum.setMaxLines(1);
			sNum.setHint("New position 1-" + maxSd);
			sNum.setText(String.valueOf(nSpeedDial));
			sNum.setInputType(InputType.TYPE_CLASS_NUMBER);
			TextView hNumber = new TextView(this);
			hNumber.setTextSize(17);
			hNumber.setTextColor(Color.GRAY);
			hNumber.setText("   " + getResources().getString(R.string.title_position)+ ": ");
			String nT = null;
			String nA = null;
			SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
			nT = settings.getString("webTitle" + String.valueOf(nSpeedDial),null);
			nA = settings.getString("webAdress" + String.valueOf(nSpeedDial),null);
			if(nA != null){
				sName.setText(nT);
				sAdress.setText(nA);
				LinearLayout linearlayout = new LinearLayout(getApplicationContext());
				linearlayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout linear = new LinearLayout(getApplicationContext());
				linear.setOrientation(LinearLayout.HORIZONTAL);
				linear.addView(hNumber);
				linear.addView(sNum);
				linearlayout.addView(sName);
				linearlayout.addView(sAdress);
				linearlayout.addView(linear);
				dialog.setView(linearlayout);
				dialog.setPositiveButton(R.string.action_ok, new EditSpeedDialListener(sNum, maxSd,nSpeedDial, sName, sAdress));
				dialog.setNegativeButton(R.string.action_delete, new DeleteSpeedDialListener(nSpeedDial, maxSd));
				dialog.setNeutralButton(R.string.action_new_tab,new NewTabFromSpeedDialListener(nA));
				AlertDialog alert = dialog.create();
				alert.show();
				alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The tab counter toggles the drawer, takes a highlight colour, and 100 ms later gets its
	 * normal look back.
	 */
	class NTabsClickListener implements View.OnClickListener {
		
		class UpdateTabsRunnable implements Runnable {

			/**
			 * update() restores the counter first; a single tab that has a favicon then shows the
			 * favicon instead of the thumbnail.
			 */
			public void run() {
				update();
				if (mWebViews.size() == 1) {
	                if (mCurrentView.getFavicon() != null) {
	                    if (API < Build.VERSION_CODES.JELLY_BEAN) {
	                        nTabs.setBackgroundDrawable(new BitmapDrawable(getResources(), mCurrentView.getFavicon()));
	                    } else {
	                        nTabs.setBackground(new BitmapDrawable(getResources(), mCurrentView.getFavicon()));
	                    }
	                    nTabs.setText("");
	                } else {
	                    nTabs.setBackgroundResource(R.drawable.border);
	                }
	            } else {
	                nTabs.setBackgroundResource(R.drawable.border);
	                nTabs.setText("" + mWebViews.size());
	            }
			}
		}

		@Override
		public void onClick(View view) {
			nTabs.setBackgroundColor(Color.parseColor("#4fa5d5"));
			if (mDrawerLayout.isDrawerOpen(mDrawer)) {
				mDrawerLayout.closeDrawer(mDrawer);
			} else {
				mDrawerLayout.openDrawer(mDrawer);
			}
			handler.postDelayed(new UpdateTabsRunnable(), 100);
		}
	}

	class NewTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The homepage is read again because settings may have changed it. With "about:home"
			// the new tab gets the home pager over it; with any other homepage only the tab is
			// shown.
			mHomepage = mPreferences.getString("home", "about:home");
			if (mHomepage != null && mHomepage.contains("about:home")) {
				newTab(null, false);
			} else {
				newTab(null, true);
			}
		}
	}

	class HomeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// As with the home menu item, the button never goes back to the history page.
			if(lastHome == 0){
				lastHome = 1;
			}
			home(lastHome);
		}
	}

	class SpeedDialAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(mCurrentView.getUrl() != null){
			speedDialAdd(mCurrentView.getUrl());
			}
		}
	}


	class HistoryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// History opens pager page 0, and only when a tab exists.
			if (mCurrentView != null) {
				home(0);
			}
		}
	}

	/**
	 * Toolbar back follows the same priority as onBackPressed, except that closing the drawer does
	 * not end the handling: suggestions, then the pager, then fullscreen video, then page history;
	 * only when none of these applies is the tab closed.
	 */
	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (mDrawerLayout.isDrawerOpen(mDrawer)) {
				mDrawerLayout.closeDrawer(mDrawer);
			}
			try {
			if (sListView.getParent() != null) {
				mDrawerLayout.removeView(sListView);
			} else {

				if (mCurrentView != null) {

					if (viewPager.isShown()) {
						showTab(mCurrentView);
					} else if(mCustomView != null){
						onHideCustomView();
					} else if (mCurrentView.canGoBack() ) {
						mCurrentView.goBack();
					} else {
						int index = mDrawerList.getCheckedItemPosition();
						deleteTab(index);

					if(!mActionBar.isShowing()){
						mActionBar.show();
					}
					}
				}
			}} catch (Exception e) {
				poruka(e.toString());
			}
		}
	}

	class ForwardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (mCurrentView != null) {
				mDrawerLayout.closeDrawer(mDrawer);
				if (mCurrentView.canGoForward()) {
					mCurrentView.goForward();
				}
			}
		}
	}

	/**
	 * Unlike the settings menu item, this does not save tempSpeedDial first.
	 */
	class SettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(mActivity, SettingsActivity.class));
		}
	}

	/**
	 * One listener instance is created with the activity and attached in initialize.
	 */
	private final SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener();

	@SuppressWarnings("CanBeFinal")
	class SearchQueryListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String s) {
			searchQ(s);
			if(searchView != null){
			searchView.clearFocus();
			}
			if (sListView.getParent() != null) {
				mDrawerLayout.removeView(sListView);
			}
			return true;
		}

		@Override
		public boolean onQueryTextChange(String query) {
			if ((query.length() > 0) & !(query.startsWith("http")) & !(query.startsWith("www"))) {
				mDrawerLayout.closeDrawer(mDrawer);
				if (sListView.getParent() == null) {
					mDrawerLayout.addView(sListView);
				}
				try {
					if (jsonSearch != null && jsonSearch.getStatus() == AsyncTask.Status.RUNNING) {
						jsonSearch.cancel(true);
					}
					jsonSearch = new JsonSearchTask(mActivity, query, sListView, searchView);
					jsonSearch.execute(query);
				} catch (Exception e) {
					Toast.makeText(mActivity, e.toString(), Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
			return false;
		}
	}


	public void updateUrl(String url) {
		if(url != null){
			if(url.startsWith("file://")){
				url = "";
			}
			searchView.setQuery(url,false);
			searchView.clearFocus();
		}
	}

	/**
	 * 100 hides the bar and marks loading as finished; any other value marks loading in progress.
	 * Both paths invalidate the menu, so the stop or refresh icons follow every progress call.
	 */
	public void updateProgress(int progress) {
		if (!mProgress.isShown()) {
			mProgress.setVisibility(View.VISIBLE);
		}
		mProgress.setProgress(progress);
		if (progress == 100) {
			mProgress.setVisibility(View.INVISIBLE);
			setIsFinishedLoading();
		} else {
			setIsLoading();
		}
	}

	/**
	 * Forces the finished state and refreshes the drawer rows; the counter shows the thumbnail
	 * only when there is one tab and it has a thumbnail, and shows the tab count otherwise.
	 */
	public void update() {
		updateProgress(100);
		mTitleAdapter.notifyDataSetChanged();
		Bitmap icon = mCurrentView.getThumbnail();
		boolean kprovjera = (icon != null) & (mWebViews.size() == 1);
		if (kprovjera) {
			if (API < Build.VERSION_CODES.JELLY_BEAN) {
				nTabs.setBackgroundDrawable(new BitmapDrawable(getResources(), icon));
			} else {
				nTabs.setBackground(new BitmapDrawable(getResources(), icon));
			}
			nTabs.setText("");
		} else {
			nTabs.setBackgroundResource(R.drawable.border);
			nTabs.setText("" + mWebViews.size());
		}
	}

	/**
	 * Puts a page's fullscreen view on top of the window. A null view is ignored; while one is
	 * already shown the new one is refused through its callback. The requested orientation is
	 * saved for onHideCustomView, the view goes full size into a FullscreenHolder on the decor
	 * view, the tab is hidden, and a focused VideoView child gets listeners that end fullscreen.
	 */
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (view == null) {
			return;
			}

			if (mCustomView != null && callback != null) {
			callback.onCustomViewHidden();
			return;
			}

			FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setKeepScreenOn(true);
			mOriginalOrientation = getRequestedOrientation();
			FrameLayout decor = (FrameLayout)getWindow().getDecorView();
			mFullscreenContainer = new FullscreenHolder(this);
			mCustomView = view;
			mFullscreenContainer.addView(mCustomView, layoutParameters);
			decor.addView(mFullscreenContainer, layoutParameters);
			setFullscreen(true);
			mCurrentView.setVisibility(View.GONE);
			if (view instanceof FrameLayout) {
			if (((FrameLayout)view).getFocusedChild() instanceof VideoView) {
			mVideoView = (VideoView)((FrameLayout)view).getFocusedChild();
			mVideoView.setOnErrorListener(new VideoCompletionListener());
			mVideoView.setOnCompletionListener(new VideoCompletionListener());
			}
			}
			mCustomViewCallback = callback;	 
			}

			/**
			 * onError returns false, so MediaPlayer also calls onCompletion, and a playback error
			 * ends fullscreen too.
			 */
			private class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
			}

			@Override
			public void onCompletion(MediaPlayer mp) {
			onHideCustomView();
			}
			}

			/**
			 * Reverses onShowCustomView, but only when both the view and its callback are set and
			 * a tab exists. Fullscreen stays on in landscape, in line with onConfigurationChanged.
			 * The callback is invoked only below API 19, and anything it throws is ignored.
			 */
			public void onHideCustomView() {

			if (mCustomView == null || mCustomViewCallback == null)
			return;
			if(mCurrentView != null){	 
			mCurrentView.setVisibility(View.VISIBLE);

			mCustomView.setKeepScreenOn(false);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullscreen(false);
			}
			FrameLayout decor = (FrameLayout)getWindow().getDecorView();
			if (decor != null)
			decor.removeView(mFullscreenContainer);
			if (API < Build.VERSION_CODES.KITKAT) {
			try {
			mCustomViewCallback.onCustomViewHidden();
			} catch (Throwable t) { }
			}
			mFullscreenContainer = null;
			mCustomView = null;
			if (mVideoView != null) {
			mVideoView.setOnErrorListener(null);
			mVideoView.setOnCompletionListener(null);
			mVideoView = null;
			}
			setRequestedOrientation(mOriginalOrientation);
			}
			}

	/**
	 * Sets or clears only FLAG_FULLSCREEN and keeps the other window flags. When leaving
	 * fullscreen, the system UI is made visible on the custom view, or on the current tab's
	 * WebView when no custom view exists.
	 */
	private void setFullscreen(boolean enabled) {
	Window win = getWindow();
	WindowManager.LayoutParams winParams = win.getAttributes();
	final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	if (enabled) {
	winParams.flags |= bits;
	} else {
	winParams.flags &= ~bits;
	if (mCustomView != null) {
		mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	} else {
		mCurrentView.getWebView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
	}
	win.setAttributes(winParams);
	}

	public Bitmap getDefaultVideoPoster() {
	return BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_media_play);
	}

	/**
	 * Lets a page open a window: a new tab is created, and its WebView is handed back through the
	 * transport in the message before the message is sent to finish the request.
	 */
	public boolean onCreateWindow(Message resultMsg) {
		if (resultMsg == null) {
			return false;
		}
		newTab("", true);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(mCurrentView.getWebView());
		resultMsg.sendToTarget();
		return true;
	}

	/**
	 * Back closes the drawer, then the suggestion list, then leaves the pager, then ends
	 * fullscreen video, then goes back in history, and finally closes the tab. Only with no
	 * current tab does the activity's default back run.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mDrawer)) {
			mDrawerLayout.closeDrawer(mDrawer);
		} else {
			try {
				if (sListView.getParent() != null) {
					mDrawerLayout.removeView(sListView);
				} else if (mCurrentView != null) {
					if (viewPager.isShown()) {
						showTab(mCurrentView);
					} else if (mCustomView != null) {
						onHideCustomView();
					} else if (mCurrentView.canGoBack()) {
						mCurrentView.goBack();
					} else {
						deleteTab(mDrawerList.getCheckedItemPosition());
						if (!mActionBar.isShowing()) {
							mActionBar.show();
						}
					}
				} else {
					super.onBackPressed();
				}
			} catch (Exception e) {
				poruka(e.toString());
			}
		}
	}

	private void onForwardPressed() {
		if (mDrawerLayout.isDrawerOpen(mDrawer)) {
			mDrawerLayout.closeDrawer(mDrawer);
		}
		// Forward works only while the tab is visible, not over the pager.
		if (mCurrentView.isShown() & mCurrentView.canGoForward()) {
			mCurrentView.goForward();
		}
	}

	private void onLoadPressed() {
		mCurrentView.reload();
	}

	@Override
	protected void onResume() {
		// The action bar may have been hidden, for example in fullscreen.
		if(mActionBar != null){
			if(!(mActionBar.isShowing())){
				mActionBar.show();
			}
		}
		mDrawerLayout.closeDrawer(mDrawer);
		if (mCurrentView != null) {
			mCurrentView.resumeTimers();
			mCurrentView.onResume();
		} else {
			// No current tab means the state was lost, so everything is rebuilt.
			initialize();
		}
		if (mWebViews != null){
			for (int i = 0; i < mWebViews.size(); i++) {
				if(mWebViews.get(i) != null){
				// Each tab reloads its preferences, so changes made in settings apply when the
				// user returns.
				mWebViews.get(i).initializePreferences();

				}else{
					mWebViews.remove(i);
				}
			}
		} else {
			initialize();
		}
		SharedPreferences preferences;
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		int maxSD = preferences.getInt("maxspeeddial", 20);
		// A changed slot count rebuilds the pager on page 1.
		if(maxSD != tempSpeedDial){
			tempSpeedDial = maxSD;
			refreshGridView(1);
		}
		getSpeedHomeBackground();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Timers are paused and any fullscreen video is closed before the tab list is saved.
		if (mCurrentView != null) {
			mCurrentView.pauseTimers();
			mCurrentView.onPause();
		}
		 if (mCustomView != null)
	            onHideCustomView();
		boolean restoreclosed = mPreferences.getBoolean("restoreclosed", true);
			if (restoreclosed) {
				// Each non-null URL is followed by the separator; two tabs a and b give
				// "a|$|SEPARATOR|$|b|$|SEPARATOR|$|". Tabs without a URL are not saved.
				String urlStrings = "";
				for (int i=0;i<mWebViews.size();i++) {
					if (mWebViews.get(i).getUrl() != null) {
						urlStrings = urlStrings+mWebViews.get(i).getUrl()+"|$|SEPARATOR|$|";
					}
				}
				mPreferences.edit().putString("memory",urlStrings).apply();
			}
			super.onPause();
		}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so the two calls always come in
		// pairs.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public boolean isActionBarShowing() {
		return mActionBar.isShowing();
	}
	
	public boolean isActionModeShowing() {
		return mActionMode;
	}

	/**
	 * setShowHideAnimationEnabled is looked up by reflection on the action bar's concrete class so
	 * the bar appears without animation. If the lookup or the call fails, the error goes to poruka
	 * and the bar is not shown, because show comes after the call.
	 */
	public void showActionBar() {
		if (!mActionBar.isShowing()) {
			try {
				Method method = mActionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
				method.invoke(getActionBar(), false);
				mActionBar.show();
			} catch (Exception e) {
				poruka(e.toString());
			}
		}
	}

	/**
	 * Same reflection as showActionBar; on failure the bar stays visible.
	 */
	public void hideActionBar() {
		if (mActionBar.isShowing()) {
			try {
				Method method = mActionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
				method.invoke(getActionBar(), false);
				mActionBar.hide();
			} catch (Exception e) {
				poruka(e.toString());
			}
		}
	}

	/**
	 * Read by onPrepareOptionsMenu and the menu handlers to choose between stop and refresh;
	 * changed only through the two setters below, which also invalidate the menu.
	 */
	private boolean loadingFinished = true;

	private void setIsLoading() {
		loadingFinished = false;
		invalidateOptionsMenu();
	}

	private void setIsFinishedLoading() {
		loadingFinished = true;
		invalidateOptionsMenu();
	}

	/**
	 * The local image is written first; when the page declares a touch icon, a download for slot i
	 * is started as well.
	 */
	private void setTouchIcon(int i){
		setFavicon(i);
			if(mCurrentView.getTouchIconUrl() != null){
				DownloadImageTask getIcon = new DownloadImageTask(mActivity,i);
				getIcon.execute(mCurrentView.getTouchIconUrl());
			}
	}

	/**
	 * Uses the tab's thumbnail scaled to 80x80, or else a copy of the WebView's drawing cache
	 * cropped to its top-left 200x200 pixels, and writes it as the PNG file webImage<i> in private
	 * storage.
	 */
	private void setFavicon(int i){
		Bitmap bit = mCurrentView.getThumbnail();
		String webImage;
		FileOutputStream webImageOut;
		if(bit != null){
			bit = Bitmap.createScaledBitmap(bit, 80, 80, true);
		} else {
			Bitmap skin =  mCurrentView.getWebView().getDrawingCache();
			bit = Bitmap.createBitmap(skin);
			bit = Bitmap.createBitmap(bit, 0, 0, 200, 200);
		}
try{
		webImage = "webImage" + i;
		webImageOut = openFileOutput(webImage, MODE_PRIVATE);
		bit.compress(Bitmap.CompressFormat.PNG, 100, webImageOut);
		webImageOut.flush();
		webImageOut.close();
	} catch (Exception e) {
		poruka(e.toString());
	}
	}

	/**
	 * Shows s in a plain alert dialog with no buttons; it is used as the error report throughout.
	 */
	private void poruka(String s){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(s);
        AlertDialog message = builder.create();
        message.show();
	}

	/**
	 * Starts a download of url under the file name guessed for it.
	 */
	class SaveImageListener implements DialogInterface.OnClickListener {

		private final String fileName;
		private final String url;
		
		SaveImageListener(String f, String u){
			fileName = f;
			url = u;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DownloadImageBitmap download = new DownloadImageBitmap(mActivity,fileName);
			download.execute(url);
			dialog.dismiss();
		}
	}

	class SetBackgroundListener implements DialogInterface.OnClickListener {

		private final String url;
		
		SetBackgroundListener(String u){
			url=u;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The download runs as a task, and the background is reapplied from the stored file
			// straight after it starts.
			DownloadImageBackground background = new DownloadImageBackground(mActivity);
			background.execute(url);
			getSpeedHomeBackground();
			dialog.dismiss();

		}
	}
	
	class OpenImageInTabListener implements DialogInterface.OnClickListener {

		private final String url;
		
		OpenImageInTabListener(String u){
			url=u;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			newTab(url, true);
			dialog.dismiss();
		}
	}
	
	class SpeedDialFromUrlListener implements DialogInterface.OnClickListener {
		private final String url;
		
		SpeedDialFromUrlListener(String u){
			url=u;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			speedDialAdd(url);
			dialog.dismiss();
		}
	}

	class CopyUrlListener implements DialogInterface.OnClickListener {
		private final String url;
		
		CopyUrlListener(String u){
			url = u;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The link goes on the clipboard as a raw URI with the label "URI".
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newRawUri("URI", Uri.parse(url));
			clipboard.setPrimaryClip(clip);
			dialog.dismiss();
			Toast.makeText(mActivity, "Url copied to Clipboard", Toast.LENGTH_SHORT).show();
		}
	}

	class OpenLinkInTabListener implements DialogInterface.OnClickListener {
		private final String url;
		
		OpenLinkInTabListener(String u){
			url = u;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			newTab(url, true);
			dialog.dismiss();
		}
	}

	/**
	 * Builds the long-press dialog for a page element. Images get image actions (save, use as
	 * background, open in a tab), and links get link actions (speed dial, copy, open in a tab).
	 * Any other type shows a dialog with no title or buttons.
	 */
	public void webLongPress(int typeLong, String url){
		// The file name is guessed from the URL alone, with no content disposition or MIME type.
		String guessFileName = URLUtil.guessFileName(url, null, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		if (typeLong == WebView.HitTestResult.IMAGE_TYPE || typeLong == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			dialog.setTitle(R.string.title_image);
			dialog.setMessage(url);
			dialog.setNegativeButton(R.string.action_saveimage,new SaveImageListener(guessFileName, url));
			dialog.setNeutralButton(R.string.action_setbackground,new SetBackgroundListener(url));
			dialog.setPositiveButton(R.string.action_new_tab,new OpenImageInTabListener(url));
		} else if (typeLong == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
			dialog.setTitle("URL");// link address
			dialog.setMessage(url);
			dialog.setNegativeButton(R.string.action_speeddial,new SpeedDialFromUrlListener(url));
			dialog.setNeutralButton(R.string.action_copyurl,new CopyUrlListener(url));
			dialog.setPositiveButton(R.string.action_new_tab,new OpenLinkInTabListener(url));
		}
		AlertDialog alert = dialog.create();
		alert.show();
	}
}
