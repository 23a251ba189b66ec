/*
 * A now-playing screen built on NowPlayingFragment. It inflates its own layout, tints the progress
 * bar, shows the title and album art of the track after the current one, and offers a menu to
 * share the current track, add it to or remove it from favourites, or set it as a ringtone. The
 * queue list is loaded once on a background thread when the view is created, then replaced by the
 * inherited queueSongs on each metadata change, and every menu action indexes it with
 * MusicPlayer.getQueuePosition(). The repeat and shuffle buttons are redrawn from the player's
 * modes, and a click on either cycles that mode and redraws both.
 */
package com.evdatix.musicplayer.nowplaying;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.loaders.QueueLoader;
import com.evdatix.musicplayer.loaders.SongLoader;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.provider.FavouritesStore;
import com.evdatix.musicplayer.util.CircleImageView;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.EasyToast;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class Perfecto6 extends NowPlayingFragment {

    /**
     * Snapshot of the play queue, filled by loadQList on a background thread when the view is
     * created and set to the queue shown on each change of the player. It is null until then,
     * which is why every menu action checks it.
     */
    private ArrayList<Song> mQList;

    /**
     * Looked up in onCreateView, then used to add, remove and test favourites by song id.
     */
    FavouritesStore favourites;

    /**
     * Views for the next-up track; bound in onCreateView and filled in onMetaChanged.
     */
    TextView nextTitleView;
    CircleImageView nextAlbumArtView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the item ids handled in onOptionsItemSelected and toggled in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_now_playing_fragment_perfecto1, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied here; the
        // framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_perfecto_6,null);

        setMusicStateListener();

        favourites = FavouritesStore.getInstance(getActivity());

        setTrackDetails(rootView);

        ((SeekBar)rootView.findViewById(R.id.song_progress_now)).getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

        ((SeekBar)rootView.findViewById(R.id.song_progress_now)).getThumb().setColorFilter(
                new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

        nextTitleView = rootView.findViewById(R.id.title_next);
        nextAlbumArtView = rootView.findViewById(R.id.album_art_next);

        // The gesture listener is attached to the album art only when the preference is on;
        // getActivity() is non-null here because the fragment is attached while its view is
        // created.
        if(PreferencesUtility.getInstance(getActivity().getApplicationContext()).getIsEnableGesture())
            setGestureListener(rootView.findViewById(R.id.album_art));

        rootView.findViewById(R.id.nextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the track that next() plays, which is the one shown in the next-up views.
                MusicPlayer.next();
            }
        });

        // a String[] is passed so that doInBackground can cast its parameters
        new loadQList().execute(new String[0]);

        return rootView;
    }

    @Override
    public void onMetaChanged() {
        // mQList is then pointed at the inherited queueSongs, replacing whatever loadQList stored.
        super.onMetaChanged();

        // Skipped while detached, since SongLoader needs the activity as a context.
        if(getActivity()!=null) {
            // Id of the track after the current one; its title and album art fill the next-up
            // views.
            long songId = MusicPlayer.getNextAudioId();
            final Song song = SongLoader.getSongForID(getActivity(), songId);

            nextTitleView.setText(song.title);
            nextAlbumArtView.setImageURI(PerfectoUtils.getAlbumArtUri(song.getAlbumID()));
            mQList = queueSongs;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every id falls through to return true, so the event counts as handled even for ids not
        // listed here.
        switch (item.getItemId()){
            case R.id.popup_song_share:
                // Position -1 or an empty or null list means there is no current track to act on;
                // for position 3 in a five-song list, song 3 is shared.
                if(MusicPlayer.getQueuePosition() != -1 && mQList!=null && mQList.size() != 0)
                    PerfectoUtils.shareTrack(
                            getActivity(),
                            mQList.get(MusicPlayer.getQueuePosition()).id
                    );
                break;
            case R.id.add_to_fav:
                // The position is read once and reused, whereas the other cases read it again for
                // each use.
                int pos = MusicPlayer.getQueuePosition();

                if(pos != -1 && mQList!=null && mQList.size() != 0) {
                    Song song = mQList.get(pos);
                    // Besides the id, the title, album, artist and album id are stored with the
                    // favourite.
                    favourites.addSongId(song.getId(), song.getTitle(), song.getAlbum(), song.getArtist(), song.getAlbumID());

                    EasyToast.shortToast(getActivity(), song.getTitle() + " is added to favourites");
                }
                break;
            case R.id.remove_from_fav:
                if(MusicPlayer.getQueuePosition() != -1 && mQList!=null && mQList.size() != 0) {
                    Song song = mQList.get(MusicPlayer.getQueuePosition());

                    // Removal goes by song id only; the title is kept from the Song fetched above
                    // for the toast.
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
        // Returns true even when a guard fails and nothing was done.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs each time the menu is about to show, so the add/remove choice tracks the current
        // song.
        int pos = MusicPlayer.getQueuePosition();

        if(pos != -1 && mQList!=null && mQList.size() != 0) {

            // A non-null lookup means the song is already a favourite; then only "remove" is
            // shown, otherwise only "add". If the guard fails, both items keep their existing
            // visibility.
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
     * An inner (non-static) class so it can write the enclosing fragment's mQList; as a raw
     * AsyncTask its parameters arrive as Object[].
     */
    class loadQList extends AsyncTask {

        protected String loadQueueSongs(String... args) {
            // Runs on the background thread, with the activity as the loader's context.
            mQList = QueueLoader.getQueueSongs(getActivity());

            // No onPostExecute is defined, so this result is not read.
            return "done";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[], which reaches this method as
            // the same array.
            return loadQueueSongs((String[])params);
        }

    }

    @Override
    public void updateRepeatState() {
        // Mode 0 draws REPEAT_OFF in white, 1 REPEAT_ONCE in the accent colour, 2 REPEAT in the
        // accent colour; any other value leaves the icon unchanged.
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
        // The listener is set again on every call, replacing the previous one.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleRepeat();

                // Both buttons are redrawn from the modes read after the cycle.
                updateRepeatState();
                updateShuffleState();
            }
        });
    }

    @Override
    public void updateShuffleState() {
        // Unlike updateRepeatState, this returns early when the button is not yet bound or the
        // fragment is detached.
        if (shuffleButton==null || getActivity() == null) return;

        // All three modes use the same SHUFFLE icon; only its colour differs, white for 0 and the
        // accent colour for 1 and 2.
        switch (MusicPlayer.getShuffleMode()) {
            case 0:
                MaterialDrawableBuilder shuffleOffIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE )
                        .setSizeDp(30);

                shuffleOffIconBuilder.setColor(Color.WHITE);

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
                // Cycles the player's shuffle mode, then redraws both buttons from the new state.
                MusicPlayer.cycleShuffle();
                updateShuffleState();
                updateRepeatState();
            }
        });
    }

}
