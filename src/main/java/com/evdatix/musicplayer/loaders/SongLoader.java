package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evdatix.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads songs from the device's media store; the other song loaders query through it.
 */
public class SongLoader {

    /**
     * The song with this id, or an empty song (id -1, blank title) when there is none.
     */
    public static Song getSongForID(Context context, long id) {
        ArrayList<Song> songs = getSongs(context, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        return songs.isEmpty() ? new Song(-1, -1, "", "", "") : songs.get(0);
    }

    static ArrayList<Song> getSongs(Context context, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST},
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
            cursor.close();
        }
        return songs;
    }
}
