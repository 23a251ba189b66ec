/*
 * A now-playing screen variant: it inflates its own layout, wires gestures on the album art when
 * the preference allows, and adds a menu to share the current song, set it as ringtone, or add or
 * remove it from favourites. Each menu action reads the inherited queueSongs list at the player's
 * current queue position. onPrepareOptionsMenu shows either the add or the remove favourite item,
 * based on a FavouritesStore lookup. favouritesStore is assigned in onCreateView, so the menu
 * handlers depend on the view having been created first.
 */
package com.evdatix.musicplayer.nowplaying;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.provider.FavouritesStore;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.EasyToast;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class Perfecto1 extends NowPlayingFragment
{
    /**
     * Rebuilt on every updateShuffleState call; only the most recent builder is kept.
     */
    MaterialDrawableBuilder shuffleIconBuilder;

    /**
     * Assigned in onCreateView; the menu callbacks use it without a null check.
     */
    FavouritesStore favouritesStore;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The menu callbacks below only run once setHasOptionsMenu(true) has been called.
        super.onActivityCreated(savedInstanceState);
        // Have options menu?
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Perfecto2 and Perfecto3 inflate this same menu resource.
        inflater.inflate(R.menu.menu_now_playing_fragment_perfecto1, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState)
    {
        // With a null root, the view is returned unattached and the fragment manager adds it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_perfecto_1, null);

        // Initialising things
        setMusicStateListener();
        favouritesStore = FavouritesStore.getInstance(getActivity());

        // A gesture listener is attached to the album art only when the gesture preference is
        // enabled.
        if(PreferencesUtility.getInstance(getActivity().getApplicationContext()).getIsEnableGesture()) {
            // Hook up the gestures
            setGestureListener(view.findViewById(R.id.album_art));
        }

        // setup track details
        setTrackDetails(view);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // This runs each time the menu is prepared, so the favourite items follow the current
        // song. With position -1 or a null or empty queue, visibility is left as it was.
        int pos = MusicPlayer.getQueuePosition();
        if(pos!=-1 && queueSongs!=null && queueSongs.size()!=0) {
            // A non-null lookup means the id is already stored. For example, a song not in the
            // store shows add_to_fav and hides remove_from_fav.
            if (favouritesStore.getSongId(queueSongs.get(pos).getId()) != null) {
                menu.findItem(R.id.remove_from_fav).setVisible(true);
                menu.findItem(R.id.add_to_fav).setVisible(false);
            } else {
                menu.findItem(R.id.add_to_fav).setVisible(true);
                menu.findItem(R.id.remove_from_fav).setVisible(false);
            }
        }
    }

    @Override
    public void updateShuffleState() {
        if(shuffleButton!=null && getActivity()!=null) {
            // The icon is white whatever the current shuffle mode.
            shuffleIconBuilder = MaterialDrawableBuilder.with(getActivity())
                    .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                    .setSizeDp(30);
            shuffleIconBuilder.setColor(ColorUtil.getColor("#ffffff"));
            shuffleButton.setImageDrawable(shuffleIconBuilder.build());

            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handler() binds to the calling thread's looper, so the runnable runs on the
                    // UI thread 150 ms after the tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each tap sets shuffle mode 1, skips to the next track, then scrolls
                            // the queue list to the new position.
                            MusicPlayer.setShuffleMode(1);
                            MusicPlayer.next();
                            queueRecyclerView.scrollToPosition(MusicPlayer.getQueuePosition());
                        }
                    }, 150);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.popup_song_share:
                // This uses the same guard as onPrepareOptionsMenu; otherwise the tap does
                // nothing.
                if(MusicPlayer.getQueuePosition()!=-1 && queueSongs!=null && queueSongs.size()!=0)
                    PerfectoUtils.shareTrack(getActivity(), queueSongs.get(MusicPlayer.getQueuePosition()).id);
                break;
            case R.id.set_as_ringtone:
                if(MusicPlayer.getQueuePosition()!=-1 && queueSongs!=null && queueSongs.size()!=0)
                    PerfectoUtils.setAsRingtone(getActivity(), queueSongs.get(MusicPlayer.getQueuePosition()));
                break;
            case R.id.add_to_fav:
                int pos = MusicPlayer.getQueuePosition();
                if(pos!=-1 && queueSongs!=null && queueSongs.size()!=0) {
                    Song song = queueSongs.get(pos);
                    // The title, album, artist and album id are stored together with the song id.
                    favouritesStore.addSongId(song.getId(), song.getTitle(), song.getAlbum(), song.getArtist(), song.getAlbumID());
                    EasyToast.shortToast(getActivity(), song.getTitle() + " is added to favourites");
                }
                break;
            case R.id.remove_from_fav:
                if(MusicPlayer.getQueuePosition()!=-1 && queueSongs!=null && queueSongs.size()!=0) {
                    Song s = queueSongs.get(MusicPlayer.getQueuePosition());
                    // The Song is read first so its title is still available for the toast after
                    // removal.
                    favouritesStore.removeItem(queueSongs.get(MusicPlayer.getQueuePosition()).getId());
                    EasyToast.shortToast(getActivity(), s.getTitle() + " is removed from favourites");
                }
                break;
        }

        // Returns true for every item id, including ids with no case here.
        return true;
    }
}
