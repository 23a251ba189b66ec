/*
 * A now-playing screen built on NowPlayingFragment with an options menu for the current track:
 * share it, add it to or remove it from favourites, or set it as a ringtone. A background task
 * fills the queue list when the view is created; each metadata change then replaces it with the
 * inherited queueSongs, and menu actions pick the current song from it by
 * MusicPlayer.getQueuePosition(). Repeat and shuffle icons are drawn from the player's modes, and
 * a click on either button cycles its mode and redraws both.
 */
package com.evdatix.musicplayer.nowplaying;

import android.graphics.Color;
import android.os.AsyncTask;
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
import com.evdatix.musicplayer.loaders.QueueLoader;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.provider.FavouritesStore;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.EasyToast;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class Perfecto7 extends NowPlayingFragment {

    /**
     * Queue snapshot loaded by loadQList when the view is created and set to the queue shown on
     * each change of the player. It stays null until then, so every menu action checks it.
     */
    private ArrayList<Song> mQList;

    /**
     * Favourites store taken in onCreateView and used by the menu to add, remove and test songs by
     * id.
     */
    FavouritesStore favourites;
    /**
     * Keeps the inflated layout returned by onCreateView.
     */
    View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opts the fragment in to the options-menu callbacks below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_now_playing_fragment_perfecto1, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_perfecto_7,null);

        setMusicStateListener();

        favourites = FavouritesStore.getInstance(getActivity());

        // Gesture handling on the album art is added only when the preference is enabled.
        if( PreferencesUtility.getInstance(getActivity().getApplicationContext()).getIsEnableGesture())
            setGestureListener(rootView.findViewById(R.id.album_art));

        setTrackDetails(rootView);

        // a String[] is passed so that doInBackground can cast its parameters
        new loadQList().execute(new String[0]);

        return rootView;
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Points mQList at the inherited queueSongs after the parent has handled the change; no
        // activity check is needed for this assignment.
        mQList = queueSongs;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.popup_song_share:
                // Acts only when the position is not -1 and the list is non-null and non-empty.
                if(MusicPlayer.getQueuePosition() != -1 && mQList!=null && mQList.size() != 0)
                    PerfectoUtils.shareTrack(
                            getActivity(),
                            mQList.get(MusicPlayer.getQueuePosition()).id
                    );
                break;
            case R.id.add_to_fav:
                // Read once here and reused for both the lookup and the guard.
                int pos = MusicPlayer.getQueuePosition();

                if(pos != -1 && mQList!=null && mQList.size() != 0) {
                    Song song = mQList.get(pos);
                    // The favourite is stored with its title, album, artist and album id, not only
                    // the id.
                    favourites.addSongId(song.getId(), song.getTitle(), song.getAlbum(), song.getArtist(), song.getAlbumID());

                    EasyToast.shortToast(getActivity(), song.getTitle() + " is added to favourites");
                }
                break;
            case R.id.remove_from_fav:
                if(MusicPlayer.getQueuePosition() != -1 && mQList!=null && mQList.size() != 0) {
                    Song song = mQList.get(MusicPlayer.getQueuePosition());

                    // The song is removed by id; the earlier lookup supplies the toast's title.
                    favourites.removeItem(mQList.get(MusicPlayer.getQueuePosition()).getId());

                    EasyToast.shortToast(getActivity(), song.getTitle() + " is removed from favourites");
                }
                break;
            case R.id.set_as_ringtone:
                if(MusicPlayer.getQueuePosition() != -1 && mQList!=null && mQList.size() != 0)
                    PerfectoUtils.setAsRingtone(
                            getActivity(),
                            mQList.get(MusicPlayer.getQueuePosition())
                    );
                break;

        }
        // Reports every selection as handled, whichever branch ran.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

       // Runs before each showing of the menu, so the visible item matches the current song's
       // favourite state.
       int pos = MusicPlayer.getQueuePosition();

        if(pos != -1 && mQList!=null && mQList.size() != 0) {

            // Exactly one of add or remove becomes visible when the guard passes; otherwise
            // visibility is left as it was.
            if(favourites.getSongId(mQList.get(pos).getId())!=null) {
                menu.findItem(R.id.remove_from_fav).setVisible(true);
                menu.findItem(R.id.add_to_fav).setVisible(false);
            } else {
                menu.findItem(R.id.add_to_fav).setVisible(true);
                menu.findItem(R.id.remove_from_fav).setVisible(false);
            }
        }
    }

    /**
     * Inner class so its background work can assign the enclosing fragment's mQList; the raw
     * AsyncTask type makes params an Object[].
     */
    class loadQList extends AsyncTask {

        protected String loadQueueSongs(String... args) {
            // Executed on a worker thread, using the activity as context.
            mQList = QueueLoader.getQueueSongs(getActivity());

            return "done";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Safe to cast because execute received a String[].
            return loadQueueSongs((String[])params);
        }

    }

    @Override
    public void updateRepeatState() {
        // 0 shows REPEAT_OFF in white, 1 REPEAT_ONCE and 2 REPEAT in the accent colour; other
        // values draw nothing new.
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

                repeatOnceIconBuilder.setColor(ColorUtil.getCurrentAccent(getActivity()));

                repeatButton.setImageDrawable(repeatOnceIconBuilder.build());
                break;
            case 2:

                MaterialDrawableBuilder repeatIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT)
                        .setSizeDp(30);

                repeatIconBuilder.setColor(ColorUtil.getCurrentAccent(getActivity()));

                repeatButton.setImageDrawable(repeatIconBuilder.build());

                break;
        }
        // Reassigned on each redraw, so only one listener is attached at a time.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleRepeat();

                updateRepeatState();
                updateShuffleState();
            }
        });
    }

    @Override
    public void updateShuffleState() {
        // Stops when the button is unbound or the fragment is detached, since the builders need
        // the activity.
        if (shuffleButton==null || getActivity() == null) return;

        switch (MusicPlayer.getShuffleMode()) {
            case 0:
                MaterialDrawableBuilder shuffleOffIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE )
                        .setSizeDp(30);

                // The off state takes its colour from the customWhite resource, while modes 1 and
                // 2 use the accent colour with the same SHUFFLE icon.
                shuffleOffIconBuilder.setColor(ContextCompat.getColor(getActivity(), R.color.customWhite));

                shuffleButton.setImageDrawable(shuffleOffIconBuilder.build());
                break;
            case 1:
                MaterialDrawableBuilder shuffleIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE )
                        .setSizeDp(30);

                shuffleIconBuilder.setColor(ColorUtil.getCurrentAccent(getActivity()));
                shuffleButton.setImageDrawable(shuffleIconBuilder.build());

                break;
            case 2:
                MaterialDrawableBuilder shuffleAutoBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                        .setSizeDp(30);

                shuffleAutoBuilder.setColor(ColorUtil.getCurrentAccent(getActivity()));

                shuffleButton.setImageDrawable(shuffleAutoBuilder.build());

                break;
        }
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After cycling, both icons are redrawn from the player's new modes.
                MusicPlayer.cycleShuffle();
                updateShuffleState();
                updateRepeatState();
            }
        });
    }


}
