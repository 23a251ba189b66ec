package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evdatix.musicplayer.models.Album;

import java.util.ArrayList;

/**
 * Reads albums from the device's media store.
 */
public class AlbumLoader {

    public ArrayList<Album> getAlbums(Context context) {
        return getAlbums(context, null, null, Integer.MAX_VALUE);
    }

    /**
     * Albums whose title contains the query, at most limit of them.
     */
    public static ArrayList<Album> getAlbums(Context context, String query, int limit) {
        return getAlbums(context, MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + query + "%"}, limit);
    }

    /**
     * The album with this id, or an empty album when the device has none with it.
     */
    public static Album getAlbum(Context context, long id) {
        ArrayList<Album> albums = getAlbums(context, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(id)}, 1);
        return albums.isEmpty() ? new Album(-1, "", "") : albums.get(0);
    }

    private static ArrayList<Album> getAlbums(Context context, String selection, String[] selectionArgs, int limit) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                selection, selectionArgs, MediaStore.Audio.Albums.ALBUM);
        if (cursor != null) {
            while (albums.size() < limit && cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return albums;
    }
}
