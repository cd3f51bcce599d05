/*
 * Runs the browser's settings screen over the private "settings" SharedPreferences file, showing
 * each stored value in the views of the settings layout and writing changes back as the user acts.
 * onCreate inflates the layout and calls initSettings, which reads every key, fills the labels and
 * seek bars, adds six switches in code and attaches the row, seek bar and switch listeners. All
 * writes go through the one shared editor, and each listener that writes commits at once, so no
 * save step runs when the screen closes. The flash, user agent and homepage rows open
 * single-choice dialogs that store the picked index plus one. The background row starts an image
 * chooser with request code 1, and onActivityResult saves the chosen picture as a JPEG in the
 * app's private files.
 */
package com.belbera.browser;

import adrt.ADRTLogCatReader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

public class SettingsActivity extends Activity {

    /**
     * The preferences are read once in initSettings and again when a dialog opens, so a dialog
     * always preselects the value last committed.
     */
    private SharedPreferences mPreferences;
    /**
     * A single editor is shared by every listener; each put is followed by commit, so no change
     * waits for a later save.
     */
    private SharedPreferences.Editor mEditPrefs;
    private TextView mFlashTextView;
    private TextView mAgentTextView;
    private TextView mHomepageText;
    /**
     * The inner listener classes use this as the dialog context, because inside them "this" is the
     * listener and not the activity.
     */
    private Activity mActivity;
    /**
     * The value "about:home" stands for the built-in home page; any other string is treated as a
     * custom address.
     */
    private String mHomepage;
    /**
     * Flash and agent choices are 1-based (1 to 3), while dialog item indexes are 0-based, so the
     * code subtracts or adds one when it crosses between them.
     */
    private int mFlashChoice;
    private int mAgentChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        mActivity = this;
        
