/*
 * Drives the now-playing screen. onCreateView binds the views and the control taps. onMetaChanged,
 * called from onResume and by BaseActivity when the player changes, reloads the song text, play
 * state, seek range, queue list and art. While the fragment is resumed, a Handler runnable moves
 * the seek bar to the player's position every 500 ms, and onPause stops it. Style subclasses may
 * override loadBlurredAlbumArt to receive each loaded or substitute art bitmap.
 */
package com.evdatix.musicplayer.nowplaying;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.adapters.SlidingQueueAdapter;
import com.evdatix.musicplayer.loaders.ImgLoader;
import com.evdatix.musicplayer.loaders.QueueLoader;
import com.evdatix.musicplayer.loaders.SongLoader;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.ui.activities.BaseActivity;
import com.evdatix.musicplayer.util.BitmapFetcher;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.util.ArrayList;

/**
 * The now-playing screen: the current song's title, artist and art, play controls, a seek bar that
 * follows the song, and the queue. Perfecto1 to Perfecto8 are its styles; icons take the title's
 * text colour when off and the accent when on.
 */
public class NowPlayingFragment extends Fragment {

    ImageView shuffleButton;
    ImageView repeatButton;
    RecyclerView queueRecyclerView;
    /**
     * Replaced on each onMetaChanged by a fresh read of the queue.
     */
    ArrayList<Song> queueSongs;

    private TextView titleView;
    private TextView artistView;
    private ImageView albumArtView;
    private ImageView playPauseButton;
    private SeekBar seekBar;

    /**
     * Created without an explicit looper, so its posts run on the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms, so the one post in onResume keeps the bar moving until onPause
     * removes the pending run.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // The position is in the same units as duration, which onMetaChanged sets as the bar's
            // maximum.
            seekBar.setProgress(MusicPlayer.position());
            handler.postDelayed(this, 500);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
        // setMusicStateListener casts the activity, so this fragment must be hosted by a
        // BaseActivity.
        setMusicStateListener();
        // Flings on the art skip songs only when the gesture preference is on; otherwise the art
        // gets no touch listener.
        if (PreferencesUtility.getInstance(getActivity()).getIsEnableGesture()) {
            setGestureListener(view.findViewById(R.id.album_art));
        }
        setTrackDetails(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes before restarting the progress runnable, so the bar's maximum matches the
        // current song before progress updates resume.
        onMetaChanged();
        handler.post(updateProgress);
    }

    @Override
    public void onPause() {
        // Removing the pending run stops the 500 ms loop while the screen is not visible, and
        // keeps onResume from starting a second loop.
        handler.removeCallbacks(updateProgress);
        super.onPause();
    }

    /**
     * Has the activity call onMetaChanged whenever the song, the play state or a mode changes.
     */
    public void setMusicStateListener() {
        ((BaseActivity) getActivity()).setMusicStateListener(this);
    }

    Drawable icon(MaterialDrawableBuilder.IconValue icon, int color) {
        // Every control icon is built here at 30 dp. Each call makes a new drawable, so a colour
        // change shows on the icon's next redraw.
        return MaterialDrawableBuilder.with(getActivity()).setIcon(icon).setSizeDp(30).setColor(color).build();
    }

    /**
     * Binds the views every style has and the controls' taps. The song itself is shown by
     * onMetaChanged, from onResume on.
     */
    public void setTrackDetails(View view) {
        titleView = view.findViewById(R.id.song_title);
        artistView = view.findViewById(R.id.song_artist);
        albumArtView = view.findViewById(R.id.album_art);
        playPauseButton = view.findViewById(R.id.play_pause);
        seekBar = view.findViewById(R.id.song_progress_now);
        shuffleButton = view.findViewById(R.id.shuffle);
        repeatButton = view.findViewById(R.id.repeat);
        queueRecyclerView = view.findViewById(R.id.queue_recyclerview);
        queueRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ImageView next = view.findViewById(R.id.next);
        ImageView previous = view.findViewById(R.id.previous);
        // Next and previous take the title's text colour, so each style's layout sets their colour
        // through its title view.
        next.setImageDrawable(icon(MaterialDrawableBuilder.IconValue.SKIP_NEXT, titleView.getCurrentTextColor()));
        previous.setImageDrawable(icon(MaterialDrawableBuilder.IconValue.SKIP_PREVIOUS, titleView.getCurrentTextColor()));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.next();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.previous();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches seek. The runnable's own setProgress calls arrive with fromUser
                // false and would otherwise seek to where playback already is.
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Draws both mode icons once now; later taps redraw them.
        updateShuffleState();
        updateRepeatState();
    }

