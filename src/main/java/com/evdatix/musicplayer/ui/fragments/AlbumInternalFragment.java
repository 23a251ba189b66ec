/*
 * Shows one album: its art in a collapsing toolbar header, its songs in a fast-scroll list and a
 * shuffle button that plays the album. newInstance stores the album id in the arguments, and
 * onCreateView reads it back, looks up the album and its songs and builds the list. loadAlbumArt
 * fetches the art through Universal Image Loader; on success, or from a text drawable on failure,
 * a Palette derived from the bitmap sets the toolbar's scrim color. An app-bar offset listener
 * fades the shuffle button as the header collapses, and accent-color callbacks from BaseActivity
 * recolor the button and the scroller.
 */
package com.evdatix.musicplayer.ui.fragments;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.adapters.AlbumInternalAdapter;
import com.evdatix.musicplayer.listeners.ColorChangeListener;
import com.evdatix.musicplayer.loaders.AlbumInternalLoader;
import com.evdatix.musicplayer.loaders.AlbumLoader;
import com.evdatix.musicplayer.loaders.ImgLoader;
import com.evdatix.musicplayer.models.Album;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.ui.activities.BaseActivity;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.DividerItemDecoration;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class AlbumInternalFragment extends Fragment implements View.OnClickListener, ColorChangeListener {

    Toolbar toolbar;
    /**
     * Read from the "album_id" argument in onCreateView; it stays 0 when the fragment has no
     * arguments.
     */
    long albumId;
    ImageView albumArt;
    AppBarLayout appBar;
    FloatingActionButton shuffleButton;
    CollapsingToolbarLayout collapsingToolbar;
    FastScrollRecyclerView recyclerView;
    ArrayList<Song> songs;

    /**
     * ORs in a full alpha byte and keeps the RGB bits; for example, 0x33FF0000 becomes 0xFFFF0000.
     */
    public static int getOpaqueColor(@ColorInt int argb) {
        return argb | 0xFF000000;
    }

    /**
     * The transition name is stored only when transition is true; onCreateView reads only
     * "album_id" back.
     */
    public static AlbumInternalFragment newInstance(long albumId, boolean transition, String transitionName) {
        AlbumInternalFragment albumInternalFragment = new AlbumInternalFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putBoolean("transition", transition);
        if (transition)
            bundle.putString("transition_name", transitionName);
        albumInternalFragment.setArguments(bundle);
        return albumInternalFragment;
    }

    public void loadAlbumArt(final Album album) {
        // Cached in memory so the same art is not decoded again on the next load.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
        String albumArtUri = uri.toString();
        ImageLoader.getInstance().displayImage(albumArtUri, albumArt, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    Palette.Builder builder = new Palette.Builder(loadedImage);
                    // Generates the palette asynchronously; the toolbar is updated in the
                    // callback.
                    builder.generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            //Get vibrant color
                            int color = palette.getVibrantColor(Color.parseColor("#66000000"));
                            collapsingToolbar.setContentScrimColor(color);

                            //Get title color
                            Palette.Swatch vibrant = palette.getVibrantSwatch();
                            int titleColor;
                            if (vibrant != null)
                                titleColor = getOpaqueColor(vibrant.getTitleTextColor());
                            else
                                titleColor = Color.parseColor("#ffffff");

                            // Both the collapsed and expanded titles use the app's customWhite
                            // color resource.
                            collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(collapsingToolbar.getContext(), R.color.customWhite));
                            collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(collapsingToolbar.getContext(), R.color.customWhite));
                        }
                    });
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // When no art can be loaded, a drawable built from the album name is shown, and
                // the palette is taken from the view's drawing cache so the scrim still follows
                // what is on screen.
                Drawable textDrawable = ImgLoader.getTextDrawable(albumArt.getContext(), album.getAlbum(), R.color.customPrimary);
                albumArt.setImageDrawable(textDrawable);
                albumArt.setDrawingCacheEnabled(true);
                Bitmap loadedImage = albumArt.getDrawingCache();

                Palette.Builder builder = new Palette.Builder(loadedImage);
                builder.generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        //Get vibrant color
                        int color = palette.getVibrantColor(Color.parseColor("#66000000"));
                        collapsingToolbar.setContentScrimColor(color);

                        //Get title color
                        Palette.Swatch vibrant = palette.getVibrantSwatch();
                        int titleColor;
                        if (vibrant != null)
                            titleColor = getOpaqueColor(vibrant.getTitleTextColor());
                        else
                            titleColor = Color.parseColor("#ffffff");

                        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(collapsingToolbar.getContext(), R.color.customWhite));
                        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(collapsingToolbar.getContext(), R.color.customWhite));
                    }
                });
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }
        });
    }

    @Override
    public void onAccentColorChanged(String color) {

        // The button is checked for null because this callback can arrive before onCreateView has
        // run; the normal color comes from the argument and the pressed color from the current
        // accent.
        if (shuffleButton != null) {
            shuffleButton.setColorNormal(Color.parseColor(color));
            shuffleButton.setColorPressed(ColorUtil.getCurrentAccent(getActivity()));
        }
        recyclerView.setThumbColor(ColorUtil.getColor(color));
        recyclerView.setPopupBgColor(ColorUtil.getColor(color));
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view == shuffleButton) {

                // Plays the album starting from position 0.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playAlbum(getActivity(), albumId, 0, true);
                    }
                };
                // Posted with a 100 ms delay through a Handler on the thread that handled the
                // click.
                new Handler().postDelayed(runnable, 100);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_album_internal, container, false);
        recyclerView = layout.findViewById(R.id.album_internal_recycler_view);
        toolbar = layout.findViewById(R.id.toolbar);
        // Songs are shown one per row with vertical dividers and default item animations.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        albumArt = layout.findViewById(R.id.album_internal_art);
        appBar = layout.findViewById(R.id.album_internal_app_bar);

        shuffleButton = layout.findViewById(R.id.shuffle);
        // Clicks come back to onClick, which reacts only to this button.
        shuffleButton.setOnClickListener(this);
        ((BaseActivity) getActivity()).setColorChangeListener(this);
        PreferencesUtility preferences = PreferencesUtility.getInstance(getActivity());
        shuffleButton.setColorNormal(Color.parseColor(preferences.getAccentThemeColor()));
        shuffleButton.setColorPressed(ColorUtil.getCurrentAccent(getActivity()));

        // Has to run after appBar and shuffleButton are found, because the listener uses both.
        setUpAppBarListener();

        // Assigned before loadAlbumArt, whose palette callbacks set this toolbar's scrim color.
        collapsingToolbar = layout.findViewById(R.id.album_internal_collapsing_toolbar);

        if (getArguments() != null) {
            // Without arguments, albumId stays 0 and that id is used for the lookups below.
            albumId = getArguments().getLong("album_id");
        }

        // The album is looked up first because its name is needed for the toolbar title and for
        // the fallback art.
        final Album album = AlbumLoader.getAlbum(getActivity(), albumId);
        collapsingToolbar.setTitle(album.getAlbum());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the art load; the scrim color is set later, when the palette callback runs.
        loadAlbumArt(album);

        recyclerView.setThumbColor(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity()).getAccentThemeColor()));
        recyclerView.setPopupBgColor(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity()).getAccentThemeColor()));

        // The songs are looked up here in onCreateView, and the adapter also gets albumId.
        songs = AlbumInternalLoader.getSongsForAlbum(getContext(), albumId);
        AlbumInternalAdapter adapter = new AlbumInternalAdapter(getContext(), songs, albumId);
        recyclerView.setAdapter(adapter);

        return layout;
    }

    @Override
    public void onPrimaryColorChanged(String color) {

    }

    /**
     * Sets the button's alpha from how far the header has collapsed: 1 when fully expanded, 0 when
     * fully collapsed, and 1 - |offset| / range in between. For example, with a range of 300 and
     * an offset of -150 the alpha is 0.5.
     */
    public void setUpAppBarListener() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int appBarLayoutRange = appBarLayout.getTotalScrollRange();
                // The offset is 0 or negative while collapsing, so its absolute value is compared
                // with the total scroll range.
                if (Math.abs(verticalOffset) == appBarLayoutRange) {
                    shuffleButton.setAlpha(0f);

                } else if (verticalOffset == 0) {
                    shuffleButton.setAlpha(1f);
                } else {
                    shuffleButton.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));


                }
            }
        });
    }
}
