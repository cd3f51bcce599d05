/*
 * Exercises AwbView inside a Robolectric-built MainActivity. It calls the callbacks of the
 * WebViewClient and WebChromeClient the tab registered, taken from the WebView's shadow, and
 * checks what MainActivity shows, starts or stores in response. web, client and chrome always look
 * up mCurrentView, so after a tab change they return the new tab's objects unless a test kept the
 * earlier WebView in a local. Settings are written to the settings preferences before an activity
 * is built, or followed by pause and resume, because a tab reads them only when it is made or
 * resumed.
 */
package com.belbera.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AwbViewTest {

    private MainActivity start() {
        // setup takes the activity through create, start and resume, so the first tab exists.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView web(MainActivity activity) {
        return activity.mCurrentView.getWebView();
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    private static WebChromeClient chrome(WebView web) {
        return shadowOf(web).getWebChromeClient();
    }

    private static String text(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // The address box is a SearchView, whose text is its query; the other ids read here are
        // TextViews.
        return (view instanceof SearchView ? ((SearchView) view).getQuery() : ((TextView) view).getText()).toString();
    }

    private static SharedPreferences.Editor settings() {
        // The file AwbView reads; mode 0 is MODE_PRIVATE, and values stay for activities built
        // later in the same test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
    }

    /** A finger at screen height y, given to the WebView in its own coordinates as the window would;
     * returns whether the action bar shows. */
    private static boolean touch(MainActivity activity, int action, float y) {
        int[] at = new int[2];
        web(activity).getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(0, 0, action, 100, y, 0);
        // offsetLocation moves getY into the WebView's coordinates but leaves getRawY at y, which
        // is what ScrollTouchListener compares.
        event.offsetLocation(0, -at[1]);
        web(activity).dispatchTouchEvent(event);
        event.recycle();
        // Runs the show or hide work posted to the main looper before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getActionBar().isShowing();
    }

    @Test
    public void progressAddressTitleAndFaviconFollowThePage() {
        MainActivity activity = start();
        WebView web = web(activity);
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.activity_bar);
        // 40 is mid-load, so the bar is visible and holds that value.
        chrome(web).onProgressChanged(web, 40);
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getProgress() == 40);
        client(web).onPageStarted(web, "http://127.0.0.1/a", null);
        assertEquals("http://127.0.0.1/a", text(activity, R.id.editTextUrl));
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        chrome(web).onReceivedTitle(web, "Page A");
        chrome(web).onReceivedIcon(web, icon);
        // 100 ends the load and hides the bar.
        chrome(web).onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 0 of the drawer list is this first tab.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Page A", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertSame(icon, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.favicon1)).getDrawable()).getBitmap());
        // Once another tab is on screen, this one changes neither the address nor the bar.
        activity.findViewById(R.id.newTabLayout).performClick();
        assertEquals("2", text(activity, R.id.actionbarTabs));
        // web still names the first tab's WebView, which is no longer current.
        client(web).onPageStarted(web, "http://127.0.0.1/b", null);
        chrome(web).onProgressChanged(web, 30);
        // The new tab has no address yet, so the box stays empty, and 30 never reached the bar.
        assertEquals("", text(activity, R.id.editTextUrl));
        assertTrue(bar.getProgress() != 30);
    }

    /** The page asks for a file, the chooser app answers; returns what the page got. */
    private static Uri[] pickFile(MainActivity activity, int resultCode, Intent data) {
        // Uri.EMPTY marks that the callback never ran, so a null result means the page really got
        // null.
        final Uri[][] got = { { Uri.EMPTY } };
        assertTrue(chrome(web(activity)).onShowFileChooser(web(activity), value -> got[0] = value, null));
        // MainActivity asks for the file through a system chooser started for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Delivers the chooser's answer to the activity's result handling.
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        return got[0];
    }

    @Test
    public void fileChooserGetsThePickedFileOrNullOnCancel() {
        MainActivity activity = start();
        Uri picked = Uri.parse("content://files/picked.txt");
        assertArrayEquals(new Uri[] { picked }, pickFile(activity, Activity.RESULT_OK, new Intent().setData(picked)));
        assertNull(pickFile(activity, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void fullscreenVideoCoversTheWindowUntilBack() {
        MainActivity activity = start();
        WebView web = web(activity);
        assertNotNull(chrome(web).getVideoLoadingProgressView());
        assertNotNull(chrome(web).getDefaultVideoPoster());
        View video = new View(activity);
        chrome(web).onShowCustomView(video, () -> { });
        // The video view is placed in a FullscreenHolder attached directly to the window's decor
        // view, over everything else.
        View holder = (View) video.getParent();
        assertTrue(holder instanceof FullscreenHolder);
        assertSame(activity.getWindow().getDecorView(), holder.getParent());
        assertEquals(View.GONE, web.getVisibility());
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(fullscreen, activity.getWindow().getAttributes().flags & fullscreen);
        // Back leaves fullscreen: the holder is removed, the page shown again and the flag
        // cleared.
        activity.onBackPressed();
        assertNull(holder.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreen);
    }

    @Test
    public void pagesNewWindowOpensAsNewTab() {
        MainActivity activity = start();
        WebView opener = web(activity);
        final Message[] sent = new Message[1];
        // Records the message MainActivity sends once the new window is set.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> { sent[0] = msg; return true; });
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        // The transport travels in resultMsg; MainActivity fills it with the new tab's WebView
        // before sending.
        assertTrue(chrome(opener).onCreateWindow(opener, false, true, handler.obtainMessage(1, transport)));
        // Delivers the sent message to the handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(web(activity), transport.getWebView());
        assertNotNull(sent[0]);
        // The new window starts blank, as AwbView loads nothing for an empty url.
        assertNull(activity.mCurrentView.getUrl());
        assertEquals("2", text(activity, R.id.actionbarTabs));
    }

    @Test
    public void fingerMovingUpHidesActionBarAndDownBringsItBack() {
        MainActivity activity = start();
        // DOWN only records 300; the bar is showing from the start.
        assertTrue(touch(activity, MotionEvent.ACTION_DOWN, 300));
        // 290 is higher on screen than 300, a finger moving up, so the bar hides.
        assertFalse(touch(activity, MotionEvent.ACTION_MOVE, 290));
        // The page moves up under the finger when the bar goes; that is no move down.
        assertFalse(touch(activity, MotionEvent.ACTION_MOVE, 280));
        // 290 after 280 is a move down, so the bar returns; 300 after it keeps it shown.
        assertTrue(touch(activity, MotionEvent.ACTION_MOVE, 290));
        assertTrue(touch(activity, MotionEvent.ACTION_MOVE, 300));

        // With the setting off the same upward move keeps the bar; a new activity is built so its
        // tab reads the setting.
        settings().putBoolean("autoactionbar", false).commit();
        activity = start();
        touch(activity, MotionEvent.ACTION_DOWN, 300);
        assertTrue(touch(activity, MotionEvent.ACTION_MOVE, 290));
    }

    @Test
    public void adBlockEmptiesListedHostsAndTheirSubdomainsOnly() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = web(controller.get());
        // A listed host gets an empty body: the first read already returns -1.
        assertEquals(-1, client(web).shouldInterceptRequest(web, "http://doubleclick.net/ad.js").getData().read());
        // A subdomain of a listed host is blocked too.
        assertNotNull(client(web).shouldInterceptRequest(web, "https://ad.g.doubleclick.net/x?y=1"));
        assertNull(client(web).shouldInterceptRequest(web, "http://127.0.0.1/page.html"));
        // A host that merely ends with a listed host's text is a different host and loads.
        assertNull(client(web).shouldInterceptRequest(web, "http://notdoubleclick.net/ad.js"));
        settings().putBoolean("adblock", false).commit();
        // onResume makes the open tab reread adblock, so the same address now loads.
        controller.pause().resume();
        assertNull(client(web).shouldInterceptRequest(web, "http://doubleclick.net/ad.js"));
    }

    @Test
    public void changedSettingsApplyToOpenTabOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebSettings web = web(controller.get()).getSettings();
        // The engine's own agent, which agentchoose 1 must bring back.
        String defaultAgent = web.getUserAgentString();
        assertTrue(web.getJavaScriptEnabled());
        settings().putBoolean("java", false).putBoolean("showimages", false).putBoolean("mixedcontent", false)
                .putInt("textsize", 150).putInt("agentchoose", 2).commit();
        controller.pause().resume();
        assertFalse(web.getJavaScriptEnabled());
        assertFalse(web.getLoadsImagesAutomatically());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getMixedContentMode());
        assertEquals(150, web.getTextZoom());
        // agentchoose 2 sets DESKTOP_USER_AGENT, which contains X11.
        assertTrue(web.getUserAgentString().contains("X11"));
        settings().putInt("agentchoose", 1).commit();
        controller.pause().resume();
        assertEquals(defaultAgent, web.getUserAgentString());
    }

    @Test
    public void newTabLoadsHomeAddressOrShowsHomePager() {
        MainActivity activity = start();
        activity.findViewById(R.id.newTabLayout).performClick();
        // The default home is about:home: the new tab stays blank and the pager shows.
        assertNull(activity.mCurrentView.getUrl());
        assertTrue(activity.findViewById(R.id.pager).isShown());

        settings().putString("home", "http://127.0.0.1/home.html").commit();
        activity.findViewById(R.id.newTabLayout).performClick();
        // A real home address loads in the next new tab, and the tab itself is shown.
        assertEquals("http://127.0.0.1/home.html", activity.mCurrentView.getUrl());
        assertTrue(web(activity).isShown());
        assertEquals("3", text(activity, R.id.actionbarTabs));
    }

    @Test
    public void mailtoLinkStartsMailIntent() {
        MainActivity activity = start();
        WebView web = web(activity);
        assertTrue(client(web).shouldOverrideUrlLoading(web, "mailto:a@b.c?subject=s&body=t&cc=d@e.f"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The send intent is typed as a mail message and carries recipient, subject and cc taken
        // from the link.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("s", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { "d@e.f" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
        // Other links return false, leaving the WebView to load them, and start no activity.
        assertFalse(client(web).shouldOverrideUrlLoading(web, "http://127.0.0.1/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
