/*
 * Lists one album's songs, title over artist, and starts the album from the tapped row. The song
 * list and album id are fixed at construction. A row's adapter position is passed to the player as
 * the start index, so row n asks for the album's song at index n.
 */
package com.evdatix.musicplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * One album's songs; a tap plays the album from the tapped song.
 */
public class AlbumInternalAdapter extends RecyclerView.Adapter<AlbumInternalAdapter.ItemHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private final Context context;
    private final ArrayList<Song> songs;
    /**
     * Passed unchanged to the player on every tap, since the rows carry no album id of their own.
     */
    private final long albumId;

    public AlbumInternalAdapter(Context context, ArrayList<Song> songs, long albumId) {
        this.context = context;
        this.songs = songs;
        this.albumId = albumId;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.title.setText(songs.get(position).title);
        holder.subtitle.setText(songs.get(position).artist);
    }

    /**
     * The fast-scroll popup shows the first letter of the row at the thumb.
     */
    @Override
    public String getSectionName(int position) {
        String name = songs.get(position).title;
        // Example: "Come Together" gives "C". An empty title gives "".
        return name.isEmpty() ? "" : name.substring(0, 1);
    }

    @Override
    public int getItemCount() {
        // The list is final and set at construction, so there is no null guard like the one in
        // AlbumAdapter.
        return songs.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView subtitle;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            subtitle = view.findViewById(R.id.song_subtitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Example: tapping the third row calls playAlbum with index 2. The last argument is
            // false for every tap.
            MusicPlayer.playAlbum(context, albumId, getAdapterPosition(), false);
        }
    }
}
