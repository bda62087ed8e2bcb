/*
 * Robolectric tests cover MainActivity's singer tab and favourites tab against a local server
 * shared by the whole class. Before each test, the app is pointed at the server, one singer is
 * stored as liked in KaraokeDatabase, and MainActivity is set up, so that singer should lead the
 * singer list. The row helper waits for enough adapter items and idles the main looper so the
 * requested position has a view holder, and page finds a pager fragment by class and optional
 * keyword argument. The tests check starring, searching and the offline toast on singers, that
 * loaded singers reach the adapter only on the main thread, and how a video starred in a keyword
 * tab reaches favourites, plays and is removed.
 */
package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.fragment.FavoriteFragment;
import com.dalvotix.king.karaoke.silat.fragment.HomeFragment;
import com.dalvotix.king.karaoke.silat.model.SingerModel;
import com.dalvotix.king.karaoke.silat.model.VideoModel;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.DurationFormatter;
import unnamed.KaraokeDatabase;

@RunWith(RobolectricTestRunner.class)
public class SingerAndFavoriteTabsTest {
    private MainActivity activity;
    /**
     * Opened on the application context, so likes and favourites can be set up and checked without
     * going through the UI.
     */
    private KaraokeDatabase store;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void likeOneSingerAndOpenMainScreen() {
        TestSupport.pointAppAtServer();
        store = new KaraokeDatabase(RuntimeEnvironment.getApplication()).open();
        // Gson parses leniently here, so unquoted keys and single-quoted strings are accepted.
        store.insertSinger(new Gson().fromJson("{name:'Nico Vane',thumb:'singer_nico_vane'}", SingerModel.class));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The row at the position once the list has at least min rows and is laid out. */
    private static View row(RecyclerView list, int min, int position) {
        // Polls first because the list fills asynchronously; idling afterwards lets RecyclerView
        // lay out rows, so findViewHolderForAdapterPosition does not return null for a visible
        // position.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Fragment page(Class<?> type, String keyword) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A null keyword matches the first fragment of the type; otherwise the fragment's
            // section_keyword argument must equal the keyword.
            if (type.isInstance(f) && (keyword == null || keyword.equals(f.getArguments().getString("section_keyword")))) {
                return f;
            }
        }
        // Putting the class in the failure message shows which page was missing.
        throw new AssertionError(type);
    }

    @Test
    public void singerTabListsLikedFirstTogglesTheStarAndSearchesTheName() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_viet_singer);
        // The singer liked in setup must be at position 0 with a full star, ahead of the other
        // seven singers.
        View liked = row(list, 8, 0);
        assertEquals("Nico Vane", text(liked, R.id.item_name));
        assertEquals(R.drawable.ic_item_star_full,
                shadowOf(((ImageView) liked.findViewById(R.id.iv_star)).getDrawable()).getCreatedFromResId());
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Mira Solen", text(row(list, 8, 1), R.id.item_name));

        // Each star click toggles the singer's stored like: the first click adds it and the second
        // removes it.
        row(list, 8, 1).findViewById(R.id.iv_star).performClick();
        assertTrue(store.hasSinger("singer_mira_solen"));
        row(list, 8, 1).findViewById(R.id.iv_star).performClick();
        assertFalse(store.hasSinger("singer_mira_solen"));

        // Tapping a row opens SearchActivity with the singer's name as the search query extra.
        row(list, 8, 1).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Mira Solen", search.getStringExtra(new DurationFormatter().searchQueryExtra));

        // With no active network, the next row tap must start nothing and show a toast instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list, 8, 2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singersReachTheListOnlyWhenTheLoadHandsThemOverOnTheMainThread() {
        List<Runnable> background = new ArrayList<>();
        // Background work is queued, so the load can be run by hand before the main looper has
        // delivered its result.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_viet_singer);
        // Running only the background part must leave the adapter empty; the 8 singers appear only
        // after the main looper runs, where the result is handed over.
        background.forEach(Runnable::run);
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void favoriteStarredInAKeywordTabShowsInTheFavoriteTabPlaysAndIsRemoved() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // Page 2 is the pop keyword tab, which page() confirms through its section_keyword
        // argument.
        pager.setCurrentItem(2);
        View pop = row((RecyclerView) page(HomeFragment.class, "pop").getView().findViewById(R.id.rv_home), 1, 0);
        String title = text(pop, R.id.video_title);
        pop.findViewById(R.id.iv_star).performClick();

        pager.setCurrentItem(1);
        // Page 1 is the favourites tab, and that fragment's root view is the RecyclerView itself.
        RecyclerView favorites = (RecyclerView) page(FavoriteFragment.class, null).getView();
        View row = row(favorites, 1, 0);
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals(title, text(row, R.id.video_title));
        // The counts are shown with thousands separators and a views or likes suffix.
        assertEquals("2,717,706 views", text(row, R.id.video_view_count));
        assertEquals("75,305 likes", text(row, R.id.video_like_count));
        // The cast fails unless the thumbnail actually holds a loaded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable()).getBitmap());

        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The play intent holds the single favourite as the list, plus its id and title as
        // separate extras.
        List<VideoModel> list = play.getParcelableArrayListExtra("listvideo");
        assertEquals(1, list.size());
        String id = list.get(0).getVideoId();
        assertEquals(id, play.getStringExtra("videoid"));
        assertEquals(title, play.getStringExtra("videotitle"));

        // Unstarring in the favourites tab removes the video from the store and from the adapter
        // at once.
        row.findViewById(R.id.iv_star).performClick();
        assertFalse(store.hasVideo(id));
        assertEquals(0, favorites.getAdapter().getItemCount());
    }
}
