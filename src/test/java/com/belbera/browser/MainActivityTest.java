/*
 * Drives MainActivity as a user would, through menu items, toolbar buttons, the tab drawer,
 * speed-dial dialogs, long presses, downloads, incoming view intents and configuration changes,
 * then checks tabs, preferences, files and started intents. start points suggestions at a closed
 * local port, so typing never waits on a network, and reports the blank page as loaded, so reload
 * reloads and does not stop. Asynchronous work is awaited by idling the main looper: settle for
 * posted and delayed UI work, awaitFile for background tasks that write a file. HistoryWebView
 * adds history stepping and is turned on only by the history test's Config.
 */
package com.belbera.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // Typed text asks for suggestions: a closed local port answers with none.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("suggesturl", "http://127.0.0.1:1/?q=").commit();
        // setup runs create, start and resume, so the first tab is already open.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the engine reports its blank page as loaded
        shadowOf(web(activity)).getWebChromeClient().onProgressChanged(web(activity), 100);
        return activity;
    }

    private static void settle() {
        // One second of main-looper time lets delayed UI work finish, such as a dialog's action or
        // the pager filling in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String tabs(MainActivity activity) {
        // The tab counter in the action bar.
        return ((TextView) activity.findViewById(R.id.actionbarTabs)).getText().toString();
    }

    private static int tabCount(MainActivity activity) {
        // The drawer list has one row per open tab.
        return ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount();
    }

    /** The engine's part that Robolectric's WebView leaves out: a step within the history. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            // Allowed while the current index plus steps stays inside the list: with four entries
            // and the current at index 3, -3 gives 0 and is allowed, +1 gives 4 and is not.
            int index = copyBackForwardList().getCurrentIndex() + steps;
            return index >= 0 && index < copyBackForwardList().getSize();
        }
    }

    private static WebView web(MainActivity activity) {
        return activity.mCurrentView.getWebView();
    }

    @Test
    public void firstRunSeedsSpeedDialsAndOpensOneTab() {
        MainActivity activity = start();
        // A first run shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first run writes the default speed dials into myPrefs, titles and addresses, and a
        // picture file per slot; slots 1 and 4 are checked here.
        assertEquals("Google", activity.getSharedPreferences("myPrefs", 0).getString("webTitle1", null));
        assertEquals("http://m.ebay.com", activity.getSharedPreferences("myPrefs", 0).getString("webAdress4", null));
        assertTrue(activity.getFileStreamPath("webImage4").exists());
        // One tab is open and the action bar is visible.
        assertEquals("1", tabs(activity));
        assertTrue(activity.getActionBar().isShowing());
        assertNotNull(activity.findViewById(R.id.left_drawer));
    }

    @Test
    public void searchBoxLoadsAddressesAsTypedAndSearchesOtherText() {
        MainActivity activity = start();
        SearchView box = (SearchView) activity.findViewById(R.id.editTextUrl);
        box.setQuery("www.example.com", true);
        assertEquals("http://www.example.com", activity.mCurrentView.getUrl());
        // An address with a scheme loads unchanged.
        box.setQuery("https://example.org/a", true);
        assertEquals("https://example.org/a", activity.mCurrentView.getUrl());
        // Text with a space is searched for instead; the query is encoded and appended last, the
        // space becoming %20.
        box.setQuery("red apples", true);
        assertTrue(activity.mCurrentView.getUrl().startsWith("http://www.google.com/search?"));
        assertTrue(activity.mCurrentView.getUrl().endsWith("&q=red%20apples"));
    }

    private static void toggleDrawer(MainActivity activity) {
        // Clicking the tab counter opens or closes the drawer.
        activity.findViewById(R.id.actionbarTabs).performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Fifty steps of 20 ms, one second in all; computeScroll moves the drawer's slide on at
        // each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        MainActivity activity = start();
        AwbView first = activity.mCurrentView;
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        toggleDrawer(activity);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));
        toggleDrawer(activity);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));
        activity.findViewById(R.id.newTabLayout).performClick();
        settle();
        assertEquals("2", tabs(activity));
        // about:home: the new tab leaves the home pager on screen
        assertNotNull(activity.findViewById(R.id.pager));
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // Picking row 0 makes the first tab current again.
        list.performItemClick(null, 0, 0);
        assertEquals(first, activity.mCurrentView);
        // the row's delete icon closes its tab
        View row = list.getAdapter().getView(0, null, list);
        // Deleting the current tab leaves the other tab on screen.
        row.findViewById(R.id.delete1).performClick();
        assertEquals(1, tabCount(activity));
        assertFalse(first == activity.mCurrentView);
        // a long press on a row closes it too; the last tab is replaced by a fresh one
        activity.findViewById(R.id.newTabLayout).performClick();
        // With two tabs again, the long press on row 1 closes the second.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(1, tabCount(activity));
    }

    @Test
    public void backAtTheStartOfHistoryClosesTheTab() {
        MainActivity activity = start();
        ((SearchView) activity.findViewById(R.id.editTextUrl)).setQuery("www.a.com", true);
        // A new tab opens over the loaded first tab.
        activity.findViewById(R.id.newTabLayout).performClick();
        activity.onBackPressed(); // leaves the pager for the new tab
        assertTrue(activity.mCurrentView.isShown());
        // The new tab has no history to go back in, so back closes it and the first tab returns
        // with its address.
        activity.onBackPressed();
        assertEquals(1, tabCount(activity));
        assertEquals("http://www.a.com", activity.mCurrentView.getUrl());
    }

    @Test
    public void navigationFromMenuDrawerAndBackKey() {
        MainActivity activity = start();
        WebView web = web(activity);
        // Four entries put the current page last, so going back is possible.
        shadowOf(web).pushEntryToHistory("http://a.com/");
        shadowOf(web).pushEntryToHistory("http://b.com/");
        shadowOf(web).pushEntryToHistory("http://c.com/");
        shadowOf(web).pushEntryToHistory("http://d.com/");
        // Menu back, toolbar back and the back key each call goBack once, three in all.
        shadowOf(activity).clickMenuItem(R.id.menu_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.findViewById(R.id.action_back).performClick();
        activity.onBackPressed();
        assertEquals(3, shadowOf(web).getGoBackInvocations());
        // Menu forward and toolbar forward call goForward once each.
        shadowOf(activity).clickMenuItem(R.id.menu_forward);
        activity.findViewById(R.id.action_forward).performClick();
        assertEquals(2, shadowOf(web).getGoForwardInvocations());
        // With the page loaded, reload reloads once.
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // while a page loads, reload stops it instead
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // Progress 40 means a load is running, so the same item stops it and the reload count
        // stays 1.
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // home toggles between the tab and the pager
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        assertFalse(activity.mCurrentView.isShown());
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        assertTrue(activity.mCurrentView.isShown());
    }

    @Test
    @Config(shadows = HistoryWebView.class)
    public void historyPageListsNewestFirstAndGoesToTheTappedEntry() {
        MainActivity activity = start();
        WebView web = web(activity);
        shadowOf(web).pushEntryToHistory("http://a.com/");
        shadowOf(web).pushEntryToHistory("http://b.com/");
        // The history page lists the tab's back-forward entries.
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        settle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // One row per history entry.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Newest first: row 0 is the later entry.
        assertEquals("http://b.com/", ((TextView) row.findViewById(R.id.back_forward_row_title)).getText().toString());
        // Tapping row 1, the older entry, moves the tab there and brings the tab back on screen.
        list.performItemClick(null, 1, 1);
        assertEquals("http://a.com/", web.getUrl());
        assertTrue(activity.mCurrentView.isShown());
    }

    private static GridView speedDialGrid(View view, int start) {
        // Picks the grid whose first item id equals start: ids are zero-based slots, so the first
        // page begins at 0 and the second at 20, which is slot 21.
        if (view instanceof GridView && ((GridView) view).getAdapter().getItemId(0) == start) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = speedDialGrid(((android.view.ViewGroup) view).getChildAt(i), start);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** The dialog's text fields in the order they are laid out. */
    private static List<EditText> fields(View view, List<EditText> found) {
        // Depth-first in child order, so fields come out in layout order.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                fields(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static List<EditText> dialogFields() {
        // The custom view of the most recent dialog.
        return fields(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), new ArrayList<EditText>());
    }

    /** How many of this process's open files have name in their path. */
    private static int openFiles(String name) {
        int open = 0;
        // Each entry is a link to one open file of this process; this works only where /proc
        // exists, as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A file closed between listing and reading throws and is not counted.
                open += Files.readSymbolicLink(fd.toPath()).toString().contains(name) ? 1 : 0;
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return open;
    }

    private static void press(int button) {
        // Clicks the button, then lets the dialog's action finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    @Test
    public void speedDialOpenAddEditMoveDeleteAndNewTab() {
        MainActivity activity = start();
        SharedPreferences dials = activity.getSharedPreferences("myPrefs", 0);
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        settle();
        // The first page's grid, whose ids start at 0.
        GridView grid = speedDialGrid(activity.findViewById(R.id.pager), 0);
        // the page has read its pictures and holds none of them open
        assertEquals(0, openFiles("webImage"));
        // Item id 0 is slot 1, whose address loads in the current tab.
        grid.performItemClick(null, 0, 0);
        settle();
        assertEquals("http://www.google.com", activity.mCurrentView.getUrl());
        // add the current page: the first free slot, 5, is proposed (its picture would be the
        // page as drawn, which Robolectric's WebView never draws)
        shadowOf(activity).clickMenuItem(R.id.menu_speedDial);
        // In the add dialog the first field is the slot number; slots 1 to 4 are taken, so 5 is
        // offered.
        assertEquals("5", dialogFields().get(0).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://www.google.com", dials.getString("webAdress5", null));
        // a number out of range is refused
        activity.findViewById(R.id.action_speeddial).performClick();
        // Slots run from 1 to 40, so 41 brings a message and nothing is saved.
        dialogFields().get(0).setText("41");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter number between 1 and 40", ShadowToast.getTextOfLatestToast());
        assertNull(dials.getString("webAdress6", null));
        // an empty number is refused with a message
        activity.speedDialEdit(1);
        // In the edit dialog the number is the third field; an empty one fails to parse and the
        // exception text is shown.
        dialogFields().get(2).setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NumberFormatException"));
        // The slot keeps its entry after the refused edit.
        assertEquals("http://www.google.com", dials.getString("webAdress1", null));
        // edit slot 1 into the free slot 6: both entries and their images swap
        activity.speedDialEdit(1);
        // Moving slot 1 to the empty slot 6 carries title, address and picture across and leaves
        // slot 1 empty.
        dialogFields().get(2).setText("6");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Google", dials.getString("webTitle6", null));
        assertNull(dials.getString("webAdress1", null));
        assertTrue(activity.getFileStreamPath("webImage6").exists());
        assertFalse(activity.getFileStreamPath("webImage1").exists());
        activity.speedDialEdit(2);
        // The edit dialog's negative button deletes the slot.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(dials.getString("webAdress2", null));
        activity.speedDialEdit(3);
        // The neutral button opens the slot's address in a new tab.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, tabCount(activity));
        assertEquals("http://www.cnn.com", activity.mCurrentView.getUrl());
    }

    @Test
    public void secondSpeedDialPageHoldsTheSlotsAfterMax() {
        MainActivity activity = start();
        // Slot 21 is the first slot past the first page.
        activity.getSharedPreferences("myPrefs", 0).edit().putString("webAdress21", "http://x.org/").commit();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        settle();
        // The second page's grid starts at id 20.
        GridView grid = speedDialGrid(activity.findViewById(R.id.pager), 20);
        // Id 20 is slot 21.
        grid.performItemClick(null, 0, 20);
        assertEquals("http://x.org/", activity.mCurrentView.getUrl());
    }

    private static void longPress(MainActivity activity, int type, String url) {
        // The shadow returns this hit test, then the tab's long-click listener is called directly.
        shadowOf(web(activity)).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        shadowOf(web(activity)).getOnLongClickListener().onLongClick(web(activity));
    }

    /** Idles until the background half of a download task has handed on its result. */
    private static void awaitFile(File file) throws InterruptedException {
        // At most 100 rounds of 50 ms, five seconds in all, idling the main looper each time so
        // the task's main-thread half can run and the file can appear.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageLongPressSavesSetsBackgroundAndOpensTab() throws Exception {
        MainActivity activity = start();
        // A real PNG in the cache, so the long press has a file: URL to fetch.
        File picture = new File(activity.getCacheDir(), "pic.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String url = Uri.fromFile(picture).toString();
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, url);
        // The negative button saves the picture under its own name in the public pictures folder.
        press(AlertDialog.BUTTON_NEGATIVE);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png");
        awaitFile(saved);
        assertTrue(saved.exists());
        longPress(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url);
        // The neutral button stores the picture as the home background file AwbBackground.
        press(AlertDialog.BUTTON_NEUTRAL);
        awaitFile(activity.getFileStreamPath("AwbBackground"));
        assertTrue(activity.getFileStreamPath("AwbBackground").exists());
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, url);
        // The positive button opens the image address in a new tab.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, tabCount(activity));
        assertEquals(url, activity.mCurrentView.getUrl());
    }

    @Test
    public void linkLongPressAddsToSpeedDialCopiesAndOpensTab() {
        MainActivity activity = start();
        longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.org/");
        // For a link, negative opens the speed-dial edit dialog with the link in its address
        // field.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("http://link.org/", dialogFields().get(2).getText().toString());
        longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.org/");
        // Neutral copies the link to the clipboard as a URI clip.
        press(AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://link.org/", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.org/");
        // Positive opens the link in a new tab.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, tabCount(activity));
        assertEquals("http://link.org/", activity.mCurrentView.getUrl());
    }

    @Test
    public void downloadIsConfirmedThenEnqueuedAndFlashGoesToAnotherApp() {
        MainActivity activity = start();
        DownloadListener listener = shadowOf(web(activity)).getDownloadListener();
        // 1500000 bytes; the dialog shows the file name taken from the URL and the size, here 1
        // Mb.
        listener.onDownloadStart("http://files.org/report.pdf", "agent", null, "application/pdf", 1500000);
        assertEquals("report.pdf\n1 Mb", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming enqueues one download and opens the system downloads view.
        press(AlertDialog.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        // This plugin file type skips the dialog: it goes to another app through a view intent and
        // adds no download request.
        listener.onDownloadStart("http://files.org/game.swf", "agent", null, "application/x-shockwave-flash", 10);
        Intent flash = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, flash.getAction());
        assertEquals("http://files.org/game.swf", flash.getDataString());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void linksFromOtherAppsOpenANewTabOrTheCurrentOne() {
        // A view intent that launches the activity loads its address in the first tab.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://start.org/"))).setup().get();
        assertEquals("http://start.org/", launched.mCurrentView.getUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A later view intent opens a second tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://new.org/")));
        assertEquals(2, tabCount(activity));
        assertEquals("http://new.org/", activity.mCurrentView.getUrl());
        Intent same = new Intent(Intent.ACTION_VIEW, Uri.parse("http://same.org/"));
        // With the Origin extra the address replaces the current tab's page instead.
        same.putExtra(activity.getPackageName() + ".Origin", 1);
        controller.newIntent(same);
        assertEquals(2, tabCount(activity));
        assertEquals("http://same.org/", activity.mCurrentView.getUrl());
    }

    @Test
    public void openTabsAreRestoredAfterARestartUnlessTurnedOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.mCurrentView.loadUrl("http://one.org/");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://two.org/")));
        // Destroying the activity saves its open tabs.
        controller.pause().stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both tabs come back, and the tab that was current is current again.
        assertEquals(2, tabCount(restored));
        assertEquals("http://two.org/", restored.mCurrentView.getUrl());
        // With restoreclosed off, a new start opens one fresh tab.
        restored.getSharedPreferences("settings", 0).edit().putBoolean("restoreclosed", false).commit();
        assertEquals(1, tabCount(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void homeBackgroundIsThePickedPictureOrTheDefault() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View home = controller.get().findViewById(R.id.drawer_layout);
        // Without a picture file the home view uses the hill drawable.
        assertEquals(R.drawable.hill, shadowOf(home.getBackground()).getCreatedFromResId());
        // Mode 0 is MODE_PRIVATE; this is the same file the long-press background choice writes.
        FileOutputStream out = controller.get().openFileOutput("AwbBackground", 0);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // onResume reloads the background, now a bitmap read from the file.
        controller.pause().resume();
        assertTrue(home.getBackground() instanceof BitmapDrawable);
        assertFalse(shadowOf(home.getBackground()).getCreatedFromResId() == R.drawable.hill);
    }

    @Test
    public void landscapeGoesFullscreenOnPhonesOnly() {
        MainActivity activity = start();
        // Landscape on the default normal-size screen turns fullscreen on.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Portrait turns it off again.
        RuntimeEnvironment.setQualifiers("+port");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A large screen in landscape stays out of fullscreen.
        RuntimeEnvironment.setQualifiers("+large-land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
