package com.dalvotix.king.karaoke.silat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private static final long NOON = 1500033600000L; // 14/07/2017 12:00 UTC
    private final File dir = new File(Environment.getExternalStorageDirectory(), "com.singkara/records");
    private RecorderActivity activity;
    private RecyclerView list;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir.mkdirs();
    }

    private File record(String name, int bytes, long modified) throws Exception {
        File file = Files.write(new File(dir, name).toPath(), new byte[bytes]).toFile();
        file.setLastModified(modified);
        return file;
    }

    private void open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_recorder);
        idle(0);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String row(int i) {
        View v = list.getChildAt(i);
        return text(v, R.id.audio_num) + " " + text(v, R.id.audio_title) + " " + text(v, R.id.audio_size)
                + " " + text(v, R.id.audio_date);
    }

    /** Opens the row's overflow menu and taps the item at the given place (play, rename, share, delete). */
    private void choose(int row, int item) {
        list.getChildAt(row).findViewById(R.id.item_overflow_icon).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        ((ListView) v).performItemClick(null, item, item);
        idle(0);
    }

    /** The empty text is drawn: visible, with a size, inside the list's area. */
    private void assertEmptyTextShown() {
        Rect text = new Rect();
        Rect area = new Rect();
        assertTrue(activity.findViewById(R.id.empty_data_layout).getGlobalVisibleRect(text));
        list.getGlobalVisibleRect(area);
        assertTrue(area.contains(text));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsRecordsNewestFirstAndPlaysAndSharesThemByContentUri() throws Exception {
        record("old.mp3", 2048, NOON - 86400000L);
        record("new.mp3", 512, NOON);
        open(true);
        assertEquals("1 new.mp3 Size: 0.50 Kb Date: 14/07/2017", row(0));
        assertEquals("2 old.mp3 Size: 2.00 Kb Date: 13/07/2017", row(1));
        String root = "content://com.dalvotix.king.karaoke.silat.provider/external_files/com.singkara/records/";

        list.getChildAt(0).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(root + "new.mp3"), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        choose(1, 2);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(root + "old.mp3"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renamesWithinTheFolderButNotOntoAnExistingName() throws Exception {
        File a = record("a.mp3", 10, NOON);
        record("b.mp3", 10, NOON - 1000);
        open(true);
        choose(0, 1);
        ((TextView) dialog().findViewById(R.id.input)).setText("b.mp3");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.exists());
        assertEquals(activity.getString(R.string.toast_rename_file_exist), text(activity.findViewById(R.id.coordinate), R.id.snackbar_text));

        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        choose(0, 1);
        ((TextView) dialog().findViewById(R.id.input)).setText("c.mp3");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        background.forEach(Runnable::run);
        // the reload's background part has run; the adapter's list waits for onPostExecute
        assertEquals("a.mp3", activity.audioList.get(0).getTitle());
        idle(0);
        assertFalse(a.exists());
        assertTrue(new File(dir, "c.mp3").exists());
        assertEquals("1 c.mp3", row(0).substring(0, 7));
    }

    @Test
    public void deletesOnlyWhenTheSnackbarTimesOutNotOnUndo() throws Exception {
        File take = record("take.mp3", 10, NOON);
        open(true);
        choose(0, 3);
        activity.findViewById(R.id.snackbar_action).performClick();
        idle(3);
        assertTrue(take.exists());
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_data_layout).getVisibility());

        choose(0, 3);
        idle(1);
        assertTrue(take.exists());
        idle(2);
        assertFalse(take.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEmptyTextShown();
    }

    @Test
    public void anEmptyFolderOpensOnTheEmptyText() {
        open(true);
        assertEmptyTextShown();
    }

    @Test
    public void asksForStorageAndListsOnceGranted() throws Exception {
        record("take.mp3", 10, NOON);
        open(false);
        assertEquals(9009, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, list.getChildCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(9009, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void deniedBeforeShowsTheRationaleThenTheExplanation() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        open(false);
        assertEquals(activity.getString(R.string.alert_request_mes), text(dialog().getWindow().getDecorView(), android.R.id.message));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(activity.getString(R.string.alert_explain_mes), text(dialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void formatSizeSwitchesUnitsAtEachBoundaryAndGivesUpAtOneTerabyte() {
        assertEquals("1.00 Kb", RecorderActivity.formatSize(1023));
        assertEquals("1024.00 Kb", RecorderActivity.formatSize(1024 * 1024 - 1));
        assertEquals("1.00 Mb", RecorderActivity.formatSize(1024 * 1024));
        assertEquals("1.00 Gb", RecorderActivity.formatSize(1L << 30));
        assertEquals("1.00 Gb", RecorderActivity.formatSize((1L << 30) - 1)); // rounds onto the boundary in float
        assertEquals("", RecorderActivity.formatSize(1L << 40));
    }
}
