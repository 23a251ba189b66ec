/*
 * Holds songs in a SQLite database created without a file, so they last only as long as this
 * provider, unlike the device's media store, which persists them.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have. Songs
 * live in an in-memory SQLite table; the album and artist lists are derived from them. insert()
 * puts a song on the "device" and gives it album and artist ids by name, as the real store does.
 * Album art is the file named by a song's album_art column. The launcher and the tests register it
 * with Robolectric.setupContentProvider(MediaStoreStub.class, "media").
 */
public class MediaStoreStub extends ContentProvider {

    private static final int MEDIA = 0, MEDIA_ID = 1, ALBUMS = 2, ALBUMS_ID = 3, ARTISTS = 4, ARTISTS_ID = 5, ALBUM_ART_ID = 6;
    /**
     * Album rows carry only _id, album, artist and numsongs; the real albums table also has
     * columns such as album_art, first_year and last_year, which a projection cannot name here.
     */
    private static final String ALBUMS_VIEW = "(SELECT album_id AS _id, album, artist, count(*) AS numsongs FROM audio GROUP BY album_id)";
    private static final String ARTISTS_VIEW = "(SELECT artist_id AS _id, artist, count(DISTINCT album_id) AS number_of_albums,"
            + " count(*) AS number_of_tracks FROM audio GROUP BY artist_id)";
    private static final String[] TABLES = {"audio", "audio", ALBUMS_VIEW, ALBUMS_VIEW, ARTISTS_VIEW, ARTISTS_VIEW};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, album TEXT, album_id INTEGER, artist TEXT,"
                + " artist_id INTEGER, track INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1,"
                + " mime_type TEXT DEFAULT 'audio/mpeg', album_art TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == MEDIA_ID || match == ALBUMS_ID || match == ARTISTS_ID) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) != MEDIA_ID) {
            return null;
        }
        return DatabaseUtils.stringForQuery(db, "SELECT mime_type FROM audio WHERE _id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues song = new ContentValues(values);
        if (!song.containsKey("album_id")) {
            song.put("album_id", idFor("album", song.getAsString("album")));
        }
        if (!song.containsKey("artist_id")) {
            song.put("artist_id", idFor("artist", song.getAsString("artist")));
        }
        return ContentUris.withAppendedId(uri, db.insert("audio", null, song));
    }

    /**
     * The id the songs with this album (artist) name have, or a new one.
     */
    private long idFor(String column, String name) {
        return DatabaseUtils.longForQuery(db, "SELECT " + column + "_id FROM audio WHERE " + column + "=?"
                + " UNION ALL SELECT ifnull(max(" + column + "_id), 0) + 1 FROM audio", new String[]{name});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = db.query("audio", new String[]{"album_art"}, "album_id=? AND album_art IS NOT NULL",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        String path = MATCHER.match(uri) == ALBUM_ART_ID && cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws, as delete does, unlike the platform media store, which accepts updates
        // and deletes for rows the caller may change.
        throw new UnsupportedOperationException("The app does not update the media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete from the media store");
    }
}
