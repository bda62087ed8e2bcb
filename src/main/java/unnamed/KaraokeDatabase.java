/*
 * Keeps saved videos, singers and tab settings in a local SQLite database. The nested
 * DatabaseHelper creates the three tables and seeds the default tabs. The outer class wraps it,
 * and open() must run before any insert, query or delete, because they all use the database field
 * that open() sets. Thumbnails are stored as BLOB bytes, and toBytes and toBitmap convert between
 * Bitmap and PNG bytes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.api.services.youtube.model.Video;
import com.dalvotix.king.karaoke.silat.R;
import com.dalvotix.king.karaoke.silat.model.SingerModel;
import com.dalvotix.king.karaoke.silat.model.TabModel;
import com.dalvotix.king.karaoke.silat.model.VideoModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class KaraokeDatabase {
    final Context context;

    DatabaseHelper helper;
    /**
     * Null until open() is called; every data method dereferences it.
     */
    SQLiteDatabase database;

    /**
     * Schema version 2: a device with an older version goes through onUpgrade, which deletes all
     * existing data.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        Context context;
        DatabaseHelper(Context context) {
            super(context, "karaokevietdb", null, 2);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A SQLException is only printed, so a failed statement leaves a partial schema and
            // the caller gets no error.
            try {
                db.execSQL(KaraokeDatabase.TAB_TABLE_SQL);
                db.execSQL(KaraokeDatabase.VIDEO_TABLE_SQL);
                db.execSQL(KaraokeDatabase.SINGER_TABLE_SQL);
            
                // create 5 default tabs
                Resources res = context.getResources();
                // The two fixed tabs are stored under the resource strings for the current locale,
                // with canremove 0. The three genre tabs get canremove 1.
                db.execSQL(buildTabInsert(res.getString(R.string.layout_singer_us), 1, 0));
                db.execSQL(buildTabInsert(res.getString(R.string.layout_favorite), 2, 0));
                db.execSQL(buildTabInsert("pop", 3, 1));
                db.execSQL(buildTabInsert("love", 4, 1));
                db.execSQL(buildTabInsert("kids", 5, 1));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Order and canremove are formatted in as bare numbers; for example, ("pop", 3, 1) becomes
         * VALUES ('pop', 3, 1).
         */
        private String buildTabInsert(String name, int taborder, int canremove) {
            return String.format("INSERT INTO %s (%s, %s, %s) VALUES ('%s', %s, %s)",
                                                 TAB_TABLE_NAME, TAB_NAME, TAB_ORDER, TAB_CANREMOVE,
                                                 name, taborder, canremove);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every table, whatever the old and new versions are, then rebuilds and re-seeds
            // it. Saved videos, singers and user tabs are lost.
            db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SINGER_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TAB_TABLE_NAME);
            onCreate(db);
        }
    }

    // tblvideo
    static final String VIDEO_TABLE_NAME = "tblvideo";
    static final String V_ID = "_id";
    static final String V_VIDEOID = "videoid";
    static final String V_TITLE = "title";
    static final String V_DURATION = "duration";
    static final String V_THUMB = "thumb";
    static final String V_THUMB_HEIGH = "thumbheigh";
    static final String V_THUMB_URL = "thumburl";
    static final String V_VIEWCOUNT = "view";
    static final String V_LIKECOUNT = "like";
    /**
     * Except for _id and the thumb BLOB, every column is VARCHAR. View and like counts are
     * therefore stored as text, and SQL ordering on them would be string ordering.
     */
    static final String VIDEO_TABLE_SQL = String.format(
        "CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s BLOB, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR)",
        VIDEO_TABLE_NAME,
        V_ID,
        V_VIDEOID,
        V_TITLE,
        V_DURATION,
        V_THUMB,
        V_THUMB_HEIGH,
        V_THUMB_URL,
        V_VIEWCOUNT,
        V_LIKECOUNT);

    // tblsinger
    static final String SINGER_TABLE_NAME = "tblsinger";
    static final String S_ID = "_id";
    static final String S_THUMB = "thumb";
    static final String S_NAME = "name";
    static final String S_TIME = "time";
    /**
     * time defaults to the insertion timestamp; insertSinger never sets it.
     */
    static final String SINGER_TABLE_SQL = String.format(
        "CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s VARCHAR, %s DATETIME DEFAULT CURRENT_TIMESTAMP)",
        SINGER_TABLE_NAME,
        S_ID,
        S_THUMB,
        S_NAME,
        S_TIME);

    // tbltab
    static final String TAB_TABLE_NAME = "tbltab";
    static final String TAB_ID = "_id";
    static final String TAB_NAME = "name";
    static final String TAB_ORDER = "taborder";
    static final String TAB_CANREMOVE = "canremove";
    /**
     * canremove defaults to 0, so a tab inserted without it cannot be removed.
     */
    static final String TAB_TABLE_SQL = String.format(
        "CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR, %s INTEGER, %s INTEGER DEFAULT 0)",
        TAB_TABLE_NAME,
        TAB_ID,
        TAB_NAME,
        TAB_ORDER,
        TAB_CANREMOVE);

    /**
     * Only builds the helper; no database is opened until open().
     */
    public KaraokeDatabase(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    /**
     * The first getWritableDatabase call triggers onCreate or onUpgrade when needed. Returns this
     * so calls can be chained.
     */
    public KaraokeDatabase open() {
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the underlying database; the database field still refers to the closed handle, so
     * open() must run again before reuse.
     */
    public void close() {
        helper.close();
    }

    /**
     * Needs the Video to include snippet, contentDetails, statistics and a medium thumbnail, or a
     * NullPointerException results. A missing count is stored as the text "null". Returns the new
     * row id, or −1 if the insert fails.
     */
    public long insertVideo(Video video, byte[] bytes, String thumbHeight) {
        ContentValues values = new ContentValues();
        values.put(V_VIDEOID, video.getId());
        values.put(V_TITLE, video.getSnippet().getTitle());
        values.put(V_DURATION, video.getContentDetails().getDuration());
        values.put(V_THUMB, bytes);
        values.put(V_THUMB_HEIGH, thumbHeight);
        values.put(V_THUMB_URL, video.getSnippet().getThumbnails().getMedium().getUrl());
        values.put(V_VIEWCOUNT, String.valueOf(video.getStatistics().getViewCount()));
        values.put(V_LIKECOUNT, String.valueOf(video.getStatistics().getLikeCount()));

        return database.insert(VIDEO_TABLE_NAME, null, values);
    }

    public long insertSinger(SingerModel singer) {
        ContentValues values = new ContentValues();
        values.put(S_THUMB, singer.getThumb());
        values.put(S_NAME, singer.getName());

        return database.insert(SINGER_TABLE_NAME, null, values);
    }

    /**
     * The Boolean canremove is stored as 1 or 0, and getTabs reads it back with > 0.
     */
    public long insertTab(TabModel tab) {
        ContentValues values = new ContentValues();
        values.put(TAB_NAME, tab.getName());
        values.put(TAB_ORDER, tab.getOrder());
        values.put(TAB_CANREMOVE, tab.isCanRemove());

        return database.insert(TAB_TABLE_NAME, null, values);
    }

    /**
     * Fills the same columns as insertVideo, but from a VideoModel instead of a YouTube Video.
     */
    public long insertVideoModel(VideoModel video, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put(V_VIDEOID, video.getVideoId());
        values.put(V_TITLE, video.getTitle());
        values.put(V_DURATION, video.getDuration());
        values.put(V_THUMB, bytes);
        values.put(V_THUMB_HEIGH, video.getThumbHeigh());
        values.put(V_THUMB_URL, video.getThumbUrl());
        values.put(V_VIEWCOUNT, String.valueOf(video.getViewCount()));
        values.put(V_LIKECOUNT, String.valueOf(video.getLikeCount()));

        return database.insert(VIDEO_TABLE_NAME, null, values);
    }

    public byte[] toBytes(Bitmap bitmap) {
        // convert Bitmap to byte[] array
        if (bitmap == null) return null;
        else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
    }

    public Bitmap toBitmap(byte[] bytes) {
        // convert byte[] to Bitmap
        if (bytes == null) return null;
        else {
            // Returns null if the bytes cannot be decoded as an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    /**
     * Tabs come back sorted by taborder. _id is selected but never read.
     */
    public List<TabModel> getTabs() {
        // get all Tabs from tbltab
        List<TabModel> listTabs = new ArrayList<>();
        String orderBy = TAB_ORDER + " ASC";
        Cursor cursor = database.query(TAB_TABLE_NAME,
                new String[]{TAB_ID, TAB_NAME, TAB_ORDER, TAB_CANREMOVE}, null, null,
                null, null, orderBy, null);
        // When the table is empty, moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                TabModel tab = new TabModel();
                tab.setName(cursor.getString(cursor.getColumnIndex(TAB_NAME)));
                tab.setOrder(cursor.getInt(cursor.getColumnIndex(TAB_ORDER)));
                tab.setCanRemove(cursor.getInt(cursor.getColumnIndex(TAB_CANREMOVE)) > 0);
                // Only for non-removable tabs: stored English names "Favorite" or "Singer", in any
                // case, are replaced with the localized strings.
                if (!tab.isCanRemove()) {
                    if (tab.getName().equalsIgnoreCase("Favorite")) {
                        tab.setName(context.getString(R.string.layout_favorite));
                    } else if (tab.getName().equalsIgnoreCase("Singer")) {
                        tab.setName(context.getString(R.string.layout_singer_us));
                    }
                }
                listTabs.add(tab);
                Log.i("DBAdapter", "Name: " + tab.getName() + ", Order: " + tab.getOrder());
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listTabs;
    }

    public boolean deleteTab(String tabName) {
        // Deletes every tab with that name, whether or not it is removable. Returns true if at
        // least one row went.
        return database.delete(TAB_TABLE_NAME, TAB_NAME + "=?", new String[]{String.valueOf(tabName)}) > 0;
    }

    /**
     * Blank or whitespace-only names return false at once. The order is formatted into the SQL,
     * while the name is bound as a parameter. The result is true even when no row matched, because
     * execSQL reports no count; false means only that an exception was thrown.
     */
    public boolean updateTabOrder(String name, int order) {
        if (name.trim().equalsIgnoreCase("")) return false;
        String strSQL = String.format("UPDATE %s SET %s = %s WHERE %s=?", TAB_TABLE_NAME, TAB_ORDER, order, TAB_NAME);
        try {
            database.execSQL(strSQL, new Object[]{name});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Cursor queryVideos() {
        // Returns an open cursor over every video row; the caller must close it.
        return database.query(VIDEO_TABLE_NAME, new String[] {V_ID, V_VIDEOID, V_TITLE, V_DURATION, V_THUMB, V_THUMB_HEIGH, V_THUMB_URL, V_VIEWCOUNT, V_LIKECOUNT}, null, null, null, null, null, null);
    }

    /**
     * Looks singers up by their thumb value. A null argument becomes the text "null" through
     * String.valueOf.
     */
    public Boolean hasSinger(String thumbUrl) {
        Cursor cursor = database.query(SINGER_TABLE_NAME, new String[] {S_THUMB}, S_THUMB + "=?", new String[] {String.valueOf(thumbUrl)}, null, null, null, null);
        Boolean hasSinger = cursor.getCount() > 0;
        cursor.close();

        return hasSinger;
    }

    public boolean deleteSinger(String thumbUrl) {
        return database.delete(SINGER_TABLE_NAME, S_THUMB + "=?", new String[] {String.valueOf(thumbUrl)}) > 0;
    }

    public Boolean hasVideo(String videoId) {
        // Matches on the YouTube video id, not on _id. Nothing makes videoid unique, so
        // deleteVideo removes every duplicate.
        Cursor cursor = database.query(VIDEO_TABLE_NAME, new String[] {V_VIDEOID}, V_VIDEOID + "=?", new String[] {String.valueOf(videoId)}, null, null, null, null);
        Boolean hasVideo = cursor.getCount() > 0;
        cursor.close();

        return hasVideo;
    }

    public boolean deleteVideo(String videoId) {
        return database.delete(VIDEO_TABLE_NAME, V_VIDEOID + "=?", new String[] {String.valueOf(videoId)}) > 0;
    }
}
