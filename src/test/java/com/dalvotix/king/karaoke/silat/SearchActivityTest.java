/*
 * Robolectric tests drive the search screen against a local server that TestSupport starts once
 * for the class and stops after it. Each test first points the app at that server. It then opens
 * SearchActivity, either with a query extra or by submitting a query through its search view, and
 * polls the RecyclerView's adapter count until the expected page has loaded. The first test pauses
 * AsyncTask work so it can rebind the last row while the next page loads, then checks the
 * favourites popup, the stored video and the intent that plays a row. The second checks that a new
 * query replaces the first query's rows.
 */
package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.DurationFormatter;
import unnamed.KaraokeDatabase;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * Treats a list with no adapter yet as empty, so polling can start before the activity
     * attaches one.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps the row's overflow button and the first item of the popup menu it opens. */
    private static void addToFavorites(View row) {
        // The star view opens a popup menu, read back through the application shadow's latest
        // popup window; item 0 of that popup is the entry the test taps to add the video to
        // favourites.
        row.findViewById(R.id.iv_star).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
    }

    @Test
    public void queryFromTheExtraPagesAndTheOverflowAddsAFavouriteOnce() {
        TestSupport.pointAppAtServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(new DurationFormatter().searchQueryExtra, "Mira Solen");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_search);
        // Waits for the whole first page of ten rows before scrolling, so position 9 is the last
        // row of page one.
        TestSupport.waitUntil(() -> count(list) == 10);
        List<Runnable> background = new ArrayList<>();
        // From here AsyncTask work is queued instead of run, so the next-page load stays pending
        // while row 9 is scrolled to and rebound.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the last row bound again while its page is loading asks for no second copy of it
        list.getAdapter().notifyItemChanged(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Running the queued tasks finishes the page load; an extra copy of the rebound row would
        // push the count past 13.
        background.forEach(Runnable::run);
        // "KARAOKE Mira Solen" matches 13 videos of the stand-in: page 2 holds the last 3
        TestSupport.waitUntil(() -> count(list) >= 13);
        // Ten rows from page one plus three from page two; the exact equality after waiting for at
        // least 13 catches a duplicated row.
        assertEquals(13, count(list));

        View row = list.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("Mira Solen - Hello Tomorrow (Karaoke)",
                ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        addToFavorites(row);
        assertEquals("Mira Solen - Hello Tomorrow (Karaoke) was added to your favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(new KaraokeDatabase(activity).open().hasVideo("KUVQDT7S8sT"));
        // A second add of the same row must report it as present already instead of storing it
        // twice.
        addToFavorites(row);
        assertEquals("Mira Solen - Hello Tomorrow (Karaoke) is in your favorites already", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        row.performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals("KUVQDT7S8sT", played.getStringExtra("videoid"));
        // The play intent carries the whole loaded list, all 13 rows, next to the chosen video id.
        assertEquals(13, played.getParcelableArrayListExtra("listvideo").size());
    }

    @Test
    public void aSecondQueryShowsItsOwnFirstPage() {
        TestSupport.pointAppAtServer();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_search);
        // Passing true submits the query, as if the user had confirmed it.
        activity.searchView.setQuery("Mira Solen", true);
        TestSupport.waitUntil(() -> count(list) == 10);
        // "KARAOKE jazz" matches 4 videos: one page, asked for without the first query's token
        activity.searchView.setQuery("jazz", true);
        // Also waits for row 0 to be laid out, since findViewHolderForAdapterPosition returns null
        // before layout.
        TestSupport.waitUntil(() -> count(list) == 4 && list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 must come from the second query's results, showing that its request started a
        // fresh first page instead of continuing the first query.
        assertEquals("Mira Solen - Tin Star (Karaoke Instrumental)", ((TextView) list
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_title)).getText().toString());
    }
}
