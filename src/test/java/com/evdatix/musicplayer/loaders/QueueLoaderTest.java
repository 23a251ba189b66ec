/*
 * Robolectric tests of the loaders against songs added through the Device helper. One checks that
 * the queue loader returns songs in the player's queue order rather than in id order. The other
 * checks that looking up an unknown id gives a placeholder song instead of null.
 */
package com.evdatix.musicplayer.loaders;

import static org.junit.Assert.assertEquals;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QueueLoaderTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void theQueueSongsComeInQueueOrderNotInIdOrder() {
        // Zebra Crossing's songs are added first, yet the queue is expected to open with Static
        // from the later album, so a result that followed insertion or id order would fail the
        // last assertion.
        Device.addAlbum("Zebra Crossing", "The Lanterns", "Stripes", "Kerb");
        Device.addAlbum("Alpha Waves", "The Lanterns", "Static");
        long artistId = ArtistLoader.getArtists(Device.context(), "Lanterns", 1).get(0).id;
        MusicPlayer.playArtist(Device.context(), artistId, 0, false);

        ArrayList<Song> queue = QueueLoader.getQueueSongs(Device.context());
        assertEquals(3, queue.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(MusicPlayer.getQueue()[i], queue.get(i).id);
        }
        assertEquals("Static", queue.get(0).title);
    }

    @Test
    public void aSongNotOnTheDeviceIsAnEmptySong() {
        // Id 42 is expected to match no song, so the loader returns an empty song with id -1 and
        // an empty title.
        Song song = SongLoader.getSongForID(Device.context(), 42);
        assertEquals(-1, song.id);
        assertEquals("", song.title);
    }
}
