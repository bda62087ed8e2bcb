/*
 * Shows YouTube search results for karaoke songs in a recycler list, and lets the user open a
 * video or save it to a local favorites database. A submitted query runs a SearchVideosTask for
 * the text with "KARAOKE " in front, using the sort order from preferences. The task's result
 * pairs a next-page token with a list of videos, and appendResults adds them to the shared
 * PlaylistVideos and tells the adapter about the new rows. When the adapter binds the last row and
 * a token remains, it calls back through PageRequestListener, which starts another task for the
 * same query and token. The YouTube client, favorites database and preferences are built in
 * onCreate; the search box exists only once onCreateOptionsMenu has run, and that method also
 * replays a query passed in the starting intent.
 */
package com.dalvotix.king.karaoke.silat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.dalvotix.king.karaoke.silat.control.AutofitRecyclerView;
import com.dalvotix.king.karaoke.silat.model.PlaylistVideos;
import com.dalvotix.king.karaoke.silat.model.VideoModel;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.DurationFormatter;
import unnamed.KaraokeDatabase;
import unnamed.SearchVideosTask;
import unnamed.SpaceItemDecoration;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Only submitted queries start a search; text changes in the box are ignored.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * The JSON factory and HTTP transport are built once per activity and handed to the YouTube
     * builder in onCreate.
     */
    private final GsonFactory jsonFactory = new GsonFactory();
    private final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    /**
     * Null until onCreate builds it; both the first-page task and the page tasks use this client.
     */
    private YouTube youTube;
    /**
     * The one result list shared by the adapter and every task; a new search empties it in the
     * task's onPreExecute instead of replacing it.
     */
    private PlaylistVideos videos;
    private VideoAdapter adapter;
    private AutofitRecyclerView recyclerView;
    /**
     * Groups digits in threes with the default locale's separator, so 1234567 becomes "1,234,567"
     * in an English locale.
     */
    private static final DecimalFormat countFormat = new DecimalFormat("#,###,###");
    /**
     * Visible only while a next-page request runs, so onNextPage uses its visibility as the
     * in-flight flag.
     */
    private RelativeLayout loadingLayout;
    DurationFormatter durationFormatter = new DurationFormatter();
    Toolbar toolbar;
    SearchView searchView;
    Resources resources;
    TextView emptyView;
    ProgressBar progressBar;
    MenuItem searchMenuItem;
    SharedPreferences preferences;
    /**
     * Set once in onCreate from the current orientation; it picks the row layout and decides
     * whether a linear layout manager is set.
     */
    boolean isLandscape = false;

    //Database
    KaraokeDatabase favorites;
    Context appContext;

    /**
     * Read again from preferences on each search and passed to the first-page task and to every
     * later page task.
     */
    String searchOrder = "";
    /** The query the list was built from; its next pages are asked for with it. */
    String listQuery = "";

    /**
     * Called when the list reaches its last item and the next page of results should be loaded.
     */
    public interface PageRequestListener {
        /**
         * offset is the position of the bound last row; the listener in setupAdapter ignores both
         * arguments and reads the token from the list itself.
         */
        void onNextPage(final int offset, final String nextPageToken);
    }

    /**
     * Each row shows title, thumbnail, duration and counts, and binding the last row can trigger
     * the next page request.
     */
    public class VideoAdapter  extends RecyclerView.Adapter {

        /**
         * Holds the list by reference, so rows that appendResults adds appear once
         * notifyItemRangeInserted is called.
         */
        private final PlaylistVideos videos;
        private final PageRequestListener listener;

        public VideoAdapter(PlaylistVideos videos, PageRequestListener listener) {
            this.videos = videos;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return this.videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VideoViewHolder) holder, position);
        }

        private boolean isEmpty(String str) {
            return (str == null || str.length() == 0);
        }

        /**
         * Copies id, title, medium thumbnail URL and duration from each video; if reading a
         * statistics count throws, for example because the video has no statistics, that count
         * becomes an empty string. A null list gives null.
         */
        private List<VideoModel> toVideoModels(PlaylistVideos playlistVideos){
            if(playlistVideos == null) return null;

            List<VideoModel> videoList = new ArrayList<>();
            for(int i = 0; i < playlistVideos.size(); i++){
                Video video = playlistVideos.get(i);

                VideoModel videoModel = new VideoModel();
                videoModel.setVideoId(video.getId());
                videoModel.setTitle(video.getSnippet().getTitle());
                videoModel.setThumbUrl(video.getSnippet().getThumbnails().getMedium().getUrl());
                videoModel.setDuration(video.getContentDetails().getDuration());

                try {
                    videoModel.setViewCount(String.valueOf(video.getStatistics().getViewCount()));
                }catch (Exception ex){
                    videoModel.setViewCount("");
                }

                try {
                    videoModel.setLikeCount(String.valueOf(video.getStatistics().getLikeCount()));
                }catch (Exception ex){
                    videoModel.setLikeCount("");
                }
                videoList.add(videoModel);
            }
            return videoList;
        }

        /**
         * The row layout is fixed for the activity's life, since isLandscape is set only in
         * onCreate.
         */
        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            if(isLandscape)
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_star_land, parent, false));
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_star, parent, false));
        }

        public void bindHolder(final VideoViewHolder holder, final int position) {
            // With an empty list there is nothing to bind, so the row is left as it was.
            if (this.videos.size() == 0) return;
            final Video video = this.videos.get(position);
            final VideoSnippet snippet = video.getSnippet();
            final VideoStatistics statistics = video.getStatistics();

            holder.titleView.setText(snippet.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole current result list, converted to VideoModel, goes with the tapped
                    // video's id and title, so the video screen gets the full list and which entry
                    // was chosen.
                    Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                    intent.putParcelableArrayListExtra("listvideo", (ArrayList<VideoModel>) toVideoModels(SearchActivity.this.videos));
                    intent.putExtra("videoid", video.getId());
                    intent.putExtra("videotitle", snippet.getTitle());
                    holder.context.startActivity(intent);
                }
            });
            Picasso.with(holder.context)
                    .load(snippet.getThumbnails().getMedium().getUrl())
                    .placeholder(R.drawable.video_placeholder)
                    .into(holder.thumbnailView);

            // Here the star view is an overflow button whose popup saves the video to favorites.
            holder.starView.setBackgroundResource(R.drawable.ic_menu_more_vert);
            holder.starView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(v.getContext(), v);
                            //inflating menu from xml resource
                            popup.inflate(R.menu.menu_video_overflow);
                            //adding click listener
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    // Any item chosen from the popup takes this path, since the
                                    // item is not checked; hasVideo stops a second save of the
                                    // same id and shows a different toast.
                                    if(!favorites.hasVideo(video.getId())) {

                                        Bitmap bitmap;

                                        //Bitmap of Thumbnail
                                        if (holder.thumbnailView.getDrawable() instanceof BitmapDrawable) {
                                            bitmap = ((BitmapDrawable) holder.thumbnailView.getDrawable()).getBitmap();
                                        } else {
                                            // Get bitmap from the the ImageView.
                                            Drawable drawable = holder.thumbnailView.getDrawable();
                                            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                                            Canvas canvas = new Canvas(bitmap);
                                            drawable.draw(canvas);
                                        }

                                        // Stores the video with the thumbnail as bytes from
                                        // toBytes and the medium thumbnail's height as a string.
                                        favorites.insertVideo(
                                                video,
                                                favorites.toBytes(bitmap),
                                                String.valueOf(snippet.getThumbnails().getMedium().getHeight()));

                                        Toast.makeText(appContext, String.format(resources.getString(R.string.toast_add_to_favorite), snippet.getTitle()), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(appContext, String.format(resources.getString(R.string.toast_is_added_to_favorite), snippet.getTitle()), Toast.LENGTH_LONG).show();
                                    }
                                    // Returning false reports the menu click as not consumed by
                                    // this listener.
                                    return false;
                                }
                            });
                            //displaying the popup
                            popup.show();
                        }
                    }
            );

            // YouTube gives durations as ISO 8601 text such as PT4M13S, which DurationFormatter
            // turns into display text.
            holder.durationView.setText(durationFormatter.format(video.getContentDetails().getDuration()));
            // If statistics are missing, both count labels are emptied, so a recycled row shows no
            // counts of the video it held before.
            try {
                holder.viewCountView.setText(String.format(resources.getString(R.string.video_view), countFormat.format(statistics.getViewCount())));
                holder.likeCountView.setText(String.format(resources.getString(R.string.video_liked), countFormat.format(statistics.getLikeCount())));
            }catch(Exception ex){ //null
                holder.viewCountView.setText("");
                holder.likeCountView.setText("");
            }

            // Fetch the next page if onBind is called on the last item.
            if (this.listener != null) {
                // With 20 rows and a non-empty token, binding position 19 posts the request; an
                // empty or null token means no further pages.
                final String nextPageToken = videos.getNextPageToken();
                if (!isEmpty(nextPageToken) && (position == videos.size() - 1)) {
                    // Posted instead of called directly because RecyclerView rejects adapter
                    // change notifications while it is laying out and binding rows.
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNextPage(position, nextPageToken);
                        }
                    });
                }
            }
        }

        /**
         * Caches the row's views once so each rebind only sets their contents.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final ImageView thumbnailView;
            public final TextView durationView;
            public final TextView viewCountView;
            public final TextView likeCountView;
            public final Context context;
            private ImageView starView;

            public VideoViewHolder(View view) {
                super(view);
                context = view.getContext();
                titleView = (TextView) view.findViewById(R.id.video_title);
                // The id is spelled as it appears in the layout resources.
                durationView = (TextView) view.findViewById(R.id.video_dutation_text);
                thumbnailView = (ImageView) view.findViewById(R.id.video_thumbnail);
                viewCountView = (TextView) view.findViewById(R.id.video_view_count);
                likeCountView = (TextView) view.findViewById(R.id.video_like_count);
                starView = (ImageView) itemView.findViewById(R.id.iv_star);
            }
        }
    }

    /**
     * Each page request starts its own SearchVideosTask and shows the loading row while it runs.
     * It asks for the query the list was built from, not for text typed in the box since.
     */
    private void setupAdapter(final PlaylistVideos playlistVideos) {
        // A new adapter is made on each call and replaces the old one on the recycler view; its
        // listener is bound to the list passed in.
        adapter = new VideoAdapter(playlistVideos, new PageRequestListener() {
            @Override
            public void onNextPage(int offset, String nextPageToken) {
                // The loading row shows while a page request runs; the page is not asked for twice.
                if (loadingLayout.getVisibility() == View.VISIBLE)
                    return;
                // The page task uses the sort order current at the time of the request.
                new SearchVideosTask(youTube, searchOrder) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Pair<String, List<Video>> feed) {
                        // When the feed is null, appendResults changes nothing but the loading row
                        // is still hidden, so binding the last row again can ask for the same page
                        // once more.
                        appendResults(playlistVideos, feed);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }.execute(listQuery, playlistVideos.getNextPageToken());
            }
        });
        // Setting the adapter makes the recycler view rebind from the list's current contents.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Example: with 20 rows and a feed of 20 videos, offset is 20 and rows 20 to 39 are inserted;
     * the token is replaced by feed.first, which ends paging when empty. A null feed leaves list
     * and token unchanged.
     */
    private void appendResults(PlaylistVideos videos, Pair<String, List<Video>> feed) {
        if (feed == null) return;
        int offset = videos.size();
        videos.setNextPageToken(feed.first);
        videos.addAll(feed.second);
        adapter.notifyItemRangeInserted(offset, feed.second.size());
    }

    /**
     * With isSearch false this only rebuilds the adapter over the list as it stands.
     */
    private void search(final PlaylistVideos videos, boolean isSearch ) {
        searchOrder = preferences.getString("pref_search_order", "");

        setupAdapter(videos);
        if(isSearch) {
            // Read from the search view at call time and kept, so later pages ask for the same
            // query even if the box text changes.
            listQuery = "KARAOKE " + searchView.getQuery();
            final SearchVideosTask searchTask = new SearchVideosTask(youTube, searchOrder) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    progressBar.setVisibility(View.VISIBLE);
                    // Old results are dropped before the request runs, so appendResults then
                    // inserts the new page from offset 0.
                    videos.clear();
                }

                @Override
                public void onPostExecute(Pair<String, List<Video>> feed) {
                    progressBar.setVisibility(View.GONE);
                    appendResults(videos, feed);
                }
            };
            // Every query gets the "KARAOKE " prefix and asks for its own first page, so no page
            // token is passed.
            searchTask.execute(listQuery);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Empty submits are ignored; returning false lets the SearchView also run its default
        // submit handling.
        if(query.length() > 0)
            search(videos, true);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing alone never searches.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appContext = this.getApplicationContext();

        emptyView = (TextView) findViewById(R.id.empty_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);


        // The API root URL can be changed with the "pref_api_root_url" preference and defaults to
        // YouTube's own root.
        youTube = new YouTube.Builder(httpTransport, jsonFactory, null)
                .setApplicationName(getResources().getString(R.string.app_name))
                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("pref_api_root_url", YouTube.DEFAULT_ROOT_URL)).build();

        loadingLayout = (RelativeLayout) findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView = (AutofitRecyclerView) findViewById(R.id.rv_search);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.video_item_margin)));
        // In portrait a vertical linear list is set; in landscape no layout manager is set here.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        //Set layout for recyclerView
        if(!isLandscape)
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //Resource
        resources = getResources();

        // Look up the AdView as a resource and load a request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(resources.getString(R.string.test_device_id_1))
                .addTestDevice(resources.getString(R.string.test_device_id_2))
                .addTestDevice(resources.getString(R.string.test_device_id_3))
                .addTestDevice(resources.getString(R.string.test_device_id_4))
                .addTestDevice(getString(R.string.test_device_id_3))
                .build();
        // The ad view appears only after an ad loads and is hidden when loading fails.
        final AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        adView.loadAd(adRequest);

        // Made once; every later search reuses and clears this same list.
        videos = new PlaylistVideos();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        favorites = new KaraokeDatabase(appContext);
        favorites.open();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened at the end of onCreate.
        favorites.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the menu bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search view exists only from here on, so search and applyIntentQuery depend on this
        // method having run.
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field leaves the activity, since the screen has no use
                // without it.
                onBackPressed();
                return true;
            }
        });

        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Expands at once so the search box is open when the screen appears.
        searchMenuItem.expandActionView();

        // Runs after the view is expanded and its listener set, so a replayed query reaches
        // onQueryTextSubmit.
        applyIntentQuery();
        return true;
    }

    /**
     * A missing extra makes query null and the thrown exception is swallowed, so nothing happens;
     * a non-empty query is submitted, which starts the search, and focus is taken off the box.
     */
    private void applyIntentQuery(){

        Intent intent = getIntent();
        try {
            String query = intent.getStringExtra(durationFormatter.searchQueryExtra);
            if (!query.equalsIgnoreCase("")) {
                searchView.setQuery(query, true);
                searchView.clearFocus();
            }
        }catch(Exception ex){
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; everything goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
