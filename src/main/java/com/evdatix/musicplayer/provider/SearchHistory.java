/*
 * Records submitted search strings in searchhistory.db, each once, with the time of its latest
 * use. getInstance shares one helper per application context, and addSearchString inserts or
 * refreshes a row.
 */
package com.evdatix.musicplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The searches the user submitted, each with the time it was last searched, kept in SQLite.
 */
public class SearchHistory extends SQLiteOpenHelper {

    private static SearchHistory sInstance;
    private final Context context;

    private SearchHistory(Context context) {
        super(context, "searchhistory.db", null, 1);
        this.context = context;
    }

    public static synchronized SearchHistory getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
            sInstance = new SearchHistory(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The search string is the key, so repeating a search updates its row rather than adding
        // one.
        db.execSQL("CREATE TABLE searchhistory (searchstring TEXT PRIMARY KEY, timesearched INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSearchString(String searchString) {
        ContentValues values = new ContentValues();
        // Trimmed so that "rock " and "rock" share one row.
        values.put("searchstring", searchString.trim());
        values.put("timesearched", System.currentTimeMillis());
        // Replacing an existing row sets its time to now, moving a repeated search to the latest
        // time.
        getWritableDatabase().insertWithOnConflict("searchhistory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
