/*
 * Shows one artist's detail screen: a collapsing toolbar titled with the artist's name over an
 * artwork image, that artist's songs in a list, and a shuffle button that fades as the app bar
 * collapses. newInstance stores the artist id in the fragment arguments, and onCreateView reads it
 * back, wires up the views and accent colors, then starts loadArtistSongs, which queries the songs
 * and builds the adapter on a background thread. setUpArtistDetails meanwhile loads the artist on
 * the main thread and requests an image for the art view through Universal Image Loader. If the
 * image loads, a Palette of it colors the toolbar scrim. If it fails, a generated text image is
 * shown and colored the same way.
 */
package com.evdatix.musicplayer.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.evdatix.musicplayer.adapters.ArtistInternalAdapter;
import com.evdatix.musicplayer.listeners.ColorChangeListener;
import com.evdatix.musicplayer.loaders.ArtistInternalLoader;
import com.evdatix.musicplayer.loaders.ArtistLoader;
import com.evdatix.musicplayer.loaders.ImgLoader;
import com.evdatix.musicplayer.models.Artist;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.ui.activities.BaseActivity;
import com.evdatix.musicplayer.util.BitmapFetcher;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.DividerItemDecoration;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class ArtistInternalFragment extends Fragment implements View.OnClickListener, ColorChangeListener{

    /**
     * Read from the "artist_id" argument and 0 when no arguments were set; the song query, the
     * adapter and the shuffle action all use it.
     */
    long artistId;
    View rootView;
    FloatingActionButton shuffleButton;
    FastScrollRecyclerView recyclerView;
    /**
     * Written on a background thread by loadArtistSongs and read in its onPostExecute; null until
     * that task has run with an activity present.
     */
    ArrayList<Song> songs;
    ArtistInternalAdapter adapter;
    Artist artist;
    ImageView artistArt;
    CollapsingToolbarLayout collapsingToolbar;

    Toolbar toolbar;

    AppBarLayout appBarLayout;

    int index=-1;
    boolean loaded = false;

    /**
     * ORs in a full alpha byte, so the RGB is kept and the color becomes fully opaque, e.g.
     * 0x80FF0000 becomes 0xFFFF0000.
     */
    private static int getOpaqueColor(@ColorInt int argbColor) {
        return 0xFF000000 | argbColor;
    }

    /**
     * The transition flag is always stored, but the transition name only when the flag is true;
     * only "artist_id" is read back in onCreateView.
     */
    public static ArtistInternalFragment newInstance(long artistId, boolean transition, String transitionName){
        ArtistInternalFragment fragment = new ArtistInternalFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        args.putBoolean("transition", transition);
        if(transition)
            args.putString("transition_name", transitionName);
        fragment.setArguments(args);

        return fragment;
    }

    private void setUpArtistDetails(){
        // Runs on the main thread. This artist's name titles the toolbar and, if the image fails,
        // becomes the text of the replacement image.
        artist = ArtistLoader.getArtistForID(getActivity(), artistId);
        collapsingToolbar.setTitle(artist.getArtist());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage("-1",artistArt, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if(loadedImage!=null) {
                    // Palette extraction runs in the background, and onGenerated is delivered on
                    // the main thread, where the toolbar can be changed.
                    new Palette.Builder(loadedImage).generate(new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            // The fallback scrim is black at 0x66 alpha, about 40% opacity, used
                            // when the image yields no vibrant color.
                            int defaultColor = Color.parseColor("#66000000");
                            int vibrant = palette.getVibrantColor(defaultColor);
                            collapsingToolbar.setContentScrimColor(vibrant);

                            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                            if (vibrantSwatch != null) {
                                vibrant = getOpaqueColor(vibrantSwatch.getTitleTextColor());
                            }
                            else {
                                vibrant = Color.parseColor("#ffffff");
                            }
                            collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(collapsingToolbar.getContext(),R.color.customWhite));
                            collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(collapsingToolbar.getContext(),R.color.customWhite));

                        }
                    });
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // On failure, a text drawable built from the artist name replaces the art. It is
                // drawn into a bitmap at the view's current width and height so Palette has pixels
                // to sample.
                Drawable drawable= ImgLoader.getTextDrawable(artistArt.getContext(),artist.getArtist(),R.color.customPrimary);

                Bitmap bitmap = BitmapFetcher.drawableToBitmap(drawable,
                        artistArt.getResources(),artistArt.getWidth(),artistArt.getHeight());

                artistArt.setImageBitmap(bitmap);

                // This is the same coloring as the success path, applied to the generated bitmap
                // so the toolbar still gets a scrim.
                new Palette.Builder(bitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette palette) {
                        int defaultColor = Color.parseColor("#66000000");
                        int vibrant = palette.getVibrantColor(defaultColor);
                        collapsingToolbar.setContentScrimColor(vibrant);

                        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                        if (vibrantSwatch != null) {
                            vibrant = getOpaqueColor(vibrantSwatch.getTitleTextColor());
                        }
                        else {
                            vibrant = Color.parseColor("#ffffff");
                        }
                        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(collapsingToolbar.getContext(),R.color.customWhite));
                        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(collapsingToolbar.getContext(),R.color.customWhite));

                    }
                });
            }

        });
    }

    /**
     * Queries songs and builds the adapter on a background thread. Attaching them to the
     * RecyclerView waits for onPostExecute on the main thread. Both are skipped once the fragment
     * has lost its activity.
     */
    class loadArtistSongs extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // If the fragment has detached, songs and adapter are left untouched.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity!=null){
                songs = ArtistInternalLoader.getSongsForArtist(activity, artistId);
                adapter = new ArtistInternalAdapter(activity,songs,artistId);
            }
            // The returned string carries nothing; the results reach onPostExecute through the
            // songs and adapter fields.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(getActivity()==null){
                return;
            }
            // Everything that touches the RecyclerView is done here on the main thread, after the
            // activity check, because the fragment may have detached while the query ran.
            adapter.setCallback();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }



    /**
     * Unlike the artist list, this uses the color passed in: Color.parseColor applies it to the
     * button and ColorUtil to the scroller, while the pressed color comes from the current accent.
     */
    @Override
    public void onAccentColorChanged(String newColor) {
        if(shuffleButton!=null){
            shuffleButton.setColorNormal(Color.parseColor(newColor));
        }
        recyclerView.setThumbColor(ColorUtil.getColor(newColor));
        recyclerView.setPopupBgColor(ColorUtil.getColor(newColor));
        shuffleButton.setColorPressed(ColorUtil.getCurrentAccent(getActivity()));
    }

    @Override
    public void onClick(View view) {
        if(view!=null){
            if(view == shuffleButton){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playArtist(getActivity(), artistId, 0, true);
                    }
                };

                // new Handler() binds to the looper of the creating thread; clicks arrive on the
                // main thread, so playback starts there 100 ms after the tap.
                new Handler().postDelayed(runnable,100);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_artist_internal,null);

        if(getArguments()!=null){
            // Must be read before loadArtistSongs and setUpArtistDetails start, since both use
            // artistId.
            artistId = getArguments().getLong("artist_id");
        }

        shuffleButton = rootView.findViewById(R.id.shuffle);
        appBarLayout = rootView.findViewById(R.id.artist_internal_app_bar);
        recyclerView = rootView.findViewById(R.id.artist_internal_recycler_view);


        artistArt = rootView.findViewById(R.id.artist_internal_art);

        collapsingToolbar = rootView.findViewById(R.id.artist_internal_collapsing_toolbar);

        // This screen's toolbar becomes the activity's action bar with the up arrow enabled, so
        // the host must be an AppCompatActivity.
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        shuffleButton.setOnClickListener(this);
        ((BaseActivity) getActivity()).setColorChangeListener(this);

        // The starting accent colors come from preferences; later changes arrive through
        // onAccentColorChanged.
        shuffleButton.setColorNormal(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity().getApplicationContext()).getAccentThemeColor()));
        shuffleButton.setColorPressed(ColorUtil.getCurrentAccent(getActivity()));
        recyclerView.setThumbColor(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity()).getAccentThemeColor()));
        recyclerView.setPopupBgColor(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity()).getAccentThemeColor()));

        // Started before setUpArtistDetails, so the song query runs in the background while the
        // artist loads and the image is requested on the main thread.
        new loadArtistSongs().execute();

        setUpArtistDetails();

        setUpAppBarListener();

        return rootView;
    }

    /**
     * Primary color changes leave this screen unchanged.
     */
    @Override
    public void onPrimaryColorChanged(String primaryColor) {

    }

    /**
     * verticalOffset runs from 0 when the bar is expanded to minus the total scroll range when it
     * is collapsed. The button's alpha is 1 minus the collapsed fraction, e.g. an offset of -150
     * with a range of 300 gives 0.5.
     */
    public void setUpAppBarListener(){
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int maxAppBarRange = appBarLayout.getTotalScrollRange();
                // This branch is tested first, so when the total range is 0, an offset of 0 counts
                // as collapsed and the button is hidden; the end cases also keep the division out
                // of those two positions.
                if(Math.abs(verticalOffset)==maxAppBarRange){
                    shuffleButton.setAlpha(0f);
                }
                else if (verticalOffset==0){
                    shuffleButton.setAlpha(1f);
                }
                else{
                    float alpha = 1f - Math.abs(((float)verticalOffset)/appBarLayout.getTotalScrollRange());
                    shuffleButton.setAlpha(alpha);
                }
            }
        });
    }
}
