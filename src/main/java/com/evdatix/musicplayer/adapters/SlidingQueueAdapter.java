/*
 * Shows the queue's song titles, one per row, and moves playback to the tapped row's index. The
 * song list is fixed at construction; NowPlayingFragment builds a new adapter each time it
 * refreshes.
 */
package com.evdatix.musicplayer.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.models.Song;
import com.evdatix.musicplayer.player.MusicPlayer;

import java.util.ArrayList;

/**
 * The player's queue; a tap moves playback to that entry.
 */
public class SlidingQueueAdapter extends RecyclerView.Adapter<SlidingQueueAdapter.ItemHolder> {

    private final ArrayList<Song> songs;

    /**
     * Rows take the theme of the list they are in, not the activity's.
     */
    public SlidingQueueAdapter(Activity activity, ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.title.setText(songs.get(position).title);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        ItemHolder(View view) {
            super(view);
            // The root of item_queue must itself be a TextView, or this cast throws when the first
            // row is created.
            title = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder's current adapter position is used as the queue index. Example: row 0
            // asks for the queue's first entry.
            MusicPlayer.setQueuePosition(getAdapterPosition());
        }
    }
}
