/*
 * Builds one tab around a WebView and links it to MainActivity through five inner listeners set in
 * the constructor. The page client blocks listed hosts and turns mailto links into a mail intent.
 * The chrome client forwards titles, icons, fullscreen video, new windows and file picks. The
 * download, long-press and touch listeners drive DownloadFile, MainActivity's dialog and its
 * action bar. Address and progress updates pass through isCurrent, while title and icon go into
 * this tab's Title whichever tab is showing. mAdBlock and mAutoActionBar copy two settings that
 * only initializePreferences refreshes, and the ad-host set is static, shared by every tab.
 */
package com.belbera.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * One browser tab: a WebView and its Title. The page's events are handed to MainActivity, which
 * shows them only for the tab on screen (mCurrentView). Settings are read from the "settings"
 * preferences in initializePreferences, when the tab is made and again on every onResume.
 */
class AwbView {
	/**
	 * Used for agentchoose 2 and 3 in initializePreferences; any other value restores
	 * mDefaultUserAgent.
	 */
	private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
	private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
	/**
	 * Hosts from assets/adhosts.txt, read once for all tabs; a host matches itself and its
	 * subdomains.
	 */
	private static Set<String> sAdHosts;
	private final MainActivity mActivity;
	private final WebView mWebView;
	private final Title mTitle;
	private final SharedPreferences mPreferences;
	/**
	 * Taken before initializePreferences first replaces the agent, so agentchoose 1 can return to
	 * the engine's own string after 2 or 3 was in force.
	 */
	private final String mDefaultUserAgent;
	/**
	 * Copies of the adblock and autoactionbar settings, read by shouldInterceptRequest and
	 * ScrollTouchListener on each request or touch; a changed setting reaches them only when
	 * initializePreferences runs again.
	 */
	private boolean mAdBlock;
	private boolean mAutoActionBar;

	/**
	 * A null url loads the "home" setting unless it is about:home, where the home pager is the home
	 * page; an empty url, as for a page's new window, loads nothing.
	 */
	public AwbView(MainActivity activity, String url) {
		mActivity = activity;
		mWebView = new WebView(activity);
		mTitle = new Title(activity);
		mPreferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mDefaultUserAgent = mWebView.getSettings().getUserAgentString();
		// MainActivity.setFavicon copies the drawing cache when the tab has no thumbnail.
		mWebView.setDrawingCacheEnabled(true);
		mWebView.setWebViewClient(new AwbWebViewClient());
		mWebView.setWebChromeClient(new AwbChromeClient());
		mWebView.setDownloadListener(new AwbDownloadListener());
		mWebView.setOnLongClickListener(new WebLongClickListener());
		mWebView.setOnTouchListener(new ScrollTouchListener());
		// Settings go on before any loadUrl below, so the first page already loads with the chosen
		// agent, JavaScript and zoom.
		initializePreferences();
		if (url == null) {
			// contains, not equals: a home of about:home, or any value holding it, loads nothing
			// and leaves MainActivity's home pager in view.
			String home = mPreferences.getString("home", "about:home");
			if (!home.contains("about:home")) {
				loadUrl(home);
			}
		} else if (url.length() > 0) {
			loadUrl(url);
		}
	}

