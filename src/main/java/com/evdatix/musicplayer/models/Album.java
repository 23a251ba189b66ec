/*
 * An immutable holder for an album's media store id, title and artist.
 */
package com.evdatix.musicplayer.models;

/**
 * One album of the device's media store.
 */
public class Album {
    /**
     * The media store album id. AlbumLoader.getAlbum returns -1 here when no album matched.
     */
    public final long id;
    public final String title;
    public final String artist;

    public Album(long id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public String getAlbum() {
        return title;
    }
}
