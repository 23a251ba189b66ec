/*
 * A now-playing screen variant with its own layout and the same share, ringtone and favourite menu
 * as Perfecto1, driven by the inherited queueSongs list at the player's queue position. It also
 * redraws the repeat button from the player's repeat mode. Each tap on that button cycles the mode
 * and redraws both the repeat and shuffle buttons. favouritesStore is assigned in onCreateView,
 * which the menu callbacks need to have run first.
 */
package com.evdatix.musicplayer.nowplaying;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.evdatix.musicplayer.util.EasyToast;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class Perfecto2 extends NowPlayingFragment
{
    /**
     * Assigned in onCreateView; the menu handlers use it without a null check.
     */
    FavouritesStore favouritesStore;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // setHasOptionsMenu(true) is what makes the menu callbacks below run.
        super.onActivityCreated(savedInstanceState);
        // Have options menu?
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // This is the menu resource Perfecto1 uses, so the item ids handled below match it.
        inflater.inflate(R.menu.menu_now_playing_fragment_perfecto1, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null root; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_perfecto_2, null);

        // Initialising things
        setMusicStateListener();
        favouritesStore = FavouritesStore.getInstance(getActivity());

        // Album-art gestures are wired only when the gesture preference is on.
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
        // With position -1 or a null or empty queue, item visibility stays unchanged.
        int pos = MusicPlayer.getQueuePosition();
        if(pos!=-1 && queueSongs!=null && queueSongs.size()!=0) {
            // A non-null lookup marks the song as a favourite, so remove is shown and add hidden;
            // otherwise the reverse.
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
    public void updateRepeatState() {
        // Mode 0 draws REPEAT_OFF in Color.WHITE. Mode 1 draws REPEAT_ONCE and mode 2 draws
        // REPEAT, both in the customWhite colour resource. Any other value matches no case and
        // keeps the previous drawable.
        switch (MusicPlayer.getRepeatMode()) {
            case 0:
                MaterialDrawableBuilder repeatOffIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF)
                        .setSizeDp(30);
                repeatOffIconBuilder.setColor(Color.WHITE);
                repeatButton.setImageDrawable(repeatOffIconBuilder.build());
                break;
            case 1:
                MaterialDrawableBuilder repeatOnceIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE)
                        .setSizeDp(30);
                repeatOnceIconBuilder.setColor(ContextCompat.getColor(getActivity(), R.color.customWhite));
                repeatButton.setImageDrawable(repeatOnceIconBuilder.build());
                break;
            case 2:
                MaterialDrawableBuilder repeatIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT)
                        .setSizeDp(30);
                repeatIconBuilder.setColor(ContextCompat.getColor(getActivity(), R.color.customWhite));
                repeatButton.setImageDrawable(repeatIconBuilder.build());
                break;
        }
        // The listener is set again on every call. Because the click handler calls this method,
        // each tap installs an equivalent listener.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cycleRepeat moves to the next mode first, so both redraws below read the updated
                // player state.
                MusicPlayer.cycleRepeat();
                updateRepeatState();
                updateShuffleState();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.popup_song_share:
                // The share and ringtone actions run only when the position is not -1 and the
                // queue is non-null and non-empty.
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
                    // The title, album, artist and album id are saved with the id.
                    favouritesStore.addSongId(song.getId(), song.getTitle(), song.getAlbum(), song.getArtist(), song.getAlbumID());
                    EasyToast.shortToast(getActivity(), song.getTitle() + " is added to favourites");
                }
                break;
            case R.id.remove_from_fav:
                if(MusicPlayer.getQueuePosition()!=-1 && queueSongs!=null && queueSongs.size()!=0) {
                    // The Song is captured before removal so its title can go into the toast.
                    Song s = queueSongs.get(MusicPlayer.getQueuePosition());
                    favouritesStore.removeItem((queueSongs.get(MusicPlayer.getQueuePosition()).getId()));
                    EasyToast.shortToast(getActivity(), s.getTitle() + " is removed from favourites");
                }
                break;
        }

        // Returns true for every item id, handled or not.
        return true;
    }
}
