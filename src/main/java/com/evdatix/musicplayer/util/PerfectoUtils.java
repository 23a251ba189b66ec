/*
 * Turns media-store ids into content URIs and acts on one song: shares its audio through a
 * chooser, or makes it the default ringtone. Both setAsRingtone and shareTrack build the song URI
 * through getSongUri.
 */
package com.evdatix.musicplayer.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.evdatix.musicplayer.models.Song;

/**
 * Actions of the now-playing screens on one song.
 */
public class PerfectoUtils {

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    private static Uri getSongUri(long songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    public static void shareTrack(Context context, long songId) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, getSongUri(songId));
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Makes the song the default ringtone. Where the system wants the write-settings grant first,
     * sends the user to it instead.
     */
    public static void setAsRingtone(Context context, Song song) {
        // From API 23, changing system settings needs the user's grant. Until it is given, the
        // settings page for this package opens and the method returns, so the user has to ask
        // again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            EasyToast.shortToast(context, "Allow modifying system settings, then set the ringtone again");
            return;
        }
        // The ringtone points at the song's media-store URI.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, getSongUri(song.id));
        EasyToast.shortToast(context, song.getTitle() + " is set as ringtone");
    }
}
