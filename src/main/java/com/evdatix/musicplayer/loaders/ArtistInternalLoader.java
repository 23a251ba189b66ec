/*
 * Queries the media store, through SongLoader, for one artist's music files sorted by album name
 * and then track number.
 */
package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.evdatix.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads one artist's songs, album by album in track order.
 */
public class ArtistInternalLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        // Sorting on ALBUM, then TRACK keeps each album's songs together and in order: all of the
        // first album's tracks 1, 2, 3, then the next album's.
        return SongLoader.getSongs(context, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK);
    }
}