	public void initializePreferences() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(mPreferences.getBoolean("java", true));
		settings.setLoadsImagesAutomatically(mPreferences.getBoolean("showimages", true));
		if (mPreferences.getBoolean("mixedcontent", true)) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		} else {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// A percentage of the normal text size; 100 when unset, and 150 makes text half again as
		// large.
		settings.setTextZoom(mPreferences.getInt("textsize", 100));
		switch (mPreferences.getInt("agentchoose", 1)) {
			case 2:
				settings.setUserAgentString(DESKTOP_USER_AGENT);
				break;
			case 3:
				settings.setUserAgentString(MOBILE_USER_AGENT);
				break;
			default:
				settings.setUserAgentString(mDefaultUserAgent);
				break;
		}
		// enableflash 2 loads plugins on demand and 3 always; 1, the default, and any other value
		// turn them off.
		switch (mPreferences.getInt("enableflash", 1)) {
			case 2:
				settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
				break;
			case 3:
				settings.setPluginState(WebSettings.PluginState.ON);
				break;
			default:
				settings.setPluginState(WebSettings.PluginState.OFF);
				break;
		}
		// A page's new window goes to MainActivity.onCreateWindow.
		settings.setSupportMultipleWindows(true);
		mAdBlock = mPreferences.getBoolean("adblock", true);
		mAutoActionBar = mPreferences.getBoolean("autoactionbar", true);
	}

	private boolean isCurrent() {
		// Identity, not equality: only the very object MainActivity holds as mCurrentView counts.
		return mActivity.mCurrentView == this;
	}

	private boolean isAdHost(String url) {
		// The set is built on the first call from any tab and assigned even after a read error, so
		// a missing or broken file leaves an empty set that is not read again.
		if (sAdHosts == null) {
			Set<String> hosts = new HashSet<String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(mActivity.getAssets().open("adhosts.txt")));
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped and surrounding spaces trimmed, so " a.b " is stored
					// as a.b.
					if (line.trim().length() > 0) {
						hosts.add(line.trim());
					}
				}
				reader.close();
			} catch (Exception e) {
				// Without the list nothing is blocked.
			}
			sAdHosts = hosts;
		}
		// Walks from the full host to its parents, dropping one label at a time: a.b.c tries
		// a.b.c, b.c, then c, and stops when no dot is left. Only whole labels match, so xa.b does
		// not match a listed a.b. A URL with no host, such as about:blank, gives null and is never
		// blocked.
		String host = Uri.parse(url).getHost();
		while (host != null) {
			if (sAdHosts.contains(host)) {
				return true;
			}
			int dot = host.indexOf('.');
			host = dot < 0 ? null : host.substring(dot + 1);
		}
		return false;
	}

	class AwbWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (mAdBlock && isAdHost(url)) {
				// An empty text/plain body answers the request in place of the network, so the
				// page gets a blank resource; returning null lets the WebView fetch normally.
				return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
			}
			return null;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// true tells the WebView the URL is handled, so it does not load the mailto: address
			// itself; any other URL returns false and loads in this tab.
			if (url.startsWith("mailto:")) {
				MailTo mailTo = MailTo.parse(url);
				// MailTo splits the link into recipient, subject, body and cc, and
				// Utils.newEmailIntent builds the send intent from them.
				mActivity.startActivity(Utils.newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A background tab's navigation must not overwrite the address box of the tab on
			// screen.
			if (isCurrent()) {
				mActivity.updateUrl(url);
			}
		}
	}

	class AwbChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (isCurrent()) {
				mActivity.updateProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			mTitle.setTitle(title);
			// update runs for background tabs too, so their drawer rows pick up new titles and
			// icons.
			mActivity.update();
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			mTitle.setFavicon(icon);
			mActivity.update();
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			// Stored only, with no call to update.
			mTitle.setTouchIconUrl(url);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mActivity.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			mActivity.onHideCustomView();
		}

		@Override
		public View getVideoLoadingProgressView() {
			return mActivity.getVideoLoadingProgressView();
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return mActivity.getDefaultVideoPoster();
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// MainActivity's answer is passed back unchanged; sending resultMsg with the new
			// WebView is up to it.
			return mActivity.onCreateWindow(resultMsg);
		}

		/**
		 * MainActivity picks one file; the page gets it as a one-element array, or null on cancel.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			mActivity.openFileChooser(new FileCallback(filePathCallback));
			// true tells the WebView the callback will be answered later, through FileCallback.
			return true;
		}
	}

	static class FileCallback implements ValueCallback<Uri> {
		private final ValueCallback<Uri[]> pageCallback;

		FileCallback(ValueCallback<Uri[]> callback) {
			pageCallback = callback;
		}

		@Override
		public void onReceiveValue(Uri value) {
			// Wraps the single chosen file as a one-element array and passes null through for a
			// cancelled pick.
			pageCallback.onReceiveValue(value == null ? null : new Uri[] { value });
		}
	}

	class AwbDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// A new DownloadFile for each download, built from the address, disposition, type and
			// length.
			new DownloadFile(mActivity, url, contentDisposition, mimetype, contentLength).downloadFileFromUrl();
		}
	}

	/**
	 * Images and links get MainActivity's long-press dialog; anything
	 * else is left to the page, such as text selection.
	 */
	class WebLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			// Describes the element at the last touch; null means nothing is known, so the press
			// is left to the WebView.
			WebView.HitTestResult result = mWebView.getHitTestResult();
			if (result == null) {
				return false;
			}
			int type = result.getType();
			// Plain images, images inside links and text links; other kinds, such as text or edit
			// fields, return false so the WebView's own long press runs.
			if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
					|| type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
				mActivity.webLongPress(type, result.getExtra());
				return true;
			}
			return false;
		}
	}

	/**
	 * With autoactionbar on, a finger moving up (the page scrolls down) hides the action bar and a
	 * finger moving down brings it back; nothing changes during a text selection. Screen positions
	 * are compared, as the WebView itself moves when the bar hides or shows.
	 */
	class ScrollTouchListener implements View.OnTouchListener {
		private float mLastY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only moves count; DOWN and UP just reset mLastY below.
			if (event.getAction() == MotionEvent.ACTION_MOVE && mAutoActionBar && !mActivity.isActionModeShowing()) {
				// Raw screen positions: rawY falling from 300 to 290 (finger moving up) hides a
				// shown bar, rising shows a hidden one, and an equal value changes nothing.
				if (event.getRawY() < mLastY && mActivity.isActionBarShowing()) {
					mActivity.hideActionBar();
				} else if (event.getRawY() > mLastY && !mActivity.isActionBarShowing()) {
					mActivity.showActionBar();
				}
			}
			// Set on every event, DOWN included, so the first MOVE of a gesture compares with the
			// press point and not with the end of the previous gesture.
			mLastY = event.getRawY();
			// false leaves the event to the WebView, so scrolling and clicks still work.
			return false;
		}
	}

	public WebView getWebView() {
		return mWebView;
	}

	public String getUrl() {
		return mWebView.getUrl();
	}

	public String getTitles() {
		return mTitle.getTitle();
	}

	public Bitmap getFavicon() {
		return mTitle.getFavicon();
	}

	public Bitmap getThumbnail() {
		return mTitle.getThumbnail();
	}

	public String getTouchIconUrl() {
		return mTitle.getTouchIconUrl();
	}

	public int getProgress() {
		return mWebView.getProgress();
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void reload() {
		mWebView.reload();
	}

	public void stopLoading() {
		mWebView.stopLoading();
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	public boolean canGoForward() {
		return mWebView.canGoForward();
	}

	public void goForward() {
		mWebView.goForward();
	}

	public void onPause() {
		mWebView.onPause();
	}

	public void onResume() {
		mWebView.onResume();
	}

	public void onDestroy() {
		// Stops any load before destroy; after destroy the WebView must not be used.
		mWebView.stopLoading();
		mWebView.destroy();
	}

	public void pauseTimers() {
		// WebView timers are global: this pauses JavaScript timers and layout for every WebView in
		// the process, not only this tab's.
		mWebView.pauseTimers();
	}

	public void resumeTimers() {
		mWebView.resumeTimers();
	}

	public boolean isShown() {
		return mWebView.isShown();
	}

	public void requestFocus() {
		mWebView.requestFocus();
	}

	public void setVisibility(int visibility) {
		mWebView.setVisibility(visibility);
	}
}
