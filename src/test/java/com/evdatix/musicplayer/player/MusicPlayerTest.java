/*
 * Robolectric tests of MusicPlayer's queue, repeat and shuffle behaviour on one three-song album.
 * setUp adds the album and reads its album id back from the first song. Each test starts playback
 * with playAlbum at a chosen index, then steps through next, previous, setQueuePosition and the
 * mode cycles, checking the queue position and ids after each step.
 */
package com.evdatix.musicplayer.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.loaders.SongLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    long[] ids;
    /**
     * Read back through the first song, since addAlbum returns only song ids.
     */
    long albumId;

    @Before
    public void setUp() {
        Device.setUp();
        ids = Device.addAlbum("Harbour Lights", "The Lanterns", "Morning Tide", "Paper Boats", "Lighthouse");
        albumId = SongLoader.getSongForID(Device.context(), ids[0]).getAlbumID();
    }

    @Test
    public void anAlbumPlaysFromTheChosenSongAndMovesThroughItsQueue() {
        MusicPlayer.playAlbum(Device.context(), albumId, 1, false);
        assertArrayEquals(ids, MusicPlayer.getQueue());
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.next();
        assertEquals(ids[2], MusicPlayer.getCurrentAudioId());
        // At the last of three songs with repeat off there is no next id, reported as -1, and a
        // further next leaves the position at 2.
        assertEquals(-1, MusicPlayer.getNextAudioId());
        MusicPlayer.next();
        assertEquals(2, MusicPlayer.getQueuePosition());
        MusicPlayer.previous();
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        // previous at position 0 stays on the first song rather than wrapping. Position 3 is out
        // of range for a three-song queue and is expected to land on 0.
        MusicPlayer.setQueuePosition(0);
        MusicPlayer.previous();
        assertEquals(ids[0], MusicPlayer.getCurrentAudioId());
        MusicPlayer.setQueuePosition(3);
        assertEquals(0, MusicPlayer.getQueuePosition());

        MusicPlayer.playOrPause();
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void theEndOfASongMovesOnByTheRepeatMode() {
        MusicPlayer.playAlbum(Device.context(), albumId, 2, false);
        // Idling 1100 ms is expected to let the song at position 2 end. With repeat off, playback
        // stops there rather than moving on.
        Device.idleFor(1100);
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertFalse(MusicPlayer.isPlaying());

        // The first cycle gives repeat mode 1, under which the ended song plays again at position
        // 2. The second cycle gives mode 2, which wraps: the next id is the first song, the end
        // moves to position 0, and previous from 0 goes back to 2. A third cycle returns the mode
        // to 0.
        MusicPlayer.cycleRepeat();
        MusicPlayer.setQueuePosition(2);
        Device.idleFor(1100);
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.cycleRepeat();
        assertEquals(2, MusicPlayer.getRepeatMode());
        assertEquals(ids[0], MusicPlayer.getNextAudioId());
        Device.idleFor(1100);
        assertEquals(0, MusicPlayer.getQueuePosition());
        MusicPlayer.previous();
        assertEquals(2, MusicPlayer.getQueuePosition());

        MusicPlayer.cycleRepeat();
        assertEquals(0, MusicPlayer.getRepeatMode());
    }

    @Test
    public void withShuffleTheNextIdIsAnotherSongAndTheOneNextPlays() {
        MusicPlayer.playAlbum(Device.context(), albumId, 0, true);
        assertEquals(1, MusicPlayer.getShuffleMode());
        // Twenty steps check that shuffle never announces the current song as the next one, and
        // that next then plays exactly the announced id.
        for (int i = 0; i < 20; i++) {
            long next = MusicPlayer.getNextAudioId();
            assertNotEquals(MusicPlayer.getCurrentAudioId(), next);
            MusicPlayer.next();
            assertEquals(next, MusicPlayer.getCurrentAudioId());
        }
        MusicPlayer.cycleShuffle();
        assertEquals(0, MusicPlayer.getShuffleMode());
    }
}
