/*
 * Lists the audio recordings kept in a fixed folder on external storage, newest first, and lets
 * the user play, share, rename or delete each one. onCreate builds the views and one shared list,
 * then either asks for storage permissions (Android 6.0 and later) or starts loading straight
 * away; a granted permission result also starts the load. LoadRecordsTask scans the folder on a
 * background thread into its own list, then on the main thread copies that into the shared
 * audioList and tells the adapter to redraw. RecordAdapter reads audioList; renaming reloads with
 * a new task, and deleting removes a row from audioList once its Snackbar times out.
 */
package com.dalvotix.king.karaoke.silat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.model.AudioModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RecorderActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    Resources resources;
    RelativeLayout loadingLayout;
    ProgressBar progressBar;
    View emptyView;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The same instance is handed to RecordAdapter, so it is only ever changed in place
     * (clear/addAll, remove) and only on the main thread, which keeps the adapter's view of it
     * current.
     */
    List<AudioModel> audioList;
    RecordAdapter adapter;
    CoordinatorLayout coordinatorLayout;

    /**
     * The first-load task. An AsyncTask instance can be executed only once, so this one serves
     * just the initial load and later reloads create a new LoadRecordsTask.
     */
    LoadRecordsTask loadTask;

    /**
     * Picks the unit from float thresholds of 1024^2, 1024^3 and 1024^4 bytes and prints two
     * decimals. Example: 1572864 is not below 1048576 but is below 1024^3, so it becomes 1572864 /
     * 1048576 = 1.5, giving "1.50 Mb"; 500 bytes gives 0.488, shown as "0.49 Kb". Sizes of 1024^4
     * bytes or more match no branch and return "". DecimalFormat follows the default locale, so
     * the separator may be a comma.
     */
    public static String formatSize(long size) {
        String hrSize = "";
        DecimalFormat dec = new DecimalFormat("0.00");

        float fileSize = 0;

        if ((float) size < 1024f * 1024) {
            fileSize = size / 1024f;
            hrSize = dec.format(fileSize).concat(" Kb");
        } else if ((float) size < 1024f * 1024 * 1024) {
            fileSize = size / (1024f * 1024);
            hrSize = dec.format(fileSize).concat(" Mb");
        } else if ((float) size < 1024f * 1024 * 1024 * 1024) {
            fileSize = size / (1024f * 1024 * 1024);
            hrSize = dec.format(fileSize).concat(" Gb");
        }
        return hrSize;
    }

    /**
     * Empty until onCreate sets it; both the loader and rename build paths from it, so neither may
     * run earlier.
     */
    String recordsDirectory = "";

    /**
     * If either permission is missing, shows the explain-and-retry dialog when the system says a
     * rationale is due, otherwise requests both at once under code 9009, whose answer arrives in
     * onRequestPermissionsResult. If both are already held, it loads immediately.
     */
    private void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // if permission has not been granted.


            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // if provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                new AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.alert_request_title))
                        .setMessage(resources.getString(R.string.alert_request_mes))
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    // Requests both permissions under the same code 9009 that
                                    // onRequestPermissionsResult handles.
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        ActivityCompat.requestPermissions(RecorderActivity.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, 9009);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining only explains; nothing is loaded, so the list
                                        // stays empty.
                                        showPermissionRationale();
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request
                // previously and checked "Never ask again".
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE}, 9009);

            }

        } else {
            // Reaching this branch already means neither permission was missing, so this second
            // check holds whenever it runs.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                loadTask.execute();
            }
        }
    }

    /**
     * Informational only: OK just dismisses and asks for nothing, so the recordings stay unloaded
     * until permission is granted on a later start.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(resources.getString(R.string.alert_explain_title));

        alertDialogBuilder.setMessage(resources.getString(R.string.alert_explain_mes));

        alertDialogBuilder.setPositiveButton(resources.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The application context, not the activity, is used for the layout manager, FileProvider
        // and starting the player; that is why playAudio must add FLAG_ACTIVITY_NEW_TASK.
        context = getApplicationContext();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        recordsDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.singkara/records";
        emptyView = findViewById(R.id.empty_data_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadItemsLayout_recyclerView);

        recyclerView = (RecyclerView) findViewById(R.id.rv_recorder);
        recyclerView.setHasFixedSize(true);

        // Must be set before requestStoragePermissions runs below, because its dialogs read their
        // strings through resources.
        resources = getResources();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        audioList = new ArrayList<AudioModel>();
        // The adapter keeps a reference to audioList itself, not a copy, so later in-place updates
        // reach it.
        adapter = new RecordAdapter(audioList);
        recyclerView.setAdapter(adapter);

        // Created before the version check so either branch, or the permission callback, can
        // execute it.
        loadTask = new LoadRecordsTask();

        // Runtime permission requests exist only from Android 6.0; older versions hold the
        // install-time grant, so they load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        } else loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background scan; a cancelled AsyncTask does not get
        // onPostExecute, so the list of a destroyed activity is not touched.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            try {
                loadTask.cancel(true);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 9009:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadTask.execute();
                } else {
                    showPermissionRationale();
                }
                break;
        }
    }

    public class RecordAdapter extends RecyclerView.Adapter {

        private List<AudioModel> items;

        private RecordAdapter(List<AudioModel> items) {
            this.items = items;
        }

        private void shareAudio(AudioModel model) {
            if (model.getPath() == null)
                return;
            if (model.getPath().trim().length() == 0)
                return;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", new File(model.getPath()));

                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, model.getTitle());

                    startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.intent_share_file_title)));

                } else {
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + model.getPath()));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, model.getTitle());
                    startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.intent_share_file_title)));
                }

            } catch (Exception e) {
                Snackbar.make(coordinatorLayout, e.getLocalizedMessage(), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }

        /**
         * Same blank-path guard as shareAudio. On Android 7.0+ the content URI needs
         * FLAG_GRANT_READ_URI_PERMISSION so the player can read it. Errors such as no app able to
         * play audio are shown in a Snackbar rather than crashing.
         */
        private void playAudio(String audioPath) {

            if (audioPath == null)
                return;
            if (audioPath.trim().length() == 0)
                return;

            try {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                     intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context,
                            getPackageName() + ".provider",
                            new File(audioPath));
                    intent.setDataAndType(uri, "audio/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(audioPath));
                    intent.setDataAndType(uri, "audio/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            } catch (Exception e) {
                Snackbar.make(coordinatorLayout, e.getLocalizedMessage(), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }


        /**
         * Also toggles the empty-state view, so it tracks the list after every
         * notifyDataSetChanged without separate bookkeeping.
         */
        public int getItemCount() {
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            return items.size();
        }

        public RecordViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only for layout params.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_item_card_land, parent, false);
            return new RecordViewHolder(itemView);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindAudioItem((RecordViewHolder) viewHolder, position);
        }

        /**
         * Shows a 1-based row number. Listeners are set again on every bind so a recycled row acts
         * on its current model, not the one it showed before.
         */
        public void bindAudioItem(RecordViewHolder holder, int position) {
            final AudioModel model = items.get(position);

            holder.numberView.setText(String.valueOf(position + 1));
            holder.titleView.setText(model.getTitle());
            // Size and date arrive preformatted as strings from the loader and are only inserted
            // into the resource templates.
            holder.sizeView.setText(String.format(resources.getString(R.string.audio_size), model.getSize()));
            holder.dateView.setText(String.format(resources.getString(R.string.audio_date), model.getDate()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(model.getPath());
                }
            });

            holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.menu_recorder_overflow);
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any menu id other than rename, delete or share falls back to playing
                            // the file.
                            int itemId = item.getItemId();
                            if (itemId == R.id.action_recorder_rename) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecorderActivity.this);
                                alertDialogBuilder.setTitle(resources.getString(R.string.action_menu_recorder_rename));
                                LayoutInflater inflater = getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.input_dialog, null);
                                alertDialogBuilder.setView(dialogView);

                                final EditText inputText = (EditText) dialogView.findViewById(R.id.input);
                                inputText.setText(model.getTitle());
                                alertDialogBuilder.setPositiveButton(resources.getString(R.string.dialog_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The new name is used exactly as typed, with no
                                                // extension added, inside recordsDirectory; an empty
                                                // name closes the dialog without doing anything.
                                                File srcFile = new File(model.getPath());
                                                String fName = inputText.getText().toString();
                                                if (!fName.equalsIgnoreCase("")) {
                                                    try {
                                                        File dstFile = new File(recordsDirectory + File.separator + fName);
                                                        if (!dstFile.exists()) {
                                                            // renameTo reports failure by returning false rather
                                                            // than throwing, hence the message on a false
                                                            // result.
                                                            if (!srcFile.renameTo(dstFile))
                                                                Snackbar.make(coordinatorLayout, resources.getString(R.string.toast_error_rename_file), Snackbar.LENGTH_LONG)
                                                                        .setAction("Action", null).show();
                                                            // Reloads whether or not the rename worked, using a
                                                            // new task because loadTask cannot run twice.
                                                            new LoadRecordsTask().execute();
                                                        } else
                                                            Snackbar.make(coordinatorLayout, resources.getString(R.string.toast_rename_file_exist), Snackbar.LENGTH_LONG)
                                                                    .setAction("Action", null).show();
                                                    } catch (Exception e) {
                                                        Snackbar.make(coordinatorLayout, resources.getString(R.string.toast_error_rename_file), Snackbar.LENGTH_LONG)
                                                                .setAction("Action", null).show();
                                                    }
                                                }
                                            }
                                        });

                                alertDialogBuilder.setNegativeButton(resources.getString(R.string.dialog_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                // build and show the dialog
                                alertDialogBuilder.show();
                            } else if (itemId == R.id.action_recorder_delete) {
                                // Only an existing file is offered for deletion, and nothing is
                                // removed until the Snackbar ends. Timeout deletes the file and
                                // the row; tapping undo ends with DISMISS_EVENT_ACTION and keeps
                                // both. Any other dismissal, such as a swipe or being replaced by
                                // a newer Snackbar, matches no case and also keeps the file.
                                final File audioFile = new File(model.getPath());
                                if (audioFile.exists()) {
                                    Snackbar.make(coordinatorLayout, String.format(resources.getString(R.string.toast_file_deleted), model.getTitle()), Snackbar.LENGTH_SHORT)
                                            .addCallback(new Snackbar.Callback() {
                                                @Override
                                                public void onDismissed(Snackbar snackbar, int event) {
                                                    switch (event) {
                                                        // dismissed through the undo action: keep the file
                                                        case Snackbar.Callback.DISMISS_EVENT_ACTION:
                                                            break;
                                                        // timed out: delete the file for real
                                                        case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                                                            audioFile.delete();
                                                            // Removes this row's captured model from the shared
                                                            // list, then redraws everything so row numbers shift
                                                            // down.
                                                            audioList.remove(model);
                                                            RecordAdapter.this.notifyDataSetChanged();
                                                            break;
                                                    }
                                                }
                                            })
                                            .setAction(resources.getString(R.string.toast_undo), new View.OnClickListener() {
                                                // Left empty on purpose: supplying an action is what
                                                // shows the undo button, and tapping it produces the
                                                // DISMISS_EVENT_ACTION that keeps the file.
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                }
                            } else if (itemId == R.id.action_recorder_share) {
                                shareAudio(model);
                            } else {
                                playAudio(model.getPath());
                            }
                            // Reports the click as not consumed.
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Looks each child view up once when the row is created, so binding only sets text and
     * listeners.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView titleView;
        private TextView sizeView;
        private TextView dateView;
        ImageView overflowButton;

        private RecordViewHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(R.id.audio_num);
            titleView = (TextView) view.findViewById(R.id.audio_title);
            sizeView = (TextView) view.findViewById(R.id.audio_size);
            dateView = (TextView) view.findViewById(R.id.audio_date);
            overflowButton = (ImageView) view.findViewById(R.id.item_overflow_icon);
        }
    }

    /**
     * Each instance runs once: the scan runs in doInBackground, and the result is published in
     * onPostExecute on the main thread.
     */
    class LoadRecordsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Gives two-digit day and month and a four-digit year. Each task has its own formatter,
         * and it is used only on that task's background thread.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        /**
         * Filled in the background and handed to the adapter's list on the main thread, so the
         * list that RecyclerView reads never changes off that thread.
         */
        List<AudioModel> loaded = new ArrayList<AudioModel>();

        protected Void loadAudioFiles(Void... arg) {
            // A failed or partial scan leaves only the files read before the error.
            try {
                File audioDirectory = new File(recordsDirectory);
                // listFiles returns null when the folder is missing or not a directory; sorting
                // null then throws, the catch swallows it, and loaded stays empty, so the empty
                // view appears. Subfolders are listed as rows too.
                File[] audioFiles = audioDirectory.listFiles();

                Arrays.sort(audioFiles, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareFiles((File) o1, (File) o2);
                    }
                    public int compareFiles(File f1, File f2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Arguments are swapped to sort by last-modified time descending,
                            // newest first. Long.compare needs Android 4.4, so on older versions
                            // every pair compares equal and the order listFiles gave is kept.
                            return Long.compare(f2.lastModified(), f1.lastModified());
                        }
                        return 0;
                    }
                });

                for (File audioFile : audioFiles) {
                    AudioModel model = new AudioModel();
                    model.setTitle(audioFile.getName());
                    model.setSize(formatSize(audioFile.length()));
                    // A long passed to DateFormat.format is taken as milliseconds since the epoch.
                    model.setDate(dateFormat.format(audioFile.lastModified()));
                    model.setPath(audioFile.getPath());

                    loaded.add(model);
                }
            } catch (Exception e) {

            }
            return null;
        }

        protected void refreshList(Void result) {
            // Calls the base onPostExecute, then replaces the shared list's contents in one step
            // on the main thread. clear before addAll means a reload never duplicates rows.
            super.onPostExecute(result);
            audioList.clear();
            audioList.addAll(loaded);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // Runs on the worker thread; it touches only this task's loaded list and
            // recordsDirectory.
            return loadAudioFiles(arg);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the scan, the only safe place to change audioList and
            // notify the adapter.
            refreshList(result);
        }

    }
}
