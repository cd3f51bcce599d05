package com.belbera.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity from the manifest's launcher intent, or from a VIEW intent when a
 * link is given (-Dlink=URL), then what the first screen shows. Not named as a test, so the test
 * command leaves it out; README.md gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link", "");
        String suggest = System.getProperty("suggesturl", "");
        if (suggest.length() > 0) {
            context.getSharedPreferences("settings", 0).edit().putString("suggesturl", suggest).commit();
        }
        Intent intent = link.length() > 0
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("tab counter: " + ((TextView) activity.findViewById(R.id.actionbarTabs)).getText());
        System.out.println("address box: " + ((SearchView) activity.findViewById(R.id.editTextUrl)).getQuery());
        System.out.println("tab loads: " + activity.mCurrentView.getUrl());
        MyFragmentPagerAdapter titles = new MyFragmentPagerAdapter(activity.getSupportFragmentManager(), activity);
        for (int i = 0; i < titles.getCount(); i++) {
            System.out.println("home page " + i + ": " + titles.getPageTitle(i));
        }
        for (int i = 1; i <= 4; i++) {
            System.out.println("speed dial " + i + ": " + context.getSharedPreferences("myPrefs", 0).getString("webTitle" + i, ""));
        }
    }
}
