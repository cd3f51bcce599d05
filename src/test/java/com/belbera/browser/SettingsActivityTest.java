/*
 * Drives SettingsActivity under Robolectric, seeding the "settings" preference file before start
 * and then checking both what each control shows and what it writes back to that file. Helpers
 * build the activity fully, read a TextView's text and imitate a finished SeekBar drag. Each test
 * works through clicks and Robolectric's dialog and activity shadows, reading the preferences
 * again after each step.
 */
package com.belbera.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Paired by index with KEYS: the row at ROWS[i] must show and save KEYS[i], so both arrays
     * must keep the same order and length.
     */
    private static final int[] ROWS = {R.id.layoutActionBar, R.id.layoutTabs, R.id.layoutAdblock,
            R.id.layoutJava, R.id.layoutPopups, R.id.layoutImages};
    private static final String[] KEYS = {"autoactionbar", "restoreclosed", "adblock", "java",
            "mixedcontent", "showimages"};

    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests seed and check this one file.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    private SettingsActivity start() {
        // setup() runs create, start and resume, so the views exist and have been filled from the
        // preferences before any test looks them up.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setProgress alone never reaches onStopTrackingTouch, so the listener's stop callback is
     * called by hand to act like the finger lifting.
     */
    private void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void switchesAndSeekBarsShowAndSaveEachSetting() {
        // Text size 80 and speed-dial count 10 are seeded; the asserts below show the text-size
        // bar is offset by 50 while the speed-dial bar is not.
        SharedPreferences.Editor seed = prefs().edit().putInt("textsize", 80).putInt("maxspeeddial", 10);
        for (int i = 0; i < KEYS.length; i++) {
            // Odd indices are seeded true and even ones false, so every switch starts in a known
            // state and both directions of the toggle are covered.
            seed.putBoolean(KEYS[i], i % 2 == 1);
        }
        seed.commit();
        SettingsActivity activity = start();

        for (int i = 0; i < ROWS.length; i++) {
            RelativeLayout row = (RelativeLayout) activity.findViewById(ROWS[i]);
            // Each row's switch is taken as its last child, so a view added after the switch would
            // break this cast.
            Switch toggle = (Switch) row.getChildAt(row.getChildCount() - 1);
            assertEquals(KEYS[i], i % 2 == 1, toggle.isChecked());
            toggle.performClick();
            // The default passed to getBoolean is the seeded value, so the check fails unless the
            // click wrote the flipped value.
            assertEquals(KEYS[i], i % 2 == 0, prefs().getBoolean(KEYS[i], i % 2 == 1));
        }

        SeekBar textSize = (SeekBar) activity.findViewById(R.id.seekBar1);
        // 80 seeded minus 50 gives progress 30.
        assertEquals(30, textSize.getProgress());
        drag(textSize, 70);
        // Progress 70 plus 50 is saved as 120 and shown with a percent sign.
        assertEquals(120, prefs().getInt("textsize", 0));
        assertEquals("120 %", text(activity, R.id.textView2));

        SeekBar speedDials = (SeekBar) activity.findViewById(R.id.seekBar2);
        assertEquals(10, speedDials.getProgress());
        drag(speedDials, 12);
        assertEquals(12, prefs().getInt("maxspeeddial", 0));
        assertEquals("12", text(activity, R.id.textView4));
    }

    @Test
    public void choiceDialogsSaveFlashAgentAndHomepage() {
        SettingsActivity activity = start();

        activity.findViewById(R.id.layoutFlash).performClick();
        // Item index 2 is saved as 3, one more than the index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, prefs().getInt("enableflash", 0));
        assertEquals("On", text(activity, R.id.flashText));

        activity.findViewById(R.id.layoutUserAgent).performClick();
        // Item index 1 is saved as 2, again one more than the index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, prefs().getInt("agentchoose", 0));
        assertEquals("Desktop", text(activity, R.id.agentText));

        activity.findViewById(R.id.layoutHomepage).performClick();
        // Item 1 opens a second dialog with a text field for the address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(address).getView();
        assertEquals("http://www.google.com/", field.getText().toString());
        field.setText("http://example.org/");
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work, which must finish before the saved address and the
        // label can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.org/", prefs().getString("home", null));
        assertEquals("http://example.org/", text(activity, R.id.homepageText));

        activity.findViewById(R.id.layoutHomepage).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // With a typed address saved, the choice dialog opens with item 1 already checked.
        assertEquals(1, choice.getListView().getCheckedItemPosition());
        shadowOf(choice).clickOnItem(0);
        // Item 0 saves "about:home" in place of an address.
        assertEquals("about:home", prefs().getString("home", null));
        assertEquals("Speed dial home", text(activity, R.id.homepageText));
    }

    @Test
    public void backgroundPickedImageIsSavedAndVersionShown() {
        SettingsActivity activity = start();
        // The version label is checked before any click changes the screen.
        assertEquals("1.0", text(activity, R.id.versionCode));

        activity.findViewById(R.id.homeBackground).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real GET_CONTENT-style request, so the image type is read from its
        // EXTRA_INTENT.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", get.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver returns these PNG bytes for the content URI, so the activity can
        // decode a real image.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // A cancelled result comes first, so the file's absence proves that a cancel writes
        // nothing.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent().setData(image));
        assertFalse(activity.getFileStreamPath("AwbBackground").exists());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Only the RESULT_OK delivery leaves a non-empty "AwbBackground" file in the app's files
        // directory.
        assertTrue(activity.getFileStreamPath("AwbBackground").length() > 0);
    }
}