    /**
     * A fling across the view skips: leftwards to the next song, rightwards to the previous.
     */
    public void setGestureListener(View view) {
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the detector keeps getting the move and up
                // events it needs to report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly vertical are ignored, since |vx| must exceed |vy|.
                // Example: vx -800 with vy 300 skips, but vx 200 with vy -900 does not.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A negative X velocity is a leftward fling, which goes to the next song; a
                // rightward fling goes to the previous one.
                if (velocityX < 0) {
                    MusicPlayer.next();
                } else {
                    MusicPlayer.previous();
                }
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the view consumes the touch. Since onDown
                // returns true, each touch sequence that starts on the view is consumed.
                return detector.onTouchEvent(event);
            }
        });
    }

    public void updateShuffleState() {
        // Mode 0 is drawn in the title's colour, meaning off; any other mode is drawn in the
        // current accent.
        int color = MusicPlayer.getShuffleMode() == 0 ? titleView.getCurrentTextColor() : ColorUtil.getCurrentAccent(getActivity());
        shuffleButton.setImageDrawable(icon(MaterialDrawableBuilder.IconValue.SHUFFLE, color));
        // The listener is set again on each update. After cycling, both icons are redrawn from the
        // player's current modes.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleShuffle();
                updateShuffleState();
                updateRepeatState();
            }
        });
    }

    public void updateRepeatState() {
        int mode = MusicPlayer.getRepeatMode();
        // Mode 0 shows the off icon, 1 the repeat-once icon, and any other value the repeat-all
        // icon. Example: mode 2 gives REPEAT in the accent colour.
        MaterialDrawableBuilder.IconValue icon = mode == 0 ? MaterialDrawableBuilder.IconValue.REPEAT_OFF
                : mode == 1 ? MaterialDrawableBuilder.IconValue.REPEAT_ONCE : MaterialDrawableBuilder.IconValue.REPEAT;
        int color = mode == 0 ? titleView.getCurrentTextColor() : ColorUtil.getCurrentAccent(getActivity());
        repeatButton.setImageDrawable(icon(icon, color));
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.cycleRepeat();
                updateRepeatState();
                updateShuffleState();
            }
        });
    }

    /**
     * Given the current song's art once it is loaded; styles with a blurred backdrop override it.
     */
    public void loadBlurredAlbumArt(Bitmap albumArt) {
    }

    /**
     * Shows the current song, the play state and the queue, and has the menu prepared for the song.
     */
    public void onMetaChanged() {
        // A player event or refresh can arrive after the fragment is detached, and every step
        // below needs the activity.
        if (getActivity() == null) {
            return;
        }
        // Has the options menu rebuilt for the new song.
        getActivity().invalidateOptionsMenu();
        // When no song matches the current id, the empty song gives blank text and album id -1.
        final Song song = SongLoader.getSongForID(getActivity(), MusicPlayer.getCurrentAudioId());
        titleView.setText(song.title);
        artistView.setText(song.artist);
        playPauseButton.setImageDrawable(icon(MusicPlayer.isPlaying() ? MaterialDrawableBuilder.IconValue.PAUSE
                : MaterialDrawableBuilder.IconValue.PLAY, titleView.getCurrentTextColor()));
        // Max is set before progress, so the position is not clamped to the previous song's
        // length.
        seekBar.setMax(MusicPlayer.duration());
        seekBar.setProgress(MusicPlayer.position());
        queueSongs = QueueLoader.getQueueSongs(getActivity());
        // A new adapter over a fresh queue read each time, so the list reflects queue changes
        // without diffing.
        queueRecyclerView.setAdapter(new SlidingQueueAdapter(getActivity(), queueSongs));
        // The player's queue position can be below zero, so it is clamped to the first row.
        queueRecyclerView.scrollToPosition(Math.max(MusicPlayer.getQueuePosition(), 0));

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage(PerfectoUtils.getAlbumArtUri(song.getAlbumID()).toString(), albumArtView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadBlurredAlbumArt(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The load finishes asynchronously, so the activity is checked again
                        // before resources are used.
                        if (getActivity() == null) {
                            return;
                        }
                        // The text tile is rendered at the art view's current size and shown, then
                        // passed on like loaded art so styles with a blurred backdrop still get
                        // one.
                        Bitmap placeholder = BitmapFetcher.drawableToBitmap(
                                ImgLoader.getTextDrawable(getActivity(), song.getAlbum(), R.color.customPrimary),
                                getResources(), view.getWidth(), view.getHeight());
                        albumArtView.setImageBitmap(placeholder);
                        loadBlurredAlbumArt(placeholder);
                    }
                });
    }
}
