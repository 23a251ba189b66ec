/*
 * Shows albums as cards in a fast-scrolling RecyclerView and opens an album's page when a card is
 * tapped. Binds, the item count, section names and taps all read the one albums list, which
 * updateList replaces. Art comes through the shared ImageLoader from the album's art URI; when
 * that load fails, a coloured tile with the album title is shown instead. Taps reach MainActivity
 * by casting the activity, so the adapter must be built with a MainActivity.
 */
package com.evdatix.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.loaders.ImgLoader;
import com.evdatix.musicplayer.models.Album;
import com.evdatix.musicplayer.ui.activities.MainActivity;
import com.evdatix.musicplayer.ui.fragments.AlbumInternalFragment;
import com.evdatix.musicplayer.util.PerfectoUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Album cards with art, title and artist; a tap opens the album's page.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ItemHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private final Activity activity;
    /**
     * Not final because updateList swaps it. It may also be null before the first load, which
     * getItemCount turns into zero rows.
     */
    private ArrayList<Album> albums;

    public AlbumAdapter(Activity activity, ArrayList<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    /**
     * Replaces the list that later binds, section names and taps read. Rows already on screen keep
     * their old text until they are bound again.
     */
    public void updateList(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.title);
        holder.subtitle.setText(album.artist);
        // resetViewBeforeLoading clears a recycled card's old art, so it does not show another
        // album's picture while loading. cacheInMemory keeps decoded art for fast rebinds when
        // scrolling back. The image shown on failure is built on each bind from this album's
        // title.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
                .showImageOnFail(ImgLoader.getTextDrawable(activity, album.title, R.color.customPrimary)).build();
        // Art is looked up by album id. Any failed load, such as an album with no art, shows the
        // text tile from the options above.
        ImageLoader.getInstance().displayImage(PerfectoUtils.getAlbumArtUri(album.id).toString(), holder.art, options);
    }

    /**
     * The fast-scroll popup shows the first letter of the row at the thumb.
     */
    @Override
    public String getSectionName(int position) {
        String name = albums.get(position).title;
        // Example: "Abbey Road" gives "A". An empty title gives "" instead of failing in
        // substring.
        return name.isEmpty() ? "" : name.substring(0, 1);
    }

    /**
     * No rows while the list is still loading: the fragment may build the adapter before then.
     */
    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Holds one card's views, and each holder listens for taps on its own card.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView art;
        final TextView title;
        final TextView subtitle;

        ItemHolder(View view) {
            super(view);
            art = view.findViewById(R.id.item_art);
            title = view.findViewById(R.id.item_title);
            subtitle = view.findViewById(R.id.item_subtitle);
            view.setOnClickListener(this);
        }

        /**
         * Reads the album at the holder's current adapter position, so a tap opens whichever album
         * is in that row now. Its id is then handed to MainActivity.
         */
        @Override
        public void onClick(View view) {
            ((MainActivity) activity).openFragment(AlbumInternalFragment.newInstance(albums.get(getAdapterPosition()).id, false, null));
        }
    }
}