        // Must run after setContentView, because initSettings looks up every view with
        // findViewById.
        initSettings();
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the up button that initSettings enables, just closes the screen
        // without checking which item was chosen.
        finish();
        return true;

    }

    private void initSettings() {

        ActionBar actionbar = getActionBar();
        assert actionbar != null;
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // The key names and defaults read below must match the ones the listeners write back, or a
        // saved change would not appear the next time the screen opens.
        mPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        mEditPrefs = mPreferences.edit();

        mFlashTextView = (TextView) findViewById(R.id.flashText);
        mAgentTextView = (TextView) findViewById(R.id.agentText);
        mHomepageText = (TextView) findViewById(R.id.homepageText);

        // All six switches default to on when their key has never been saved.
        boolean autoactionbar = mPreferences.getBoolean("autoactionbar", true);
        boolean restoreclosed = mPreferences.getBoolean("restoreclosed", true);
        boolean adblock = mPreferences.getBoolean("adblock", true);
        boolean java = mPreferences.getBoolean("java", true);
        boolean mixedcontent = mPreferences.getBoolean("mixedcontent", true);
        boolean showimages = mPreferences.getBoolean("showimages", true);

        // A default of 1 selects the first dialog entry: the default agent and flash off.
        mAgentChoice = mPreferences.getInt("agentchoose", 1);
        mFlashChoice = mPreferences.getInt("enableflash", 1);

        mHomepage = mPreferences.getString("home", "about:home");
        mHomepageText.setText(mHomepage);

        // Any stored value that contains "about:home" shows the built-in home page label instead
        // of the raw string.
        if (mHomepage.contains("about:home")) {
            mHomepageText.setText(R.string.action_homepage);
        }

        TextView textSize = (TextView) findViewById(R.id.textView2);
        SeekBar textSizeSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        // The seek bar holds the percentage minus 50, so the default of 100 % becomes progress 50.
        // Text size is 15 + 15 * (progress - 50) / 100 with integer division: progress 50 gives
        // 15, and progress 0 gives 15 - 7 = 8.
        int progress = mPreferences.getInt("textsize", 100) - 50;
        textSizeSeekBar.setProgress(progress);
        textSize.setTextSize(15 + (15 * (progress - 50) / 100));
        // The label shows the stored percentage itself, such as "100 %", not the seek bar
        // progress.
        textSize.setText(mPreferences.getInt("textsize", 100) + " %");
        // The listener is attached after setProgress, so restoring the position does not trigger
        // onProgressChanged.
        textSizeSeekBar.setOnSeekBarChangeListener(new TextSizeListener(textSize));

        TextView speedDialNumberTextView = (TextView) findViewById(R.id.textView4);
        SeekBar speedDialNumberSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        // Unlike text size, the speed dial seek bar uses the stored count directly as its
        // progress, with no offset.
        int maxSpeedDial = mPreferences.getInt("maxspeeddial", 20);
        speedDialNumberSeekBar.setProgress(maxSpeedDial);
        speedDialNumberTextView.setTextSize(17);
        speedDialNumberTextView.setText(maxSpeedDial + "");
        speedDialNumberSeekBar.setOnSeekBarChangeListener(new SpeedDialListener(speedDialNumberTextView));

        // This fallback text is shown if the package lookup fails.
        String versionCode = "HOLO";
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionCodeTextView = (TextView) findViewById(R.id.versionCode);
        versionCodeTextView.setText(versionCode + "");

        // A stored value outside 1 to 3 leaves the label with whatever text the layout gives it.
        switch (mAgentChoice) {

            case 1:
                mAgentTextView.setText(getResources().getString(R.string.agent_default));
                break;
            case 2:
                mAgentTextView.setText(getResources().getString(R.string.agent_desktop));
                break;
            case 3:
                mAgentTextView.setText(getResources().getString(R.string.agent_mobile));
                break;
            default:
                break;

        }

        // verify if flash player is installed
        boolean flashInstalled = false;
        try {

            // getApplicationInfo throws NameNotFoundException when the package is absent, so the
            // empty catch below leaves flashInstalled false.
            if (getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0) != null) {

                flashInstalled = true;

            }

        } catch (PackageManager.NameNotFoundException e) {

        }


        // When the player is installed the suffix is just one space; otherwise it appends the
        // not-installed notice to every flash label below.
        String flashNotInstalled = " " ;
        if (flashInstalled == false) {
            flashNotInstalled = " - " + getResources().getString(R.string.flash_notinstalled);
        }

        switch (mFlashChoice) {

            case 1:
                mFlashTextView.setText(getResources().getString(R.string.flash_off) + flashNotInstalled);
                break;
            case 2:
                mFlashTextView.setText(getResources().getString(R.string.flash_ondemand) + flashNotInstalled);
                break;
            case 3:
                mFlashTextView.setText(getResources().getString(R.string.flash_on) + flashNotInstalled);
                break;
            default:
                break;

        }

        RelativeLayout layoutActionBar = (RelativeLayout) findViewById(R.id.layoutActionBar);
        RelativeLayout layoutTabs = (RelativeLayout) findViewById(R.id.layoutTabs);
        RelativeLayout layoutAdblock = (RelativeLayout) findViewById(R.id.layoutAdblock);
        RelativeLayout layoutJava = (RelativeLayout) findViewById(R.id.layoutJava);
        RelativeLayout layoutPopups = (RelativeLayout) findViewById(R.id.layoutPopups);
        RelativeLayout layoutImages = (RelativeLayout) findViewById(R.id.layoutImages);

        // The switches are made in code and added as children of the existing row layouts, so the
        // layout file holds no switch views.
        final Switch switchActionBar = new Switch(this);
        final Switch switchTabs = new Switch(this);
        final Switch switchAdblock = new Switch(this);
        final Switch switchJava = new Switch(this);
        final Switch switchPopups = new Switch(this);
        final Switch switchImages = new Switch(this);

        layoutActionBar.addView(switchActionBar);
        layoutTabs.addView(switchTabs);
        layoutAdblock.addView(switchAdblock);
        layoutJava.addView(switchJava);
        layoutPopups.addView(switchPopups);
        layoutImages.addView(switchImages);

        // select the current status
        switchActionBar.setChecked(autoactionbar);
        // States are set before initSwitch attaches listeners, so restoring them commits nothing.
        switchTabs.setChecked(restoreclosed);
        switchAdblock.setChecked(adblock);
        switchJava.setChecked(java);
        switchPopups.setChecked(mixedcontent);
        switchImages.setChecked(showimages);

        // initialize the on/off listener
        initSwitch(switchActionBar, switchTabs, switchAdblock, switchJava, switchPopups, switchImages);

        RelativeLayout flashLayout = (RelativeLayout) findViewById(R.id.layoutFlash);
        RelativeLayout agentLayout = (RelativeLayout) findViewById(R.id.layoutUserAgent);
        RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.layoutHomepage);
        RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.homeBackground);

        // Each helper attaches a click listener to its whole row, so a tap anywhere in that row
        // opens the matching dialog or chooser.
        flash(flashLayout);

        agent(agentLayout);

        homepage(homepageLayout);

        homeBackground(backgroundLayout);

    }

    /**
     * The parameter order matches the keys autoactionbar, restoreclosed, adblock, java,
     * mixedcontent and showimages, so swapping arguments would write one switch into another's
     * key.
     */
    private void initSwitch(Switch switchActionBar, Switch switchTabs, Switch switchAdblock, Switch switchJava,
                            Switch switchPopups, Switch switchImages) {

        switchActionBar.setOnCheckedChangeListener(new AutoActionBarListener());
        switchTabs.setOnCheckedChangeListener(new RestoreClosedListener());
        switchAdblock.setOnCheckedChangeListener(new AdblockListener());
        switchJava.setOnCheckedChangeListener(new JavaListener());
        switchPopups.setOnCheckedChangeListener(new MixedContentListener());
        switchImages.setOnCheckedChangeListener(new ShowImagesListener());

    }

    private void flash(RelativeLayout relativeLayout) {

        relativeLayout.setOnClickListener(new FlashClickListener());

    }

    private void agent(RelativeLayout relativeLayout) {

        relativeLayout.setOnClickListener(new AgentClickListener());

    }

    /**
     * Opens a free-text dialog for a custom homepage. The field starts with the stored address, or
     * with a default address when the stored value starts with "about:", so no internal value is
     * ever offered for editing.
     */
    private void homePicker() {

        AlertDialog.Builder homepageDialog = new AlertDialog.Builder(mActivity);

        homepageDialog.setTitle(getResources().getString(R.string.title_custom_homepage));
        final EditText getHome = new EditText(this);

        // show current home
        mHomepage = mPreferences.getString("home", "about:home");
        assert mHomepage != null;

        if (!mHomepage.startsWith("about:")) {
            getHome.setText(mHomepage);
        } else {
            getHome.setText("http://www.google.com/");
        }

        homepageDialog.setView(getHome);
        // Only the positive button saves; dismissing the dialog any other way leaves the stored
        // homepage unchanged.
        homepageDialog.setPositiveButton(getResources().getString(R.string.action_ok), new HomepageDialogListener(getHome));
        homepageDialog.show();

    }

    private void homepage(RelativeLayout homepageLayout) {

        homepageLayout.setOnClickListener(new HomepageClickListener());

    }

    private void homeBackground(RelativeLayout relativeLayout) {

        relativeLayout.setOnClickListener(new BackgroundClickListener());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 1 is the one BackgroundClickListener uses, so results from other requests
        // are ignored.
        if (requestCode == 1) {

            Uri selectedImageUri = null;
            if (intent != null) {
                // A cancelled pick or a missing intent leaves the URI null, and nothing is
                // written.
                if (resultCode == RESULT_OK) {

                    // Get the uri from data
                    selectedImageUri = intent.getData();

                }
            }
            if (null != selectedImageUri) {

                try {
                    // load the bitmap
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    if (bitmap != null) {
                        // save in the app's private files
                        FileOutputStream out = openFileOutput("AwbBackground", MODE_PRIVATE);
                        // Quality 100 is the highest JPEG setting; opening in MODE_PRIVATE
                        // replaces any earlier background file instead of appending to it.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    // Any failure while decoding or writing is shown to the user as the exception
                    // text in a long toast.
                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                }

            }

        }

    }

    /**
     * Only forwards to the framework; nothing needs saving here because every change is committed
     * as it is made.
     */
    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Opens the flash mode dialog with the stored 1-based choice converted to a 0-based checked
     * item, so stored 2 preselects "on demand".
     */
    class FlashClickListener implements View.OnClickListener {

        public void onClick(View v) {

            AlertDialog.Builder flashChoiceDialog = new AlertDialog.Builder(mActivity);
            flashChoiceDialog.setTitle(getResources().getString(R.string.title_flashplayer));
            final CharSequence[] choices = new CharSequence[3];
            choices[0] = getResources().getString(R.string.flash_off);
            choices[1] = getResources().getString(R.string.flash_ondemand);
            choices[2] = getResources().getString(R.string.flash_on);

            mFlashChoice = mPreferences.getInt("enableflash", 1);
            flashChoiceDialog.setSingleChoiceItems(choices, mFlashChoice - 1, new FlashChoiceListener());
            flashChoiceDialog.setNeutralButton(getResources().getString(R.string.action_ok), new FlashOkListener());
            flashChoiceDialog.setOnCancelListener(new FlashCancelListener());
            flashChoiceDialog.show();

        }


        /**
         * Saves as soon as an item is tapped, before OK is pressed, storing index plus one. The
         * new label omits the not-installed suffix that initSettings adds.
         */
        class FlashChoiceListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {

                mEditPrefs.putInt("enableflash", which + 1);
                mEditPrefs.commit();
                switch (which + 1) {

                    case 1:
                        mFlashTextView.setText(getResources().getString(R.string.flash_off));
                        break;
                    case 2:
                        mFlashTextView.setText(getResources().getString(R.string.flash_ondemand));
                        break;
                    case 3:
                        mFlashTextView.setText(getResources().getString(R.string.flash_on));
                        break;
                    default:
                        break;

                }

            }


        }

        /**
         * OK only closes the dialog, since the choice was already committed on tap.
         */
        class FlashOkListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {

            }

        }

        /**
         * Cancelling does not revert the choice, because the tap already committed it.
         */
        class FlashCancelListener implements DialogInterface.OnCancelListener {

            public void onCancel(DialogInterface dialog) {

            }

        }

    }

    /**
     * Same pattern as the flash dialog: the stored 1-based agent choice is re-read and shown as a
     * 0-based checked item.
     */
    class AgentClickListener implements View.OnClickListener {

        public void onClick(View v) {

            AlertDialog.Builder agentChoiceDialog = new AlertDialog.Builder(mActivity);
            agentChoiceDialog.setTitle(getResources().getString(R.string.title_user_agent));
            final CharSequence[] choices = new CharSequence[3];
            choices[0] = getResources().getString(R.string.agent_default);
            choices[1] = getResources().getString(R.string.agent_desktop);
            choices[2] = getResources().getString(R.string.agent_mobile);

            mAgentChoice = mPreferences.getInt("agentchoose", 1);
            agentChoiceDialog.setSingleChoiceItems(choices, mAgentChoice - 1,
                    new AgentChoiceListener());
            agentChoiceDialog.setNeutralButton(getResources().getString(R.string.action_ok), new AgentOkListener());
            agentChoiceDialog.setOnCancelListener(new AgentCancelListener());
            agentChoiceDialog.show();

        }


        /**
         * Commits index plus one on each tap and updates the agent label to match.
         */
        class AgentChoiceListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {

                mEditPrefs.putInt("agentchoose", which + 1);
                mEditPrefs.commit();
                switch (which + 1) {

                    case 1:
                        mAgentTextView.setText(getResources().getString(R.string.agent_default));
                        break;
                    case 2:
                        mAgentTextView.setText(getResources().getString(R.string.agent_desktop));
                        break;
                    case 3:
                        mAgentTextView.setText(getResources().getString(R.string.agent_mobile));
                        break;
                    default:
                        break;

                }

            }


        }

        /**
         * Kept empty because the selection is already saved when tapped.
         */
        class AgentOkListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {

            }

        }

        /**
         * Cancelling does not undo a choice already tapped.
         */
        class AgentCancelListener implements DialogInterface.OnCancelListener {

            public void onCancel(DialogInterface dialog) {

            }

        }

    }

    /**
     * Keeps the label in step while dragging and saves only when the drag ends. Progress 70, for
     * example, shows "120 %" at size 15 + 15 * 20 / 100 = 18, and 120 is stored.
     */
    class TextSizeListener implements SeekBar.OnSeekBarChangeListener {

        private final TextView value;
        int progress;

        TextSizeListener(TextView textsize) {
            value = textsize;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            this.progress = progress;
            value.setTextSize(15 + (15 * (this.progress - 50) / 100));
            value.setText(this.progress + 50 + " %");

        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            // Adds back the 50 offset that initSettings subtracted, so stored and shown
            // percentages agree.
            mEditPrefs.putInt("textsize", seekBar.getProgress() + 50);
            mEditPrefs.commit();

        }

    }

    /**
     * Updates the count label while dragging and commits the raw progress as the speed dial limit
     * when the drag ends.
     */
    class SpeedDialListener implements SeekBar.OnSeekBarChangeListener {

        private final TextView speedDialValue;
        int progress;

        SpeedDialListener(TextView maxSpeedDialNumber) {
            speedDialValue = maxSpeedDialNumber;
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            this.progress = progress;
            speedDialValue.setText(this.progress + "");

        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            mEditPrefs.putInt("maxspeeddial", seekBar.getProgress());
            mEditPrefs.commit();

        }

    }

    /**
     * Holds the text field from homePicker and, on OK, stores its text exactly as typed, so an
     * empty field stores an empty string and the label shows it unchanged.
     */
    class HomepageDialogListener implements DialogInterface.OnClickListener {

        private final EditText getHome;

        HomepageDialogListener(EditText home) {
            getHome = home;
        }

        public void onClick(DialogInterface dialog, int which) {

            String home = getHome.getText().toString();
            mEditPrefs.putString("home", home);
            mEditPrefs.commit();
            mHomepageText.setText(home);

        }

    }

    /**
     * Each of these six switch listeners writes one boolean key and commits at once, so the switch
     * state persists even if the screen is closed straight after.
     */
    class AutoActionBarListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            mEditPrefs.putBoolean("autoactionbar", checked);
            mEditPrefs.commit();

        }

    }

    class RestoreClosedListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            mEditPrefs.putBoolean("restoreclosed", checked);
            mEditPrefs.commit();

        }

    }

    class AdblockListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            mEditPrefs.putBoolean("adblock", checked);
            mEditPrefs.commit();

        }

    }

    class JavaListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            mEditPrefs.putBoolean("java", checked);
            mEditPrefs.commit();

        }

    }

    class MixedContentListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            mEditPrefs.putBoolean("mixedcontent", checked);
            mEditPrefs.commit();

        }

    }

    class ShowImagesListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            mEditPrefs.putBoolean("showimages", checked);
            mEditPrefs.commit();

        }

    }

    /**
     * Opens a two-item dialog with the built-in home page first and a custom web page second. The
     * stored value is checked for the "about:home" substring to decide which item starts checked.
     */
    class HomepageClickListener implements View.OnClickListener {

        public void onClick(View v) {

            AlertDialog.Builder homepageChoiceDialog = new AlertDialog.Builder(mActivity);
            homepageChoiceDialog.setTitle(getResources().getString(R.string.newhomepage));

            final CharSequence[] choices = new CharSequence[2];
            choices[0] = getResources().getString(R.string.action_homepage);
            choices[1] = getResources().getString(R.string.action_webpage);

            int homeChoice;

            // preselect the current home choice
            mHomepage = mPreferences.getString("home", "about:home");
            assert mHomepage != null;

            if (mHomepage.contains("about:home")) {
                homeChoice = 1;
            } else {
                homeChoice = 2;
            }
            homepageChoiceDialog.setSingleChoiceItems(choices, homeChoice - 1,
                    new HomepageChoiceListener());
            homepageChoiceDialog.setNeutralButton(getResources().getString(R.string.action_ok), new HomepageOkListener());
            homepageChoiceDialog.show();

        }


        /**
         * Item 0 stores "about:home" and updates the label at once; item 1 opens the text dialog,
         * and nothing is stored for it until that dialog's OK.
         */
        class HomepageChoiceListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {

                switch (which + 1) {

                    case 1: {
                        mEditPrefs.putString("home", "about:home");
                        mEditPrefs.commit();
                        mHomepageText.setText(R.string.action_homepage);
                        break;
                    }
                    case 2:
                        homePicker();
                        break;
                    default:
                        break;

                }

            }


        }

        /**
         * Only closes the dialog; the choice listener has already acted.
         */
        class HomepageOkListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {

            }

        }

    }

    /**
     * Asks for any openable image through a system chooser; request code 1 routes the result to
     * onActivityResult, which saves it as the home background.
     */
    class BackgroundClickListener implements View.OnClickListener {

        public void onClick(View v) {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent chooser = Intent.createChooser(intent, "Image Chooser");

            startActivityForResult(chooser, 1);

        }

    }

}
