/*
 * Shows the now-playing screen with a label for the upcoming track, an options menu that acts on
 * the current song, and repeat and shuffle buttons whose icons follow the player's modes.
 * onCreateView builds the view and starts loadQList, which fills mQList off the main thread. On
 * each track change, onMetaChanged refreshes the next-track label and swaps in the inherited
 * queueSongs. The menu actions and onPrepareOptionsMenu index mQList by
 * MusicPlayer.getQueuePosition, so they act only once the list is set and non-empty. The repeat
 * and shuffle click handlers each cycle their mode and redraw both buttons.
 */
package com.evdatix.musicplayer.nowplaying;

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
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.loaders.QueueLoader;
import com.evdatix.musicplayer.loaders.SongLoader;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.provider.FavouritesStore;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.EasyToast;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class Perfecto8 extends NowPlayingFragment {

    public static final String TAG = Perfecto8.class.getSimpleName();
    View rootView;
    /**
     * Shows the title of the track after the current one; it is set in onCreateView and rewritten
     * by onMetaChanged.
     */
    TextView nextTitleView;
    /**
     * Stays null until loadQList finishes, so the menu actions and the favourite toggle do nothing
     * before then; each change of the player sets it to the queue shown. Entries are read by the
     * player's queue position, so the list must keep the queue's order.
     */
    private ArrayList<Song> mQList;
    /**
     * Obtained in onCreateView and used by the menu code to look up, add and remove favourite song
     * ids, so menu callbacks depend on the view having been created first.
     */
    FavouritesStore favouritesStore;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, so the share, favourite
        // and ringtone items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item ids handled in onOptionsItemSelected and toggled in onPrepareOptionsMenu come
        // from this menu resource.
        inflater.inflate(R.menu.menu_now_playing_fragment_perfecto1, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflating with a null parent means the root view's layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_perfecto_8, null);
        setMusicStateListener();
        favouritesStore = FavouritesStore.getInstance(getActivity());
        // Gestures on the album art are attached only when the user's preference enables them;
        // otherwise the art gets no gesture listener.
        if(PreferencesUtility.getInstance(getActivity().getApplicationContext()).getIsEnableGesture())
            setGestureListener(rootView.findViewById(R.id.album_art));
        nextTitleView = rootView.findViewById(R.id.title_next);
        setTrackDetails(rootView);
        // Loads the queue on a worker thread so the view is returned without waiting for it.
        new loadQList().execute();
        return rootView;
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // The song lookup needs an attached activity, so nothing is updated when getActivity()
        // returns null.
        if (getActivity() != null) {
            // Looks up the next track by its audio id and shows that song's title in the label.
            long id = MusicPlayer.getNextAudioId();
            final Song song = SongLoader.getSongForID(getActivity(), id);
            nextTitleView.setText(song.title);
            // queueSongs is inherited from the base fragment, so after a track change the menu
            // reads that list rather than the one loaded by loadQList.
            mQList = queueSongs;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action first requires a known queue position (not -1) and a loaded, non-empty
        // mQList, then reads the song at the player's current position. For example, with position
        // 2 and a five-song list, the third song is the one shared, favourited or set as ringtone.
        switch (item.getItemId()) {
            case R.id.popup_song_share:
                if (MusicPlayer.getQueuePosition() != -1 && mQList != null) {
                    if (mQList.size() != 0)
                        PerfectoUtils.shareTrack(getActivity(), mQList.get(MusicPlayer.getQueuePosition()).id);
                }


                break;
            case R.id.add_to_fav:
                int position = MusicPlayer.getQueuePosition();
                if (position != -1 && mQList != null) {
                    if (mQList.size() != 0) {
                        Song s = mQList.get(position);
                        // Stores the id together with title, album, artist and album id, then
                        // confirms with a short toast naming the song.
                        favouritesStore.addSongId(s.getId(), s.getTitle(), s.getAlbum(), s.getArtist(), s.getAlbumID());
                        EasyToast.shortToast(getActivity(), s.getTitle() + " is added to favourites");
                    }
                }

                break;
            case R.id.remove_from_fav:
                if (MusicPlayer.getQueuePosition() != -1 && mQList != null) {
                    if (mQList.size() != 0) {
                        Song s = mQList.get(MusicPlayer.getQueuePosition());
                        // Removal needs only the song id; the title is kept just for the toast.
                        favouritesStore.removeItem(mQList.get(MusicPlayer.getQueuePosition()).getId());
                        EasyToast.shortToast(getActivity(), s.getTitle() + " is removed from favourites");
                    }
                }

                break;
            case R.id.set_as_ringtone:
                if (MusicPlayer.getQueuePosition() != -1 && mQList != null) {
                    if (mQList.size() != 0)
                        PerfectoUtils.setAsRingtone(getActivity(), mQList.get(MusicPlayer.getQueuePosition()));
                }

                break;
            default:
                break;
        }
        // Returns true for every item, including ids not matched above, so each selection is
        // reported as handled here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows only one favourite item: remove if the store has an entry for the current song's
        // id, otherwise add. With no position or an unloaded or empty list, both items keep
        // whatever visibility they already had.
        int position = MusicPlayer.getQueuePosition();
        if (position != -1 && mQList != null) {
            if (mQList.size() != 0) {
                Long favId = favouritesStore.getSongId(mQList.get(position).getId());

                if (favId != null) {
                    menu.findItem(R.id.remove_from_fav).setVisible(true);
                    menu.findItem(R.id.add_to_fav).setVisible(false);
                } else {
                    menu.findItem(R.id.add_to_fav).setVisible(true);
                    menu.findItem(R.id.remove_from_fav).setVisible(false);
                }
            }
        }

    }

    @Override
    public void updateRepeatState() {
        // Maps the repeat mode to an icon: 0 gives the repeat-off icon in black, 1 the repeat-once
        // icon in the accent colour, and 2 the repeat icon in the accent colour; any other value
        // leaves the icon unchanged.
        switch (MusicPlayer.getRepeatMode()) {
            case 0:
                MaterialDrawableBuilder repeatOffIconBuilder = MaterialDrawableBuilder.with(getActivity())
                        .setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF)
                        .setSizeDp(30);
                repeatOffIconBuilder.setColor(ContextCompat.getColor(getActivity(), R.color.customBlack));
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
            default:
                break;
        }

        // The listener is installed again on every call. A tap cycles the repeat mode, then
        // redraws both buttons so each icon matches the player's new state.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
                updateShuffleState();
            }
        });
    }

    @Override
    public void updateShuffleState() {
        // Returns without drawing or setting a listener when the button or the activity is
        // missing.
        if (shuffleButton != null && getActivity() != null) {
            // Modes 1 and 2 draw the same accent-coloured shuffle icon, so they look alike on
            // screen; mode 0 uses that icon in black.
            switch (MusicPlayer.getShuffleMode()) {
                case 0:
                    MaterialDrawableBuilder shuffleOffIconBuilder = MaterialDrawableBuilder.with(getActivity())
                            .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                            .setSizeDp(30);
                    shuffleOffIconBuilder.setColor(ContextCompat.getColor(getActivity(), R.color.customBlack));
                    shuffleButton.setImageDrawable(shuffleOffIconBuilder.build());
                    break;
                case 1:
                    MaterialDrawableBuilder shuffleIconBuilder = MaterialDrawableBuilder.with(getActivity())
                            .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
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
                default:
                    break;
            }

            // A tap cycles the shuffle mode and redraws both buttons, mirroring the repeat
            // handler.
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayer.cycleShuffle();
                    updateShuffleState();
                    updateRepeatState();
                }
            });
        }

    }

    /**
     * Has no onPostExecute; its whole effect is the assignment to mQList made in doInBackground,
     * and the returned string carries no data.
     */
    class loadQList extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // The loaded list replaces whatever mQList holds at that moment, including a list set
            // by onMetaChanged if that ran first.
            mQList = QueueLoader.getQueueSongs(getActivity());
            return "done";
        }

    }
}
