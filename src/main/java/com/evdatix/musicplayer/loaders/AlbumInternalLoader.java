/*
 * Queries the media store, through SongLoader, for one album's music files sorted by track number.
 */
package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.evdatix.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads one album's songs in track order.
 */
public class AlbumInternalLoader {

    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        // IS_MUSIC=1 leaves out other audio, and the album id is bound as an argument for the "?".
        return SongLoader.getSongs(context, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK);
    }
}
