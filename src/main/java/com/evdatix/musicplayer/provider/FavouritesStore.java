/*
 * Keeps favourite songs in favourites.db, one row per song id with its title, album, artist and
 * album id. getInstance hands out one shared helper built on the application context. addSongId
 * inserts or replaces a row, removeItem deletes it, and getSongId tests whether a song is a
 * favourite.
 */
package com.evdatix.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's favourite songs, kept in SQLite with their display fields.
 */
public class FavouritesStore extends SQLiteOpenHelper {

    private static final String TABLE = "favourites";
    private static final String SONG_ID = "song_id";
    private static FavouritesStore sInstance;
    private final Context context;

    private FavouritesStore(Context context) {
        super(context, "favourites.db", null, 1);
        this.context = context;
    }

    public static synchronized FavouritesStore getInstance(Context context) {
        // A new helper is built when none exists or when the one held was made for a different
        // application context.
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new FavouritesStore(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key lets each song appear at most once; the replace on conflict in addSongId
        // depends on it.
        db.execSQL("CREATE TABLE " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT, album_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The id when the song is a favourite, else null.
     */
    public Long getSongId(long songId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{SONG_ID}, SONG_ID + "=?",
                new String[]{String.valueOf(songId)}, null, null, null);
        // The primary key allows at most one matching row, so only the first is read.
        Long id = cursor.moveToFirst() ? cursor.getLong(0) : null;
        cursor.close();
        return id;
    }

    public void addSongId(long songId, String title, String album, String artist, long albumId) {
        ContentValues values = new ContentValues();
        values.put(SONG_ID, songId);
        values.put("title", title);
        values.put("album", album);
        values.put("artist", artist);
        values.put("album_id", albumId);
        // Adding a song that is already a favourite replaces its row with the new display fields
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeItem(long songId) {
        // An id that is not stored deletes no rows.
        getWritableDatabase().delete(TABLE, SONG_ID + "=?", new String[]{String.valueOf(songId)});
    }
}
