/*
 * Shows artists as cards in a fast-scrolling RecyclerView and opens an artist's page when a card
 * is tapped. Cards reuse the album card layout with its subtitle hidden. The art slot shows a
 * coloured tile with the artist's name, because no image is loaded here. updateList swaps the list
 * that binds, section names and taps read, and a null list counts as zero rows.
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
import com.evdatix.musicplayer.models.Artist;
import com.evdatix.musicplayer.ui.activities.MainActivity;
import com.evdatix.musicplayer.ui.fragments.ArtistInternalFragment;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Artist cards showing the artist's name; a tap opens the artist's page.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ItemHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private final Activity activity;
    /**
     * May be null until the first load, and updateList swaps it.
     */
    private ArrayList<Artist> artists;

    public ArtistAdapter(Activity activity, ArrayList<Artist> artists) {
        this.activity = activity;
        this.artists = artists;
    }

    /**
     * Rows already on screen keep their old name until they are bound again.
     */
    public void updateList(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.title.setText(artist.name);
        // Each bind builds a new tile for this name, which replaces whatever a recycled card was
        // showing.
        holder.art.setImageDrawable(ImgLoader.getTextDrawable(activity, artist.name, R.color.customPrimary));
    }

    /**
     * The fast-scroll popup shows the first letter of the row at the thumb.
     */
    @Override
    public String getSectionName(int position) {
        String name = artists.get(position).name;
        // Example: "Queen" gives "Q". An empty name gives "".
        return name.isEmpty() ? "" : name.substring(0, 1);
    }

    /**
     * No rows while the list is still loading: the fragment may build the adapter before then.
     */
    @Override
    public int getItemCount() {
        return artists == null ? 0 : artists.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView art;
        final TextView title;

        ItemHolder(View view) {
            super(view);
            art = view.findViewById(R.id.item_art);
            title = view.findViewById(R.id.item_title);
            // item_card is shared with albums. Hiding its subtitle once per holder covers every
            // later bind, since nothing here makes it visible again.
            view.findViewById(R.id.item_subtitle).setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        /**
         * The artist is read at tap time from the holder's current adapter position, then its id
         * is passed to MainActivity, which the activity is cast to.
         */
        @Override
        public void onClick(View view) {
            ((MainActivity) activity).openFragment(ArtistInternalFragment.newInstance(artists.get(getAdapterPosition()).id, false, null));
        }
    }
}
