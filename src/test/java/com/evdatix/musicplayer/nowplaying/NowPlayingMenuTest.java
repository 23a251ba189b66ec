/*
 * Robolectric tests of the favourite, share and ringtone items in the toolbar menu of the
 * now-playing screens. open starts MainActivity, can play the added album from its first song, and
 * then picks a style from the menu_style submenu. menu fetches the toolbar's menu anew on each
 * call, so every assertion sees the items as they stand after the latest action. Tests that loop
 * over styles call setUp at the end of each pass to reset the device before the next open.
 */
package com.evdatix.musicplayer.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.loaders.SongLoader;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.provider.FavouritesStore;
import com.evdatix.musicplayer.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingMenuTest {

    /**
     * Holds the activity from the latest open call; each open replaces it.
     */
    MainActivity activity;
    /**
     * Ids of the two songs added in setUp, in track order; ids[0] is the one the toasts name as
     * Morning Tide.
     */
    long[] ids;

    @Before
    public void setUp() {
        Device.setUp();
        ids = Device.addAlbum("Harbour Lights", "The Lanterns", "Morning Tide", "Paper Boats");
    }

    /**
     * Styles are 1-based, so style 1 selects submenu item 0. With playing false nothing is started
     * here, and the favourite test relies on the song played by an earlier open in the same pass
     * still being current.
     */
    void open(int style, boolean playing) {
        activity = Device.start();
        if (playing) {
            // Finds the album through its first song, so the queue is the whole album starting at
            // index 0.
            MusicPlayer.playAlbum(activity, SongLoader.getSongForID(activity, ids[0]).getAlbumID(), 0, false);
        }
        Device.select(activity, menu().findItem(R.id.menu_style).getSubMenu().getItem(style - 1));
    }

    Menu menu() {
        return Device.menu(activity, R.id.main_toolbar);
    }

    void select(int itemId) {
        Device.select(activity, menu().findItem(itemId));
    }

    @Test
    public void addingAndRemovingAFavouriteTogglesTheItems() {
        // Each pass favourites the current song, checks the store, the toast and which item shows,
        // then reopens without playing and removes it again.
        for (int style : new int[]{1, 2, 3, 6, 7, 8}) {
            open(style, true);
            select(R.id.add_to_fav);
            assertNotNull(FavouritesStore.getInstance(activity).getSongId(ids[0]));
            assertEquals("Morning Tide is added to favourites", ShadowToast.getTextOfLatestToast());
            assertTrue(menu().findItem(R.id.remove_from_fav).isVisible());
            assertFalse(menu().findItem(R.id.add_to_fav).isVisible());

            // Reopening without playing checks that the favourite state is read back for the
            // current song, not only remembered by the menu that set it.
            open(style, false);
            assertTrue(menu().findItem(R.id.remove_from_fav).isVisible());
            select(R.id.remove_from_fav);
            assertNull(FavouritesStore.getInstance(activity).getSongId(ids[0]));
            assertEquals("Morning Tide is removed from favourites", ShadowToast.getTextOfLatestToast());
            assertTrue(menu().findItem(R.id.add_to_fav).isVisible());
            setUp();
        }
        // After the first song is favourited, next moves to Paper Boats, which is not a favourite,
        // so the menu must switch back to showing the add item.
        open(1, true);
        select(R.id.add_to_fav);
        MusicPlayer.next();
        assertTrue(menu().findItem(R.id.add_to_fav).isVisible());
    }

    @Test
    public void theMenuFollowsAnotherAlbumPlayedWhileTheScreenShows() {
        for (int style : new int[]{3, 6, 7, 8}) {
            long[] more = Device.addAlbum("Night Ferries", "Mara Quill", "Copper Sky", "Red Clay", "Amber");
            open(style, true);
            // Index 2 of Night Ferries is Amber. Playing it while the screen is already shown
            // means the favourite toast must name Amber, not the song the screen opened with.
            MusicPlayer.playAlbum(activity, SongLoader.getSongForID(activity, more[0]).getAlbumID(), 2, false);
            select(R.id.add_to_fav);
            assertEquals("Amber is added to favourites", ShadowToast.getTextOfLatestToast());
            assertTrue(menu().findItem(R.id.remove_from_fav).isVisible());
            setUp();
        }
    }

    @Test
    public void shareOffersTheSongsUri() {
        open(1, true);
        select(R.id.popup_song_share);
        // The share item is expected to start a chooser that wraps an ACTION_SEND intent. Its
        // stream is the current song's content URI, built from the external audio URI and the
        // song's id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[0]),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsRingtoneMakesTheSongTheDefaultRingtone() {
        open(6, true);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // While write-settings is denied, the item must open the system screen that grants it and
        // leave the ringtone unset. Once the mode is allowed, a second select writes the song's
        // URI as the default ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        select(R.id.set_as_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        select(R.id.set_as_ringtone);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[0]).toString(),
                Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void withNothingQueuedTheItemsDoNothing() {
        // With no queue, every item is expected to do nothing: no activity is started and no toast
        // is shown.
        open(2, false);
        for (int item : new int[]{R.id.add_to_fav, R.id.remove_from_fav, R.id.popup_song_share, R.id.set_as_ringtone}) {
            select(item);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
