/*
 * Turns the player's queue of song ids into Song objects in queue order, using a single media
 * store query.
 */
package com.evdatix.musicplayer.loaders;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the songs of the player's queue, in queue order.
 */
public class QueueLoader {

    public static ArrayList<Song> getQueueSongs(Context context) {
        long[] queue = MusicPlayer.getQueue();
        String[] ids = new String[queue.length];
        // One "?" per id: a queue of three builds "_id IN (?,?,?)" with the ids as bound
        // arguments.
        String[] marks = new String[queue.length];
        for (int i = 0; i < queue.length; i++) {
            ids[i] = String.valueOf(queue[i]);
            marks[i] = "?";
        }
        HashMap<Long, Song> found = new HashMap<>();
        for (Song song : SongLoader.getSongs(context,
                MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", marks) + ")", ids, null)) {
            found.put(song.id, song);
        }
        ArrayList<Song> songs = new ArrayList<>();
        // Walking the queue rather than the query result keeps queue order and repeated ids, and
        // drops ids the query did not return. Example: a queue of 7, 3, 7, 9 with 9 gone gives 7,
        // 3, 7.
        for (long id : queue) {
            if (found.containsKey(id)) {
                songs.add(found.get(id));
            }
        }
        return songs;
    }
}
