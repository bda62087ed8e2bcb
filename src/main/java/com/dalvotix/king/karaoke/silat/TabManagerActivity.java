/*
 * Lets the user view, add, delete and drag to reorder the tabs kept in a KaraokeDatabase. onCreate
 * opens the store and loads its tabs into the tabs list, which the inner TabAdapter keeps by
 * reference, so the activity and adapter always edit one list. Adding goes through a dialog that
 * writes to the store and then reloads the list, while moves and deletes write to the store and
 * list straight from the adapter. Each such change sets modified, which finish turns into a result
 * for the caller. The store stays open from onCreate until onDestroy.
 */
package com.dalvotix.king.karaoke.silat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotix.king.karaoke.silat.model.TabModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ItemTouchHelperAdapter;
import unnamed.ItemTouchViewHolder;
import unnamed.KaraokeDatabase;
import unnamed.OnStartDragListener;
import unnamed.SimpleItemTouchHelperCallback;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TabManagerActivity extends AppCompatActivity implements OnStartDragListener {

    Context context;
    Resources resources;

    /**
     * Same list object as the adapter's items, so it is cleared and refilled in place and never
     * reassigned.
     */
    List<TabModel> tabs = new ArrayList<>();
    TabAdapter adapter;

    KaraokeDatabase tabStore;

    RecyclerView recyclerView;
    Toolbar toolbar;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton fab;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Set by add, move and delete, and restored by undo; finish reads it to decide whether to
     * report a result.
     */
    boolean modified = false;

    /**
     * Compares case-insensitively, so "pop" counts as a duplicate of an existing "Pop".
     */
    private boolean hasTabNamed(String name) {
        for (TabModel tab : tabs) {
            if (tab.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the larger of the given floor and every tab's order; with orders 1, 2 and 7 and a
     * floor of 3 it returns 7, with orders 0, 1 and 2 it returns 3.
     */
    private int findMaxOrder(int max) {
        for (TabModel tab : tabs) {
            if (tab.getOrder() > max) {
                max = tab.getOrder();
            }
        }
        return max;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void finish() {
        // When nothing changed no result is set, so the caller gets the default RESULT_CANCELED.
        if (modified) {
            Intent intent = getIntent();
            setResult (1090, intent);
            // This later call replaces the result code set just above, so the caller receives
            // RESULT_OK with the launching intent.
            setResult (RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_manager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Custom Toolbar Navigation Click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed ends in finish, so the up arrow reports changes the
                // same way the back key does.
                onBackPressed();
            }
        });

        // Get Context
        context = getApplicationContext();

        // Get Resources
        resources = getResources();

        // Get CoordinatorLayout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        recyclerView = (RecyclerView) findViewById(R.id.rv_tab_manager);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Tab data store
        tabStore = new KaraokeDatabase(context);
        // Must be opened before getTabs and the other store calls below; onDestroy closes it.
        tabStore.open();

        // Get Tabs From DB
        tabs.addAll(tabStore.getTabs());

        // Adapter..
        adapter = new TabAdapter(context, tabs, this);
        recyclerView.setAdapter(adapter);

        // Drag To Re-Order
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // Attaching here is what lets onStartDrag hand a row to this helper when its handle is
        // touched.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Add Tabs
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the list at six tabs; the check runs before the dialog opens, so no dialog
                // appears once the cap is reached.
                if (tabs.size() >= 6) {
                    Toast.makeText(context, getString(R.string.toast_maximum_tab), Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(TabManagerActivity.this);
                builder.setTitle(resources.getString(R.string.add_tab_dialog_title));
                View dialogView = getLayoutInflater().inflate(R.layout.input_dialog, null);
                builder.setView(dialogView);

                final EditText input = (EditText) dialogView.findViewById(R.id.input);
                input.setHint(resources.getString(R.string.add_tab_dialog_summary));

                builder.setPositiveButton(resources.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Trims and then removes commas, periods, ellipses and
                                // apostrophes; " Rock, Pop. " becomes "Rock Pop".
                                String tabName = input.getText().toString().trim().replaceAll("[,.…']", "");

                                // A name made only of removed characters, such as "...", ends up
                                // empty here and the dialog closes without adding anything.
                                if (tabName.trim().equalsIgnoreCase("")) {
                                    return;
                                }

                                // The duplicate check uses the cleaned name, so "Pop." is refused
                                // when "pop" exists.
                                if (hasTabNamed(tabName)) {
                                    Snackbar.make(coordinatorLayout,
                                            String.format(resources.getString(R.string.add_tab_exist_tab_name), tabName),
                                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    return;
                                }

                                // The floor of tabs.size() keeps the new order above the count
                                // even when stored orders are low; three tabs with orders 0, 1 and
                                // 2 give 3 + 1 = 4.
                                int order = findMaxOrder(tabs.size()) + 1;

                                TabModel tab = new TabModel(tabName, order, true);
                                tabStore.insertTab(tab);

                                // Reloading replaces the local list with whatever the store now
                                // returns, including the new tab; clearing in place keeps the
                                // adapter's reference valid.
                                tabs.clear();
                                tabs.addAll(tabStore.getTabs());
                                adapter.notifyDataSetChanged();
                                modified = true;
                            }
                        });

                builder.setNegativeButton(resources.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the store opened in onCreate; no store call may run after this.
        tabStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu shows with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each tab to a row with a drag handle and a delete button, and applies moves and
     * dismissals to both the shared list and the store.
     */
    public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> implements ItemTouchHelperAdapter {

        private List<TabModel> items = new ArrayList<>();
        private final OnStartDragListener dragListener;

        public TabAdapter(Context context, List<TabModel> items, OnStartDragListener dragListener) {
            this.dragListener = dragListener;
            // Keeps the caller's list itself rather than a copy, replacing the empty list from the
            // field initializer.
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_tab_manager, viewGroup, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TabViewHolder holder, int position) {

            holder.nameView.setText(items.get(position).getName());

            // The drag starts on finger down on the handle, without waiting for a long press;
            // returning false leaves the event unconsumed.
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = MotionEventCompat.getActionMasked(event);

                    if (action == MotionEvent.ACTION_DOWN) {
                        dragListener.onStartDrag(holder);
                    }

                    return false;
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, since rows may have moved after this
                    // holder was bound.
                    onItemDismiss(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Items are swapped before their orders are read, so tabFrom is the tab now at
            // fromPosition.
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            // Trace: with A (order 1) at 0 and B (order 2) at 1, moving 0 to 1 swaps them, tabFrom
            // is B and tabTo is A, so B gets 1 and A gets 2; orders follow positions.
            TabModel tabFrom = items.get(fromPosition);
            TabModel tabTo = items.get(toPosition);

            int orderFrom = tabFrom.getOrder();
            int orderTo = tabTo.getOrder();

            // The store is updated by tab name, so names are relied on to identify one row each.
            tabStore.updateTabOrder(tabFrom.getName(), orderTo);
            tabStore.updateTabOrder(tabTo.getName(), orderFrom);

            Log.i("TabManagerActivity", "Moved item: " + orderFrom + " - " + orderTo);

            // Mirrors the store writes in memory so later moves read the swapped orders.
            items.get(fromPosition).setOrder(orderTo);
            items.get(toPosition).setOrder(orderFrom);

            modified = true;

            return true;
        }

        @Override
        public void onItemDismiss(final int position) {
            // Kept so undo can put the flag back to what it was before this delete.
            final boolean modifiedBefore = modified;
            modified = true;
            final TabModel tab = items.get(position);

            Log.i("TabManagerActivity", "tab.iscanremove(): " + tab.isCanRemove());

            if (!tab.isCanRemove()) {
                // Nothing is removed; every row is rebound so the row is shown again unchanged,
                // and a message explains why.
                notifyDataSetChanged();

                Snackbar snackBar = Snackbar.make(coordinatorLayout, resources.getString(R.string.tab_cannot_remove), Snackbar.LENGTH_LONG);
                snackBar.show();

            } else {
                // Deletes from the store by name first, then from the list at the same position,
                // and animates the removal.
                tabStore.deleteTab(tab.getName());
                items.remove(position);
                notifyItemRemoved(position);


                // Offers undo for the short time the snackbar is shown.
                Snackbar snackBar = Snackbar.make(coordinatorLayout, String.format(resources.getString(R.string.toast_file_deleted), tab.getName()), Snackbar.LENGTH_SHORT);
                snackBar
                        .setCallback(new Snackbar.Callback() {
                            @Override public void onDismissed(Snackbar snackbar, int event) { }
                        })
                        .setAction(resources.getString(R.string.toast_undo), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Puts the tab back at its old position, in the list and in
                                // the store.
                                items.add(position, tab);
                                // Re-inserts the same TabModel, so the tab gets back its old name
                                // and order.
                                tabStore.insertTab(tab);
                                notifyDataSetChanged();
                                // Restores the flag, so deleting and then undoing with no other
                                // edit reports no change on finish.
                                modified = modifiedBefore;
                            }
                        })
                        .show();
            }
        }

        /**
         * Looks up the row views once when the holder is created; onItemSelected and onItemClear
         * switch the row background between light grey and transparent.
         */
        public class TabViewHolder extends RecyclerView.ViewHolder
                implements ItemTouchViewHolder {

            public final TextView nameView;
            public final ImageView handleView;
            public final ImageView deleteView;

            public TabViewHolder(View view) {
                super(view);

                nameView = (TextView) view.findViewById(R.id.tv_name);
                handleView = (ImageView) view.findViewById(R.id.iv_handle);
                deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            }

            @Override
            public void onItemSelected() {
                // Highlight the selected row
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                // Reset the row background
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

        }

    }

}
