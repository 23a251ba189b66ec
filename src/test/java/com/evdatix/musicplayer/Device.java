package com.evdatix.musicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evdatix.musicplayer.player.MusicPlayer;
import com.evdatix.musicplayer.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.Launcher;
import stubs.MediaStoreStub;

/**
 * The device the tests run the app on: the media-store stand-in with songs, and the app started
 * with the storage permission granted.
 */
public class Device {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An empty device and a player with nothing queued, as after a fresh start (the player's state
     * is static, so it outlives a test); background tasks of the default executor run inline.
     */
    public static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        ReflectionHelpers.setStaticField(MusicPlayer.class, "queue", new long[0]);
        ReflectionHelpers.setStaticField(MusicPlayer.class, "position", -1);
        ReflectionHelpers.setStaticField(MusicPlayer.class, "nextPosition", -1);
        ReflectionHelpers.setStaticField(MusicPlayer.class, "shuffleMode", 0);
        ReflectionHelpers.setStaticField(MusicPlayer.class, "repeatMode", 0);
    }

    /**
     * Puts songs of one album on the device, tracks numbered in order; returns their ids.
     */
    public static long[] addAlbum(String album, String artist, String... titles) {
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            ids[i] = Long.parseLong(Launcher.addSong(context(), titles[i], album, artist, i + 1, 1000).getLastPathSegment());
        }
        return ids;
    }

    public static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper until the condition holds, for work on other threads; fails after 5 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /**
     * The menu of the toolbar that is the action bar now.
     */
    public static Menu menu(MainActivity activity, int toolbarId) {
        idle();
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu();
    }

    /**
     * Selects the item as a tap on it does: the activity first, then its fragments.
     */
    public static void select(MainActivity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    public static void select(MainActivity activity, int itemId) {
        select(activity, menu(activity, R.id.main_toolbar).findItem(itemId));
    }

    /**
     * The first text of each row the list shows, the list laid out 1000 by 4000 pixels.
     */
    public static ArrayList<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(firstText(list.getChildAt(i)));
        }
        return rows;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
