package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatix.musicplayer.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the host's part so the app can be tried: puts the songs of a file (stubs/songs.tsv, or the
 * one -Dsongs names) into the media-store stand-in and Robolectric's ShadowMediaPlayer, starts
 * MainActivity under Robolectric, answers its permission request as the user would (granted, or
 * refused with -Dpermission=refused) and prints the texts the screen shows.
 * Run: mvn -q test -Dtest=Launcher [-Dsongs=FILE] [-Dpermission=refused]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Puts a song on the device and lets the player play it for duration milliseconds.
     */
    public static Uri addSong(Context context, String title, String album, String artist, int track, int duration) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.TRACK, track);
        song.put(MediaStore.Audio.Media.DURATION, duration);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return uri;
    }

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("songs", "stubs/songs.tsv")))) {
            String[] field = line.split("\t");
            if (!line.startsWith("#") && field.length == 5) {
                addSong(context, field[0], field[1], field[2], Integer.parseInt(field[3]), Integer.parseInt(field[4]));
            }
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        boolean granted = !"refused".equals(System.getProperty("permission"));
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
