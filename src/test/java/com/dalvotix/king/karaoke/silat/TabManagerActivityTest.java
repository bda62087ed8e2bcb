/*
 * Robolectric tests drive the tab manager screen and compare the tabs stored in KaraokeDatabase
 * with the activity's list after each action. open() builds the activity and opens the store.
 * stored() renders each stored tab as its name plus its order, and shown() gives the names in the
 * activity's list, so one string comparison checks both sequence and numbering. Tabs are added
 * through the floating button's dialog, deleted and restored through the snackbar's undo action,
 * and reordered through the item touch callback. The result code on finish tells whether anything
 * changed, and one test checks that store lookups close their cursors.
 */
package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.model.TabModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.KaraokeDatabase;
import unnamed.SimpleItemTouchHelperCallback;

@RunWith(RobolectricTestRunner.class)
public class TabManagerActivityTest {
    private TabManagerActivity activity;
    private KaraokeDatabase store;

    private void open() {
        // Every test calls this first; the store is opened after setup, so it sees the tabs the
        // activity started with.
        activity = Robolectric.buildActivity(TabManagerActivity.class).setup().get();
        store = new KaraokeDatabase(activity).open();
    }

    private String stored() {
        StringBuilder names = new StringBuilder();
        for (TabModel tab : store.getTabs()) {
            // Each name is followed directly by its order, so pop at order 3 gives pop3 and any
            // gap or repeat in the numbering shows in the string.
            names.append(tab.getName()).append(tab.getOrder()).append(' ');
        }
        return names.toString().trim();
    }

    private String shown() {
        StringBuilder names = new StringBuilder();
        for (TabModel tab : activity.tabs) {
            names.append(tab.getName()).append(' ');
        }
        return names.toString().trim();
    }

    /** Runs the looper so the latest snackbar is up, and returns its view of that id. */
    private TextView snackbar(int id) {
        // Advancing a second lets the snackbar finish showing, so its text and action views can be
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (TextView) activity.findViewById(id);
    }

    private void addByDialog(String text) {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the add, and any snackbar it posts, take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        // Idling before the lookup lets pending layout give each row a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.rv_tab_manager);
    }

    @Test
    public void tabSingerAndVideoLookupsLeaveNoCursorOpen() {
        open();
        store.hasSinger("singer_nico_vane");
        store.hasVideo("KUVQDT7S8sT");
        // Robolectric's close guard records an error for each resource left unclosed; any error
        // mentioning AbstractCursor fails the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("AbstractCursor"));
        }
    }

    @Test
    public void addsByDialogRefusesDuplicatesAndBlanksAndReportsTheChange() {
        open();
        addByDialog("Rock");
        assertEquals("Singer1 Favorite2 pop3 love4 kids5 Rock6", stored());
        assertEquals("Singer Favorite pop love kids Rock", shown());

        // Padding and case are ignored when checking for duplicates: " POP " matches the existing
        // pop tab and is reported in its trimmed form.
        addByDialog(" POP ");
        assertEquals("The tab POP exists already",
                snackbar(android.support.design.R.id.snackbar_text).getText().toString());
        // A blank name and a name made only of punctuation add nothing, so the stored list stays
        // unchanged.
        addByDialog("   ");
        addByDialog("..,'");
        assertEquals("Singer1 Favorite2 pop3 love4 kids5 Rock6", stored());

        // at 6 tabs the button only says so
        ShadowDialog.reset();
        activity.findViewById(R.id.fab).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("You can have at most 6 tabs", ShadowToast.getTextOfLatestToast());

        // back ends in finish() (Robolectric's onBackPressed skips the override)
        activity.finish();
        // Adding Rock is the change that makes the result OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deletesWithUndoRefusesSingerAndMovesByDrag() {
        open();
        // Position 3 is love; deleting it leaves a gap in the order numbers, with kids keeping
        // order 5.
        list().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("Singer1 Favorite2 pop3 kids5", stored());
        assertEquals("Singer Favorite pop kids", shown());
        // Undo puts love back at order 4, in both the store and the list.
        snackbar(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("Singer1 Favorite2 pop3 love4 kids5", stored());
        assertEquals("Singer Favorite pop love kids", shown());

        // Position 0 is the Singer tab, which must survive a delete.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("This tab can't be removed",
                snackbar(android.support.design.R.id.snackbar_text).getText().toString());
        assertEquals("Singer1 Favorite2 pop3 love4 kids5", stored());

        RecyclerView rv = list();
        // Calls onMove directly, as a drag would, moving position 2 onto 3, so pop and love swap
        // and their stored orders become 3 and 4.
        new SimpleItemTouchHelperCallback(activity.adapter).onMove(rv,
                rv.findViewHolderForAdapterPosition(2), rv.findViewHolderForAdapterPosition(3));
        assertEquals("Singer1 Favorite2 love3 pop4 kids5", stored());
        assertEquals("Singer Favorite love pop kids", shown());
    }

    @Test
    public void undoOfADeleteKeepsAnEarlierAddReported() {
        open();
        addByDialog("Rock");
        // Position 2 is pop; undoing its delete must not clear the change already recorded by the
        // earlier add.
        list().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_delete).performClick();
        snackbar(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("Singer1 Favorite2 pop3 love4 kids5 Rock6", stored());
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavesWithoutResultWhenNothingChanged() {
        open();
        activity.finish();
        // With nothing changed, finish leaves the default cancelled result and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
