/*
 * Lists one artist's songs, title over album, and starts the artist's songs from the tapped row.
 * One shared click listener serves every row. Each bind stores the row's position as the row
 * view's tag, and the listener reads that tag back as the start index. The listener exists only
 * after setCallback; rows bound before then get a null listener until they are rebound.
 */
package com.evdatix.musicplayer.adapters;

import android.support.v7.app.AppCompatActivity;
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
 * One artist's songs with their albums. The adapter may be built off the main thread; setCallback,
 * called on the main thread, gives the rows their tap, which plays the artist from that song.
 */
public class ArtistInternalAdapter extends RecyclerView.Adapter<ArtistInternalAdapter.ItemHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    private final AppCompatActivity activity;
    private final ArrayList<Song> songs;
    private final long artistId;
    /**
     * Null until setCallback runs; one instance is then shared by every row.
     */
    private View.OnClickListener callback;

    public ArtistInternalAdapter(AppCompatActivity activity, ArrayList<Song> songs, long artistId) {
        this.activity = activity;
        this.songs = songs;
        this.artistId = artistId;
    }

    public void setCallback() {
        callback = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast expects the Integer tag set in onBindViewHolder. Example: a tap on row
                // 4 calls playArtist with index 4.
                MusicPlayer.playArtist(activity, artistId, (Integer) view.getTag(), false);
            }
        };
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.title.setText(songs.get(position).title);
        holder.subtitle.setText(songs.get(position).album);
        // The tag is rewritten on every bind, so a recycled row reports its new position, not an
        // old one.
        holder.itemView.setTag(position);
        // Set on each bind, so a callback created after the first binds reaches rows as they are
        // rebound.
        holder.itemView.setOnClickListener(callback);
    }

    /**
     * The fast-scroll popup shows the first letter of the row at the thumb.
     */
    @Override
    public String getSectionName(int position) {
        String name = songs.get(position).title;
        return name.isEmpty() ? "" : name.substring(0, 1);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Static and without its own listener, unlike the other adapters' holders, because taps come
     * through the shared callback.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            subtitle = view.findViewById(R.id.song_subtitle);
        }
    }
}
