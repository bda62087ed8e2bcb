package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.fragment.HomeFragment;
import com.dalvotix.king.karaoke.silat.model.VideoModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;
import java.util.List;

import standin.youtube.YouTubeStandIn;
import unnamed.KaraokeDatabase;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void pointAtServer() {
        TestSupport.pointAppAtServer();
    }

    /** Opens the main screen on its third page, the "pop" keyword tab, and returns its list. */
    private RecyclerView openPopTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        TestSupport.waitUntil(() -> popTab() != null && popTab().getView() != null);
        return (RecyclerView) popTab().getView().findViewById(R.id.rv_home);
    }

    private Fragment popTab() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && "pop".equals(f.getArguments().getString("section_keyword"))) {
                return f;
            }
        }
        return null;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void popTabPagesStarsAndOpensThePlayerWithTheWholeList() {
        RecyclerView list = openPopTab();
        TestSupport.waitUntil(() -> count(list) == 10);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mira Solen - Paper Lanterns (Karaoke Version)", text(first, R.id.video_title));
        assertEquals("3:05", text(first, R.id.video_dutation_text));
        assertEquals("2,717,706 views", text(first, R.id.video_view_count));
        assertEquals("75,305 likes", text(first, R.id.video_like_count));

        list.scrollToPosition(9);
        TestSupport.waitUntil(() -> count(list) == 20);
        assertEquals("1:02:03", text(list.findViewHolderForAdapterPosition(9).itemView, R.id.video_dutation_text));

        KaraokeDatabase store = new KaraokeDatabase(activity).open();
        View star = list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.iv_star);
        star.performClick();
        Cursor row = store.queryVideos();
        assertTrue(row.moveToFirst());
        assertEquals("sCgEBCY8f5N", row.getString(1));
        assertNotNull(store.toBitmap(row.getBlob(4)));
        star.performClick();
        assertFalse(store.hasVideo("sCgEBCY8f5N"));

        list.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("sCgEBCY8f5N", played.getStringExtra("videoid"));
        List<VideoModel> all = played.getParcelableArrayListExtra("listvideo");
        assertEquals(20, all.size());
        assertEquals("PlljivghZ4f", all.get(19).getVideoId());
    }

    @Test
    public void aKeywordTabRestoredFromSavedStateStillSearches() {
        openPopTab();
        activity = controller.recreate().get();
        TestSupport.waitUntil(() -> popTab() != null && popTab().getView() != null
                && count((RecyclerView) popTab().getView().findViewById(R.id.rv_home)) == 10);
    }

    @Test
    public void offlineShowsRetryAndRetryLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView list = openPopTab();
        View retry = popTab().getView().findViewById(R.id.retry_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a first page that fails is asked for again by the next tap
        int port = URI.create(TestSupport.server.rootUrl()).getPort();
        TestSupport.stopServer();
        retry.findViewById(R.id.btn_retry).performClick();
        View spinner = popTab().getView().findViewById(R.id.progressBar1);
        TestSupport.waitUntil(() -> spinner.getVisibility() == View.GONE);
        TestSupport.server = YouTubeStandIn.start(port);
        retry.findViewById(R.id.btn_retry).performClick();
        // waits on rows laid out, as count() would hide the retry layout itself
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
