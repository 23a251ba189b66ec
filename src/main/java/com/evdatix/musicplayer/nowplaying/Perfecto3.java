/*
 * A now-playing screen variant that adds a blurred copy of the album art and a horizontal queue
 * strip to the inherited behaviour. setupHorizontalQueue reloads the queue into mHorizList and
 * installs a fresh adapter, both when the view is created and on each onMetaChanged. The share,
 * ringtone and favourite menu actions index mHorizList at the player's queue position. The blur
 * runs in an AsyncTask and its result is posted to blurredAlbumArtView. Repeat and shuffle buttons
 * are coloured by mode, and tapping either one cycles that mode and redraws both.
 */
package com.evdatix.musicplayer.nowplaying;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.adapters.SlidingQueueAdapter;
import com.evdatix.musicplayer.loaders.QueueLoader;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.provider.FavouritesStore;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.EasyToast;
import com.evdatix.musicplayer.util.ImageUtils;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class Perfecto3 extends NowPlayingFragment
{
    /**
     * Found in onCreateView; receives the blurred bitmap in onPostExecute.
     */
    ImageView blurredAlbumArtView;

    /**
     * Found in onCreateView before setupHorizontalQueue, which needs it set.
     */
    RecyclerView horizontalQueueView;

    /**
     * Assigned in onCreateView; the menu callbacks dereference it directly.
     */
    FavouritesStore favouritesStore;

    /**
     * Replaced with a new adapter on every setupHorizontalQueue call.
     */
    SlidingQueueAdapter queueAdapter;

    /**
     * Queue snapshot taken in setupHorizontalQueue when the view is created and on each change of
     * the player; the menu handlers below index this list.
     */
    private ArrayList<Song> mHorizList;

    private void setupHorizontalQueue() {
        // A horizontal, non-reversed linear layout, so items run left to right in queue order.
        horizontalQueueView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // A fresh snapshot on each call; there is no incremental update of the old list.
        mHorizList = QueueLoader.getQueueSongs(getActivity());
        queueAdapter = new SlidingQueueAdapter(getActivity(), mHorizList);
        horizontalQueueView.setAdapter(queueAdapter);
        // The strip scrolls three items before the current song. For example, queue position 5
        // scrolls to item 2, so earlier songs stay visible at the left.
        horizontalQueueView.scrollToPosition(MusicPlayer.getQueuePosition() - 3);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // setHasOptionsMenu(true) enables the menu callbacks below.
        super.onActivityCreated(savedInstanceState);
        // Have options menu?
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // This is the menu resource Perfecto1 and Perfecto2 use.
        inflater.inflate(R.menu.menu_now_playing_fragment_perfecto1, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null root; the fragment manager attaches the view.
        View view = inflater.inflate(R.layout.fragment_perfecto_3, null);
        blurredAlbumArtView = view.findViewById(R.id.album_art_blurred);
        horizontalQueueView = view.findViewById(R.id.queue_recyclerview_horizontal);

        // Initialising things
        setMusicStateListener();
        favouritesStore = FavouritesStore.getInstance(getActivity());

        // Album-art gestures are attached only when the gesture preference is enabled.
        if(PreferencesUtility.getInstance(getActivity().getApplicationContext()).getIsEnableGesture()) {
            // Hook up the gestures
            setGestureListener(view.findViewById(R.id.album_art));
        }

        // setup track details
        setTrackDetails(view);

        // This must come after horizontalQueueView is found, and it fills mHorizList before any
        // menu callback reads it.
        setupHorizontalQueue();

        return view;
    }

    @Override
    public void onMetaChanged() {
        // The base handling runs first. The queue is then rebuilt only while attached, since
        // setupHorizontalQueue calls getActivity for the layout manager, loader and adapter.
        super.onMetaChanged();
        if (getActivity() != null) {
            setupHorizontalQueue();
        }
    }

    @Override
    public void loadBlurredAlbumArt(Bitmap albumArt) {
        // Each call starts a new task, so the blur runs off the UI thread and the result is shown
        // on it.
        new setBlurredAlbumArt().execute(albumArt);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int pos = MusicPlayer.getQueuePosition();
        // This reads mHorizList, not queueSongs. With position -1 or a null or empty list,
        // visibility is left alone.
        if(pos!=-1 && mHorizList!=null && mHorizList.size()!=0) {
            // A non-null lookup means the song is a favourite, so remove is shown and add hidden;
            // otherwise the reverse.
            if (favouritesStore.getSongId(mHorizList.get(pos).getId()) != null) {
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
        // Mode 0 is drawn white. Modes 1 and 2 use the current accent colour, with the REPEAT_ONCE
        // and REPEAT icons. Other values keep the previous drawable.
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
        // The listener is set again on every redraw; the click handler calls this method, so each
        // tap installs an equivalent listener.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is cycled before redrawing, so both buttons show the player's updated
                // repeat and shuffle modes.
                MusicPlayer.cycleRepeat();
                updateRepeatState();
                updateShuffleState();
            }
        });
    }

    /**
     * Takes one bitmap, blurs it on a worker thread and posts the result to the UI thread.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Bitmap>
    {

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Bitmap doInBackground(Bitmap... loadedBitmap)
        {
            // Runs off the UI thread; only the first bitmap of the varargs is used.
            return blurBitmap(loadedBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // Runs on the UI thread, so touching blurredAlbumArtView here is allowed.
            showBlurredArt(result);
        }
        protected Bitmap blurBitmap(Bitmap... bitmap) {
            Bitmap bitmapBlurred = null;

            try
            {
                // The Activity comes from the enclosing fragment at the moment of blurring; 6 is
                // passed through as the helper's third argument.
                bitmapBlurred = ImageUtils.createBlurredImageFromBitmap(bitmap[0], Perfecto3.this.getActivity(), 6);
            }
            catch(Exception e)
            {
                // Any failure is only logged and the method returns null, which showBlurredArt
                // ignores.
                e.printStackTrace();
            }

            return bitmapBlurred;
        }

        protected void showBlurredArt(Bitmap bitmapBlurred)
        {
            // Show the blurred version of the albumArt
            if (bitmapBlurred != null)
            {
                // A null result leaves the previously shown blurred image in place.
                blurredAlbumArtView.setImageBitmap(bitmapBlurred);
            }
        }
    }

    @Override
    public void updateShuffleState() {
        // Nothing happens when the button is missing or the fragment is detached.
        if(shuffleButton!=null && getActivity()!=null) {
            // Off is white, the active modes take the current accent colour; other values keep the
            // previous drawable.
            switch (MusicPlayer.getShuffleMode()) {
                case 0:
                    MaterialDrawableBuilder shuffleOffIconBuilder = MaterialDrawableBuilder.with(getActivity())
                            .setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE)
                            .setSizeDp(30);
                    shuffleOffIconBuilder.setColor(Color.WHITE);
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
            }
            // The listener is reinstalled on each redraw, like the repeat button's.
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cycleShuffle runs first, so the redraws show the new mode; repeat is redrawn
                    // too, so both buttons match the player.
                    MusicPlayer.cycleShuffle();
                    updateShuffleState();
                    updateRepeatState();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.popup_song_share:
                // This uses the same guard as onPrepareOptionsMenu; share and ringtone do nothing
                // when it fails.
                if(MusicPlayer.getQueuePosition()!=-1 && mHorizList!=null && mHorizList.size()!=0)
                    PerfectoUtils.shareTrack(getActivity(), mHorizList.get(MusicPlayer.getQueuePosition()).id);
                break;
            case R.id.set_as_ringtone:
                if(MusicPlayer.getQueuePosition()!=-1 && mHorizList!=null && mHorizList.size()!=0)
                    PerfectoUtils.setAsRingtone(getActivity(), mHorizList.get(MusicPlayer.getQueuePosition()));
                break;
            case R.id.add_to_fav:
                int pos = MusicPlayer.getQueuePosition();
                if(pos!=-1 && mHorizList!=null && mHorizList.size()!=0) {
                    Song song = mHorizList.get(pos);
                    // The title, album, artist and album id are stored with the song id.
                    favouritesStore.addSongId(song.getId(), song.getTitle(), song.getAlbum(), song.getArtist(), song.getAlbumID());
                    EasyToast.shortToast(getActivity(), song.getTitle() + " is added to favourites");
                }
                break;
            case R.id.remove_from_fav:
                if(MusicPlayer.getQueuePosition()!=-1 && mHorizList!=null && mHorizList.size()!=0) {
                    // The Song is captured before removal so its title can be used in the toast.
                    Song s = mHorizList.get(MusicPlayer.getQueuePosition());
                    favouritesStore.removeItem(mHorizList.get(MusicPlayer.getQueuePosition()).getId());
                    EasyToast.shortToast(getActivity(), s.getTitle() + " is removed from favourites");
                }
                break;
        }

        // Returns true for every item, including ids with no case here.
        return true;
    }

}
