/*
 * Robolectric tests exercise the preferences screen, built fresh for each test by a field
 * initializer. The click helper taps a row of the framework preference list by position and
 * returns the next activity the screen started, or null if it started none. The tests cover the
 * toolbar's position above the list, the version summary, the default language, and the
 * search-order preference's effect on MainActivity's keyword tab against a local server. They also
 * cover the translate row, and the feedback row, which only opens a chooser once an email handler
 * is registered.
 */
package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own set-up
     * activity.
     */
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * Position 2 is the translate row and position 3 the feedback row in the tests below.
     */
    private Intent click(int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithItsToolbarAboveTheListAndTheVersion() {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        bar.getLocationInWindow(barAt);
        activity.findViewById(android.R.id.list).getLocationInWindow(listAt);
        // Compares window y coordinates: the toolbar's bottom edge must sit at or above the list's
        // top edge, so the two do not overlap.
        assertTrue(bar.getHeight() > 0 && barAt[1] + bar.getHeight() <= listAt[1]);
        assertEquals("Version 1.7.8", activity.findPreference("pref_app_version").getSummary());
        // The language preference must default to the device locale's language code.
        assertEquals(Locale.getDefault().getLanguage(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_language", ""));
        // Clicking the toolbar's second child must leave the screen finishing.
        bar.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenSearchOrderReachesTheKeywordTabsRequest() throws Exception {
        // Only this test needs the server, so it starts it here and stops it in finally, even when
        // an assertion fails.
        TestSupport.startServer();
        try {
            TestSupport.pointAppAtServer();
            ListPreference order = (ListPreference) activity.findPreference("pref_search_order");
            // Selecting the title value stores it in shared preferences before MainActivity is
            // built and makes its keyword tab request.
            order.setValueIndex(order.findIndexOfValue("title"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
            // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<item id>,
            // and here the item id is the keyword's hash code.
            RecyclerView rows = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.container + ":" + "pop".hashCode()).getView().findViewById(R.id.rv_home);
            TestSupport.waitUntil(() -> rows.getChildCount() > 2);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.video_title)).getText().toString());
            }
            assertEquals("Ana Vell - Dancing Alone - Karaoke with Lyrics", titles.get(0));
            List<String> sorted = new ArrayList<>(titles);
            sorted.sort(String.CASE_INSENSITIVE_ORDER);
            // The rows must already be in case-insensitive title order, matching the chosen search
            // order.
            assertEquals(sorted, titles);
        } finally {
            TestSupport.stopServer();
        }
    }

    @Test
    public void translateOpensTheLocalizationScreen() {
        Intent intent = click(2);
        assertEquals(LocalizationActivity.class.getName(), intent.getComponent().getClassName());
        LocalizationActivity screen = Robolectric.buildActivity(LocalizationActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.localization_text),
                ((TextView) screen.findViewById(R.id.localization_text)).getText().toString());
    }

    @Test
    public void feedbackMailsOnlyWhenAnEmailAppExists() {
        // With no app resolving a mailto intent, tapping the feedback row starts nothing.
        assertNull(click(3));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // Registers a handler for a SENDTO mailto intent, so the package manager now reports an
        // email app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example")), mail);
        Intent chooser = click(3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mailto = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mailto.getAction());
        assertEquals("mailto", mailto.getData().getScheme());
    }
}
