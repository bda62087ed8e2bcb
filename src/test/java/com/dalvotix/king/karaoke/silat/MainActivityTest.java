package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalvotix.king.karaoke.silat.fragment.FavoriteFragment;
import com.dalvotix.king.karaoke.silat.fragment.HomeFragment;
import com.dalvotix.king.karaoke.silat.fragment.SingerFragment;
import com.dalvotix.king.karaoke.silat.model.TabModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.KaraokeDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
    public void openMainScreen() {
        TestSupport.pointAppAtServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private FragmentPagerAdapter pages() {
        return (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
    }

    @Test
    public void showsOnePagePerTabInOrderWithItsFragment() {
        FragmentPagerAdapter pages = pages();
        assertEquals(5, pages.getCount());
        String[] titles = {"Singer", "Favorite", "pop", "love", "kids"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pages.getPageTitle(i).toString());
        }
        assertTrue(pages.getItem(0) instanceof SingerFragment);
        assertTrue(pages.getItem(1) instanceof FavoriteFragment);
        assertTrue(pages.getItem(2) instanceof HomeFragment);
        assertEquals("love", pages.getItem(3).getArguments().getString("section_keyword"));
    }

    @Test
    public void menuOpensSettingsAndTabManagerResultReloadsTabs() {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_tabs);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(TabManagerActivity.class.getName(), request.getComponent().getClassName());

        KaraokeDatabase store = new KaraokeDatabase(activity).open();
        store.insertTab(new TabModel("rock", 6, true));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(6, pages().getCount());
        assertEquals("rock", pages().getPageTitle(5).toString());
    }
}
