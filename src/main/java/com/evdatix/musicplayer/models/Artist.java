package com.evdatix.musicplayer.models;

/**
 * One artist of the device's media store.
 */
public class Artist {
    public final long id;
    public final String name;

    public Artist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getArtist() {
        return name;
    }
}
