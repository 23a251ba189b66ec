/*
 * Robolectric tests of the album and artist detail pages. setUp adds three albums, two of them by
 * The Lanterns, and keeps the song ids of those two. open starts MainActivity, switches to the
 * artist list when asked, taps a row and returns the page's song list. Tests check titles, rows,
 * art, header collapse, playback from a tapped song and shuffle. They also check leaving a page
 * while its work is held, and recolouring on an accent change.
 */
package com.evdatix.musicplayer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.ui.activities.MainActivity;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    MainActivity activity;
    /**
     * Song ids of Harbour Lights, in track order.
     */
    long[] harbour;
    /**
     * The single song id of Night Ferries.
     */
    long[] ferries;

    @Before
    public void setUp() {
        Device.setUp();
        harbour = Device.addAlbum("Harbour Lights", "The Lanterns", "Morning Tide", "Paper Boats", "Lighthouse");
        ferries = Device.addAlbum("Night Ferries", "The Lanterns", "Copper Sky");
        Device.addAlbum("Dust Roads", "Mara Quill", "Red Clay");
    }

    private RecyclerView open(int listId, int row, int pageListId) {
        activity = Device.start();
        if (listId == R.id.recycler_view_artist_frag) {
            Device.select(activity, R.id.menu_artists);
        }
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        Device.rows(list);
        list.getChildAt(row).performClick();
        Device.idle();
        return (RecyclerView) activity.findViewById(pageListId);
    }

    private String title(int toolbarId) {
        return String.valueOf(((CollapsingToolbarLayout) activity.findViewById(toolbarId)).getTitle());
    }

    @Test
    public void anAlbumPageShowsItsSongsAndPlaysThem() throws Exception {
        // Row 1 of the title-sorted albums is Harbour Lights.
        RecyclerView songs = open(R.id.recycler_view_album_frag, 1, R.id.album_internal_recycler_view);
        assertEquals("Harbour Lights", title(R.id.album_internal_collapsing_toolbar));
        assertEquals(Arrays.asList("Morning Tide", "Paper Boats", "Lighthouse"), Device.rows(songs));
        final ImageView art = (ImageView) activity.findViewById(R.id.album_internal_art);
        Device.waitFor(() -> art.getDrawable() != null);
        // With no album art the page still gets a drawable, but it must not be a BitmapDrawable;
        // anAlbumWithArtShowsIt covers the bitmap case.
        assertFalse(art.getDrawable() instanceof BitmapDrawable);

        AppBarLayout header = (AppBarLayout) activity.findViewById(R.id.album_internal_app_bar);
        // Collapsing the header without animation must hide the shuffle button fully (alpha 0),
        // and expanding must show it again (alpha 1). A delta of 0 demands exact values.
        header.setExpanded(false, false);
        Device.idle();
        assertEquals(0f, activity.findViewById(R.id.shuffle).getAlpha(), 0f);
        header.setExpanded(true, false);
        Device.idle();
        assertEquals(1f, activity.findViewById(R.id.shuffle).getAlpha(), 0f);

        // Tapping the second song queues the whole album and plays from that song.
        songs.getChildAt(1).performClick();
        assertArrayEquals(harbour, MusicPlayer.getQueue());
        assertEquals(harbour[1], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());

        activity.findViewById(R.id.shuffle).performClick();
        Device.idleFor(100);
        assertEquals(1, MusicPlayer.getShuffleMode());
        // Shuffling keeps the queue at the album's three songs.
        assertEquals(3, MusicPlayer.getQueue().length);
    }

    @Test
    public void anAlbumWithArtShowsIt() throws Exception {
        // Writes a 16 by 16 red PNG to a temp file and inserts a song whose album_art column
        // points at it. Amber Days sorts first, so row 0 opens its page, which must end up showing
        // a BitmapDrawable.
        File file = File.createTempFile("art", ".png");
        file.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Amber");
        song.put(MediaStore.Audio.Media.ALBUM, "Amber Days");
        song.put(MediaStore.Audio.Media.ARTIST, "Mara Quill");
        song.put("album_art", file.getPath());
        Device.context().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        open(R.id.recycler_view_album_frag, 0, R.id.album_internal_recycler_view);
        final ImageView art = (ImageView) activity.findViewById(R.id.album_internal_art);
        Device.waitFor(() -> art.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anArtistPageShowsItsSongsAndPlaysThem() throws Exception {
        // Sorted by name, row 1 of the artists is The Lanterns. Its page lists the four songs of
        // both albums, Harbour Lights first.
        RecyclerView songs = open(R.id.recycler_view_artist_frag, 1, R.id.artist_internal_recycler_view);
        assertEquals("The Lanterns", title(R.id.artist_internal_collapsing_toolbar));
        assertEquals(Arrays.asList("Morning Tide", "Paper Boats", "Lighthouse", "Copper Sky"), Device.rows(songs));
        final ImageView art = (ImageView) activity.findViewById(R.id.artist_internal_art);
        Device.waitFor(() -> art.getDrawable() != null);

        // Tapping the fourth row queues all four of the artist's songs in listed order and starts
        // at position 3.
        songs.getChildAt(3).performClick();
        assertArrayEquals(new long[]{harbour[0], harbour[1], harbour[2], ferries[0]}, MusicPlayer.getQueue());
        assertEquals(3, MusicPlayer.getQueuePosition());

        activity.findViewById(R.id.shuffle).performClick();
        Device.idleFor(100);
        assertEquals(1, MusicPlayer.getShuffleMode());
    }

    @Test
    public void leavingAPageBeforeItsWorkEndsKeepsTheList() {
        // For each list, a row is tapped while AsyncTask work is held, back is pressed before that
        // work runs, and then the work is run. The list must show the same rows as before the tap.
        // setUp at the end of each pass resets the device.
        for (int listId : new int[]{R.id.recycler_view_album_frag, R.id.recycler_view_artist_frag}) {
            activity = Device.start();
            if (listId == R.id.recycler_view_artist_frag) {
                Device.select(activity, R.id.menu_artists);
            }
            RecyclerView list = (RecyclerView) activity.findViewById(listId);
            ArrayList<String> rows = Device.rows(list);
            ArrayList<Runnable> held = new ArrayList<>();
            // Holding starts only after the rows were read, so the list's own load is not caught.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            list.getChildAt(1).performClick();
            Device.idle();
            activity.onBackPressed();
            new ArrayList<>(held).forEach(Runnable::run);
            Device.idle();
            assertEquals(rows, Device.rows(list));
            setUp();
        }
    }

    @Test
    public void anAccentChangeRecoloursTheShuffleButton() {
        open(R.id.recycler_view_album_frag, 1, R.id.album_internal_recycler_view);
        // Committing the accent preference must recolour the page's floating shuffle button.
        // 0xff00ff00 is #00ff00 with full alpha.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PreferencesUtility.ACCENT_COLOR, "#00ff00").commit();
        assertEquals(0xff00ff00, ((FloatingActionButton) activity.findViewById(R.id.shuffle)).getColorNormal());
    }
}
