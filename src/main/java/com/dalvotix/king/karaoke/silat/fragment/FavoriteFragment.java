package com.dalvotix.king.karaoke.silat.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.king.karaoke.silat.R;
import com.dalvotix.king.karaoke.silat.VideoActivity;
import com.dalvotix.king.karaoke.silat.model.VideoModel;

import java.math.BigInteger;
import java.util.ArrayList;

import unnamed.DurationFormatter;
import unnamed.KaraokeDatabase;
import unnamed.SpaceItemDecoration;

/**
 * Lists the favourite videos of the videos table, read again each time the tab is shown. Tapping
 * one plays it with the favourites as the list; the star removes it.
 */
public class FavoriteFragment extends Fragment {
    private final ArrayList<VideoModel> videos = new ArrayList<>();
    private final DurationFormatter durationFormatter = new DurationFormatter();
    private KaraokeDatabase favorites;
    private FavoriteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_favorite, container, false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.video_item_margin)));
        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);
        favorites = new KaraokeDatabase(getActivity());
        favorites.open();
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && favorites != null) {
            loadFavorites();
        }
    }

    private void loadFavorites() {
        videos.clear();
        Cursor cursor = favorites.queryVideos();
        while (cursor.moveToNext()) {
            VideoModel video = new VideoModel();
            video.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoid")));
            video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            video.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
            video.setThumb(cursor.getBlob(cursor.getColumnIndexOrThrow("thumb")));
            video.setThumbHeigh(cursor.getString(cursor.getColumnIndexOrThrow("thumbheigh")));
            video.setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumburl")));
            video.setViewCount(cursor.getString(cursor.getColumnIndexOrThrow("view")));
            video.setLikeCount(cursor.getString(cursor.getColumnIndexOrThrow("like")));
            videos.add(video);
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    /** Groups a stored count as the keyword tabs do; a value that is not a number stays as it is. */
    private static String grouped(String count) {
        try {
            return HomeFragment.numberFormat.format(new BigInteger(count));
        } catch (RuntimeException ex) {
            return count;
        }
    }

    private class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_video_star, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final VideoModel video = videos.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.video_title)).setText(video.getTitle());
            String duration = video.getDuration();
            try {
                duration = durationFormatter.format(duration);
            } catch (Exception ex) {
                // the stored text is shown as it is
            }
            ((TextView) row.findViewById(R.id.video_dutation_text)).setText(duration);
            ((TextView) row.findViewById(R.id.video_view_count)).setText(
                    String.format(getString(R.string.video_view), grouped(video.getViewCount())));
            ((TextView) row.findViewById(R.id.video_like_count)).setText(
                    String.format(getString(R.string.video_liked), grouped(video.getLikeCount())));
            ((ImageView) row.findViewById(R.id.video_thumbnail)).setImageBitmap(favorites.toBitmap(video.getThumb()));
            ImageView star = (ImageView) row.findViewById(R.id.iv_star);
            star.setImageResource(R.drawable.ic_item_star_full);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favorites.deleteVideo(video.getVideoId());
                    int index = videos.indexOf(video);
                    videos.remove(index);
                    notifyItemRemoved(index);
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putParcelableArrayListExtra("listvideo", videos);
                    intent.putExtra("videoid", video.getVideoId());
                    intent.putExtra("videotitle", video.getTitle());
                    startActivity(intent);
                }
            });
        }
    }
}
