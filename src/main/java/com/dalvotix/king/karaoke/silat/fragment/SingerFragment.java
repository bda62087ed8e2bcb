/*
 * Lists singers read from a bundled JSON asset, with liked singers sorted first. Each row has a
 * star that adds the singer to a local favorites database or removes it, and tapping a row opens
 * SearchActivity with the singer's name as the query when a network is up. onCreateView installs a
 * SingerAdapter over the fragment's singers list and opens the database once. onActivityCreated
 * starts LoadSingersTask when that list is empty; the task parses and sorts off the main thread,
 * then adds the results to the list and notifies the adapter.
 */
package com.dalvotix.king.karaoke.silat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvotix.king.karaoke.silat.R;
import com.dalvotix.king.karaoke.silat.SearchActivity;
import com.dalvotix.king.karaoke.silat.model.SingerModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.DurationFormatter;
import unnamed.KaraokeDatabase;
import unnamed.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SingerFragment extends Fragment {
    /**
     * Given to SingerAdapter in onCreateView and filled by LoadSingersTask on the main thread;
     * when it is already non-empty, onActivityCreated does not load again.
     */
    List<SingerModel> singers = new ArrayList<>();
    /**
     * Opened in onCreateView, or in loadSingers if it is still null there.
     */
    KaraokeDatabase favorites;
    RecyclerView recyclerView;
    SingerAdapter adapter;
    DurationFormatter durationFormatter = new DurationFormatter();

    public static SingerFragment newInstance() {
        return new SingerFragment();
    }

    private String readAssetFile(String file) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn;
        InputStreamReader isr;
        BufferedReader input;
        try {
            fIn = getActivity().getAssets()
                    .open("data/" + file);
            isr = new InputStreamReader(fIn, "UTF-8");
            input = new BufferedReader(isr);
            String line;
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            input.close();
            fIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnString.toString();
    }

    /**
     * Any exception, such as getActivity() returning null, is swallowed and gives false.
     */
    public boolean isNetworkAvailable() {
        boolean res = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            res = connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (singers == null)
            singers = new ArrayList<>();

        // Loads only into an empty list, so when the instance outlives its view the singers
        // already held are shown without a second parse.
        if (singers.size() == 0) {
            try {
                new LoadSingersTask().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_singer, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_viet_singer);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.singer_item_margin)));
        adapter = new SingerAdapter(singers);
        recyclerView.setAdapter(adapter);

        // One connection serves the fragment across re-created views.
        if (favorites == null) {
            favorites = new KaraokeDatabase(getActivity());
            favorites.open();
        }

        return rootView;
    }

    /**
     * Binds rows from the list it was constructed with, which is the fragment's singers list, so
     * entries that LoadSingersTask adds show up after its notify.
     */
    public class SingerAdapter extends RecyclerView.Adapter {

        private List<SingerModel> singers;

        private SingerAdapter(List<SingerModel> singers) {
            this.singers = singers;
        }

        @Override
        public int getItemCount() {
            return singers.size();
        }

        public SingerViewHolder createSingerViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_singer,
                            parent, false);
            return new SingerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSinger((SingerViewHolder) holder, position);
        }

        /**
         * The click listeners capture this model and position at bind time; notifyDataSetChanged
         * after a star click rebinds every row, which refreshes them.
         */
        public void bindSinger(final SingerViewHolder holder, final int position) {
            final SingerModel model = singers.get(position);
            holder.bind(model);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Connectivity is checked at tap time; without a network only a toast is shown
                    // and any exception from showing it is ignored.
                    if (isNetworkAvailable()) {
                        Intent intent = new Intent(context, SearchActivity.class);
                        // The extra key is durationFormatter.searchQueryExtra and the value is the
                        // singer's name.
                        intent.putExtra(durationFormatter.searchQueryExtra, model.getName());
                        startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        try {
                            Toast.makeText(context,
                                    getString(R.string.toast_network_unavailable), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            holder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toastMsgFormat;
                    // The singer's thumb value is the key for hasSinger and deleteSinger, and for
                    // the liked marking done in loadSingers.
                    if (favorites.hasSinger(model.getThumb())) {
                        favorites.deleteSinger(model.getThumb());
                        // The model's liked flag is kept in step with the database so the next
                        // bind draws the matching star; the list is not re-sorted until the next
                        // load.
                        singers.get(position).setLiked(false);
                        holder.favoriteView.setImageResource(R.drawable.ic_item_star_border);
                        toastMsgFormat = getString(R.string.toast_remove_from_favorite);
                        toastMsgFormat = String.format(toastMsgFormat, model.getName());
                    } else {
                        favorites.insertSinger(model);
                        singers.get(position).setLiked(true);
                        holder.favoriteView.setImageResource(R.drawable.ic_item_star_full);
                        toastMsgFormat = getString(R.string.toast_add_to_favorite);
                        toastMsgFormat = String.format(toastMsgFormat, model.getName());
                    }

                    Snackbar.make(v, toastMsgFormat, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    SingerAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSingerViewHolder(parent, viewType);
        }

    }

    /**
     * bind draws the star from the model's liked flag alone, not from the database.
     */
    private class SingerViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView favoriteView;

        private SingerViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.item_name);
            favoriteView = (ImageView) view.findViewById(R.id.iv_star);
        }

        private void bind(SingerModel model) {
            nameView.setText(model.getName());
            if (model.isLiked()) {
                favoriteView.setImageResource(R.drawable.ic_item_star_full);
            } else
                favoriteView.setImageResource(R.drawable.ic_item_star_border);
        }
    }

    /**
     * doInBackground delegates to loadSingers and onPostExecute to notifyAdapter, so parsing and
     * the database lookups run off the main thread and the shared list is changed only on it.
     */
    private class LoadSingersTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled and sorted in the background, then handed to the adapter's list on the main
         * thread, so the list that RecyclerView reads never changes off that thread.
         */
        List<SingerModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread and empties the shared list before loading starts, so a
            // reload does not add duplicate entries.
            if (singers == null)
                singers = new ArrayList<>();
            if (singers.size() > 0)
                singers.clear();
        }

        protected Void loadSingers(Void... params) {
            if (favorites == null) {
                favorites = new KaraokeDatabase(getActivity());
                favorites.open();
            }

            Gson jsonMapper = new Gson();
            Type type = new TypeToken<List<SingerModel>>() {
            }.getType();
            try {
                // An empty asset string makes Gson return null, and loaded.addAll(null) then
                // throws; this and any parse error return early, leaving loaded empty and the list
                // blank.
                Collection<SingerModel> singerList = jsonMapper.fromJson(readAssetFile("data_uk.txt"), type);
                loaded.addAll(singerList);
            } catch (Exception ex) {
                return null;
            }

            // Each singer whose thumb is already in the database is marked liked.
            for (int i = 0; i < loaded.size(); i++) {
                if (favorites.hasSinger(loaded.get(i).getThumb()))
                    loaded.get(i).setLiked(true);
            }
            // liked singers first
            Collections.sort(loaded, new Comparator<SingerModel>() {
                // Collections.sort is stable, so within each group the asset order is kept; for
                // example [A, B*, C, D*], with * meaning liked, becomes [B*, D*, A, C].
                @Override
                public int compare(SingerModel lhs, SingerModel rhs) {
                    if (lhs.isLiked() && !rhs.isLiked())
                        return -1;
                    else if (!lhs.isLiked() && rhs.isLiked())
                        return 1;
                    return 0;
                }
            });

            return null;
        }

        /**
         * Runs on the main thread; after a failed parse loaded is empty and the list stays empty.
         * An exception from the notify, for example a null adapter, is ignored.
         */
        protected void notifyAdapter(Void result) {
            super.onPostExecute(result);
            singers.addAll(loaded);
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadSingers(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyAdapter(result);
        }
    }

}
