/*
 * Holds one process-wide playback state in static fields: the queue of media-store audio ids, the
 * current index, the precomputed next index and the shuffle and repeat modes. playAlbum and
 * playArtist load songs, replace the queue and call play(), which creates the single MediaPlayer
 * on first use, loads the song's content URI and starts it, then calls chooseNext. chooseNext
 * recomputes nextPosition and runs the listener, and every mode change goes through it, so the
 * next entry follows the current modes. When a song ends, the completion listener repeats it,
 * moves to nextPosition, or only notifies.
 */
package com.evdatix.musicplayer.player;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Log;

import com.evdatix.musicplayer.loaders.AlbumInternalLoader;
import com.evdatix.musicplayer.loaders.ArtistInternalLoader;
import com.evdatix.musicplayer.models.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays a queue of songs through MediaPlayer. Repeat modes: 0 off, 1 the current song, 2 the
 * whole queue. Shuffle modes: 0 off, 1 on, where the next song is a random other entry.
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";
    private static final Random RANDOM = new Random();

    /**
     * Set by playAll before any call to play(), which needs it for setDataSource; the application
     * context is kept so the static field does not hold on to an activity.
     */
    private static Context context;
    /**
     * Created on the first play() and reused for every later song.
     */
    private static MediaPlayer player;
    /**
     * Empty until a non-empty playAll replaces it.
     */
    private static long[] queue = new long[0];
    /**
     * Index into queue of the loaded song; it is set only in play(), so any value other than -1
     * means player exists.
     */
    private static int position = -1;
    /**
     * The entry next() plays, chosen whenever the song or a mode changes; -1 when there is none.
     */
    private static int nextPosition = -1;
    private static int shuffleMode = 0;
    private static int repeatMode = 0;
    /**
     * One listener at a time; BaseActivity sets it in onResume and clears it in onPause.
     */
    private static Runnable metaChangedListener;

    /**
     * Plays the album's songs from the one at position; with shuffle, shuffled from a random one.
     */
    public static void playAlbum(Context context, long albumId, int position, boolean shuffle) {
        playAll(context, AlbumInternalLoader.getSongsForAlbum(context, albumId), position, shuffle);
    }

    public static void playArtist(Context context, long artistId, int position, boolean shuffle) {
        playAll(context, ArtistInternalLoader.getSongsForArtist(context, artistId), position, shuffle);
    }

    /**
     * An empty song list returns before any state changes, so the song already loaded keeps
     * playing. Without shuffle the shuffle mode is left as it was.
     */
    private static void playAll(Context context, ArrayList<Song> songs, int position, boolean shuffle) {
        if (songs.isEmpty()) {
            return;
        }
        MusicPlayer.context = context.getApplicationContext();
        // Example: three songs with ids 12, 40 and 7 give queue {12, 40, 7}, and position 1 then
        // plays id 40.
        queue = new long[songs.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = songs.get(i).id;
        }
        if (shuffle) {
            shuffleMode = 1;
            // The caller's position is replaced by a random index from 0 to length - 1.
            position = RANDOM.nextInt(queue.length);
        }
        play(position);
    }

    private static void play(int queuePosition) {
        // Set before playback so that the completion listener and chooseNext read the new index.
        position = queuePosition;
        if (player == null) {
            player = new MediaPlayer();
            // Installed once, together with the player. It reads the static fields when a song
            // ends, so modes changed during playback still apply.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (repeatMode == 1) {
                        play(position);
                    } else if (nextPosition != -1) {
                        play(nextPosition);
                    } else {
                        // End of the queue with no wrap: nothing plays, and the screen is only
                        // told so it can show the stopped state.
                        notifyMetaChanged();
                    }
                }
            });
        }
        // Returns the player to its idle state, the only state in which a new data source can be
        // set, even if a song is playing.
        player.reset();
        try {
            player.setDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queue[position]));
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A song that cannot be opened is only logged; position has already moved and
            // chooseNext still runs, so next() can skip past it.
            Log.e(TAG, "Cannot play song " + queue[position], e);
        }
        chooseNext();
    }

    private static void chooseNext() {
        if (position == -1) {
            nextPosition = -1;
        } else if (shuffleMode != 0 && queue.length > 1) {
            // Picks one of the length - 1 other entries. Example: length 5 and position 2 give
            // other in 0..3; 0 and 1 stay, while 2 becomes 3 and 3 becomes 4, so the current entry
            // is never chosen.
            int other = RANDOM.nextInt(queue.length - 1);
            nextPosition = other < position ? other : other + 1;
        } else if (position + 1 < queue.length) {
            nextPosition = position + 1;
        } else {
            // Past the last entry, repeat mode 2 wraps to the first; otherwise there is no next
            // song.
            nextPosition = repeatMode == 2 ? 0 : -1;
        }
        notifyMetaChanged();
    }

    private static void notifyMetaChanged() {
        if (metaChangedListener != null) {
            metaChangedListener.run();
        }
    }

    /**
     * Run on every change of song, play state or mode; BaseActivity relays it to the screen.
     */
    public static void setMetaChangedListener(Runnable listener) {
        metaChangedListener = listener;
    }

    public static void next() {
        if (nextPosition != -1) {
            play(nextPosition);
        }
    }

    /**
     * Plays the entry before the current one; at the first, the last with repeat 2, else the first
     * again.
     */
    public static void previous() {
        if (position != -1) {
            // Example: queue of 4 at position 0 plays 3 with repeat 2, else 0 again; at position 2
            // it plays 1.
            play(position > 0 ? position - 1 : repeatMode == 2 ? queue.length - 1 : 0);
        }
    }

    public static void playOrPause() {
        if (isPlaying()) {
            player.pause();
        } else if (position != -1) {
            player.start();
        }
        notifyMetaChanged();
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static int getQueuePosition() {
        return position;
    }

    /**
     * Plays the entry at this queue position; a position outside the queue changes nothing.
     */
    public static void setQueuePosition(int queuePosition) {
        if (queuePosition >= 0 && queuePosition < queue.length) {
            play(queuePosition);
        }
    }

    public static long[] getQueue() {
        // A copy, so callers cannot change the queue through it.
        return queue.clone();
    }

    public static long getCurrentAudioId() {
        return position == -1 ? -1 : queue[position];
    }

    public static long getNextAudioId() {
        return nextPosition == -1 ? -1 : queue[nextPosition];
    }

    public static int position() {
        // With no song loaded the player may not exist yet, so 0 is returned instead of calling
        // it.
        return position == -1 ? 0 : player.getCurrentPosition();
    }

    public static int duration() {
        return position == -1 ? 0 : player.getDuration();
    }

    public static void seek(int millis) {
        if (position != -1) {
            player.seekTo(millis);
        }
    }

    public static int getShuffleMode() {
        return shuffleMode;
    }

    public static void setShuffleMode(int mode) {
        shuffleMode = mode;
        chooseNext();
    }

    public static void cycleShuffle() {
        setShuffleMode(shuffleMode == 0 ? 1 : 0);
    }

    public static int getRepeatMode() {
        return repeatMode;
    }

    public static void cycleRepeat() {
        // Cycles 0, 1, 2, 0; chooseNext then rechecks the wrap at the end of the queue.
        repeatMode = (repeatMode + 1) % 3;
        chooseNext();
    }
}
