/*
 * Seeds the private "myPrefs" preferences with four starter websites on first run, and offers
 * helpers for building an email intent and for splitting a separator-joined string. firstLoad
 * reads the "firstLoad" flag, then checks slot 1's address. It writes titles, addresses and JPEG
 * images under keys numbered 1 to 4, and sets the flag only once all four are stored.
 */
package com.belbera.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

class Utils {

    public static void firstLoad(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "myPrefs", Context.MODE_PRIVATE).edit();
        SharedPreferences prefs = context.getSharedPreferences("myPrefs",
                Context.MODE_PRIVATE);
        // The default of false sends a fresh install, with no flag yet, into the seeding path.
        boolean firstLoad = prefs.getBoolean("firstLoad", false);
        if (!firstLoad) {
            // websites already stored: only mark the first load as done
            String first = prefs.getString("webAdress1", null);
            if (first != null) {
                editor.putBoolean("firstLoad", true);
                editor.commit();
            } else {
                try {

                    String[] webTitle = { "Google", "Youtube", "Cnn",
                            "eBay" };
                    String[] webAdress = { "http://www.google.com",
                            "http://m.youtube.com", "http://www.cnn.com",
                            "http://m.ebay.com" };
                    FileOutputStream images;
                    Bitmap bitmap = null;
                    // Index i writes keys with suffix i+1, so i=0 fills webTitle1, webAdress1 and
                    // webImage1, the same slot 1 that the check above reads.
                    for (int i = 0; i < 4; i++) {

                        editor.putString("webTitle" + String.valueOf(i + 1),
                                webTitle[i]);
                        editor.putString("webAdress" + String.valueOf(i + 1),
                                webAdress[i]);
                        // Committing on each pass keeps earlier sites stored even if a later image
                        // write throws; the catch then resets only the flag and webAdress1.
                        editor.commit();
                        images = context.openFileOutput("webImage"
                                + (i + 1), Context.MODE_PRIVATE);

                        // The drawable chosen for each index matches the title and address at that
                        // index in the arrays above.
                        if (i == 0) bitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.google);
                        if (i == 1) bitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.youtube);
                        if (i == 2) bitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.cnn);
                        if (i == 3) bitmap = BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ebay);

                        // The finally block closes the file stream even when compressing or
                        // flushing throws.
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                    images);
                            images.flush();
                        } finally {
                            images.close();
                        }

                    }

                    // The flag is reached only after all four images are written, so a failure
                    // anywhere in the loop skips it.
                    editor.putBoolean("firstLoad", true);
                    editor.commit();
                } catch (Exception e) {
                    // The flag stays false and slot 1 is emptied again, so the next call seeds
                    // all four sites anew.
                    editor.putBoolean("firstLoad", false);
                    editor.putString("webAdress1", null);
                    editor.commit();
                }
            }
        }
    }

    /*
     * Create Intent
     * 
     * Return Intent
     */
    public static Intent newEmailIntent(String email, String subject, String text, String add) {
        // The rfc822 type steers the chooser toward email apps; EXTRA_EMAIL and EXTRA_CC take
        // string arrays, so each address is wrapped in a one-element array.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, new String[] { add });
        intent.setType("message/rfc822");
        return intent;
    }

    public static String[] getArray(String array) {
        // The pipes and dollar signs are escaped because they are regex metacharacters, so the
        // literal separator is "|$|SEPARATOR|$|"; "a|$|SEPARATOR|$|b" gives ["a", "b"], and
        // trailing empty pieces are dropped.
        return array.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
    }

    /**
     * Every other member is static, so no instance is needed to use them.
     */
    public Utils() {}
}
