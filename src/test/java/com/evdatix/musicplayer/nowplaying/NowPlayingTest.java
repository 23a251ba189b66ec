/*
 * Robolectric tests of the eight now-playing styles, Perfecto1 to Perfecto8. open starts
 * MainActivity, plays the album from its first song, picks the style from the toolbar's menu_style
 * submenu and returns the fragment in the container. text and iconColor look views up by id on the
 * activity, so the same checks work on whichever layout is shown. The looping test calls setUp at
 * the end of each pass to reset the device before opening the next style.
 */
package com.evdatix.musicplayer.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.loaders.SongLoader;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * Replaced by each call to open.
     */
    MainActivity activity;
    /**
     * Ids of the three added songs, in track order.
     */
    long[] ids;

    /**
     * A device with one album of three songs, nothing playing.
     */
    @Before
    public void setUp() {
        Device.setUp();
        ids = Device.addAlbum("Harbour Lights", "The Lanterns", "Morning Tide", "Paper Boats", "Lighthouse");
    }

    /**
     * Starts the app with the album playing from its first song and opens the style from the menu.
     */
    NowPlayingFragment open(int style) {
        activity = Device.start();
        MusicPlayer.playAlbum(activity, SongLoader.getSongForID(activity, ids[0]).getAlbumID(), 0, false);
        // Styles are 1-based, so style n is submenu item n - 1.
        Device.select(activity, Device.menu(activity, R.id.main_toolbar).findItem(R.id.menu_style).getSubMenu().getItem(style - 1));
        return (NowPlayingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int iconColor(int id) {
        // Expects the icon's drawable to be a GradientDrawable. Tests compare its default colour
        // before and after a click to see that the button shows its new state.
        return ((GradientDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }

    /**
     * Perfecto1's shuffle forces shuffle on and skips.
     */
    @Test
    public void everyStyleShowsTheSongAndItsControlsWork() {
        for (int style = 1; style <= 8; style++) {
            NowPlayingFragment fragment = open(style);
            // The fragment's simple class name must match the style number, so submenu item n
            // opens Perfecto n.
            assertEquals("Perfecto" + style, fragment.getClass().getSimpleName());
            assertEquals("Morning Tide", text(R.id.song_title));
            activity.findViewById(R.id.next).performClick();
            assertEquals("Paper Boats", text(R.id.song_title));

            int repeatColor = iconColor(R.id.repeat);
            activity.findViewById(R.id.repeat).performClick();
            // From the starting state, one click on repeat moves the repeat mode to 1 and must
            // also change the icon's colour.
            assertEquals(1, MusicPlayer.getRepeatMode());
            assertNotEquals(repeatColor, iconColor(R.id.repeat));

            int shuffleColor = iconColor(R.id.shuffle);
            activity.findViewById(R.id.shuffle).performClick();
            // Shuffle is checked only after 150 ms of idling, so work it posts has run by then.
            Device.idleFor(150);
            assertEquals(1, MusicPlayer.getShuffleMode());
            // For style 1 only the title is checked, because its click skips. Every other style
            // must instead show the new mode by recolouring the shuffle icon.
            if (style == 1) {
                assertNotEquals("Paper Boats", text(R.id.song_title));
            } else {
                assertNotEquals(shuffleColor, iconColor(R.id.shuffle));
            }
            setUp();
        }
    }

    @Test
    public void theSeekBarFollowsTheSongAndSeeks() {
        open(4);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.song_progress_now);
        // The bar's maximum is 1000. After 500 ms of idling, progress must be at least 500 and not
        // ahead of the player's position.
        assertEquals(1000, seekBar.getMax());
        Device.idleFor(500);
        assertTrue(seekBar.getProgress() >= 500 && seekBar.getProgress() <= MusicPlayer.position());
        // Calls the listener directly with fromUser true, as a drag would. Progress 700 is
        // expected to seek the player to exactly 700, so in this test progress and position share
        // one scale.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 700, true);
        Device.idle();
        assertEquals(700, MusicPlayer.position());
    }

    @Test
    public void theQueueListPlaysTheTappedEntryAndPlayPauseToggles() {
        open(5);
        RecyclerView queue = (RecyclerView) activity.findViewById(R.id.queue_recyclerview);
        // Style 5's queue list has one row per queued song, three here. Tapping the third row
        // jumps playback to Lighthouse, and play_pause then pauses.
        assertEquals(3, Device.rows(queue).size());
        queue.getChildAt(2).performClick();
        assertEquals("Lighthouse", text(R.id.song_title));
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(!MusicPlayer.isPlaying());
    }

    @Test
    public void aSwipeOnTheArtSkips() {
        open(7);
        swipe(activity.findViewById(R.id.album_art), -1);
        assertEquals("Paper Boats", text(R.id.song_title));
        swipe(activity.findViewById(R.id.album_art), 1);
        assertEquals("Morning Tide", text(R.id.song_title));
    }

    /**
     * Builds a horizontal swipe at y 100 starting from x 200. It sends four moves 40 px apart
     * every 10 ms, then an up 200 px from the start at 50 ms. Direction -1 goes left and is
     * expected to skip forward; 1 goes right and back.
     */
    private void swipe(View view, int direction) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 200 + direction * i * 40, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, 200 + direction * 200, 100, 0));
    }

    @Test
    public void perfecto6And8ShowTheNextSong() {
        open(6);
        // Style 6 shows the following song in title_next. Clicking nextView plays that song, and
        // the label moves on to Lighthouse.
        assertEquals("Paper Boats", text(R.id.title_next));
        activity.findViewById(R.id.nextView).performClick();
        assertEquals("Paper Boats", text(R.id.song_title));
        assertEquals("Lighthouse", text(R.id.title_next));
        activity.findViewById(R.id.shuffle).performClick();
        Device.idleFor(150);
        // With shuffle on, the next song is not fixed in advance, so each of ten clicks checks
        // only that the song now playing is the one the label named just before.
        for (int i = 0; i < 10; i++) {
            String next = text(R.id.title_next);
            activity.findViewById(R.id.nextView).performClick();
            assertEquals(next, text(R.id.song_title));
        }
        setUp();
        // After setUp resets the device, style 8 is checked only for its next-song label.
        open(8);
        assertEquals("Paper Boats", text(R.id.title_next));
    }

    @Test
    public void perfecto3ShowsTheBlurredArtAndTheQueueStrip() throws Exception {
        open(3);
        final ImageView blurred = (ImageView) activity.findViewById(R.id.album_art_blurred);
        // The blurred copy of the art appears later, so the test waits for a drawable instead of
        // checking at once. The horizontal queue strip must hold all three songs.
        Device.waitFor(() -> blurred.getDrawable() != null);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.queue_recyclerview_horizontal)).getAdapter().getItemCount());
    }
}
