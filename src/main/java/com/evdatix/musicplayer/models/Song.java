/*
 * An immutable record of one media store song: its id, its album's id, and its title, album name
 * and artist, each with a getter.
 */
package com.evdatix.musicplayer.models;

/**
 * One song of the device's media store.
 */
public class Song {
    public final long id;
    /**
     * The now-playing screen uses this to load album art. It is -1 in the empty song SongLoader
     * returns for an unknown id.
     */
    public final long albumId;
    public final String title;
    public final String album;
    public final String artist;

    public Song(long id, long albumId, String title, String album, String artist) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public long getId() {
        return id;
    }

    public long getAlbumID() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }
}
