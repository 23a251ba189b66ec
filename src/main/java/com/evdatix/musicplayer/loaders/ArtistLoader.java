package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evdatix.musicplayer.models.Artist;

import java.util.ArrayList;

/**
 * Reads artists from the device's media store.
 */
public class ArtistLoader {

    public ArrayList<Artist> getArtists(Context context) {
        return getArtists(context, null, null, Integer.MAX_VALUE);
    }

    /**
     * Artists whose name contains the query, at most limit of them.
     */
    public static ArrayList<Artist> getArtists(Context context, String query, int limit) {
        return getArtists(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{"%" + query + "%"}, limit);
    }

    /**
     * The artist with this id, or an empty artist when the device has none with it.
     */
    public static Artist getArtistForID(Context context, long id) {
        ArrayList<Artist> artists = getArtists(context, MediaStore.Audio.Artists._ID + "=?", new String[]{String.valueOf(id)}, 1);
        return artists.isEmpty() ? new Artist(-1, "") : artists.get(0);
    }

    private static ArrayList<Artist> getArtists(Context context, String selection, String[] selectionArgs, int limit) {
        ArrayList<Artist> artists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                selection, selectionArgs, MediaStore.Audio.Artists.ARTIST);
        if (cursor != null) {
            while (artists.size() < limit && cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return artists;
    }
}
