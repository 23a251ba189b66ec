/*
 * The entry screen. On a fresh start it sets up the image loader once and installs the main
 * toolbar. It then checks the audio permission, READ_MEDIA_AUDIO from API 33 and external storage
 * below that, and shows the album list or a message. The options menu switches between the album
 * and artist lists, each as a new root with the back stack cleared. It also offers eight
 * now-playing styles: choosing one stores it and opens the fragment class of that name above the
 * current screen. A back-stack listener hides the main toolbar while an album or artist page is on
 * top.
 */
package com.evdatix.musicplayer.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.nowplaying.NowPlayingFragment;
import com.evdatix.musicplayer.permissions.PermissionCallback;
import com.evdatix.musicplayer.ui.fragments.AlbumFragment;
import com.evdatix.musicplayer.ui.fragments.AlbumInternalFragment;
import com.evdatix.musicplayer.ui.fragments.ArtistFragment;
import com.evdatix.musicplayer.ui.fragments.ArtistInternalFragment;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The start: asks for the storage permission, then shows the album list, and from its menu the
 * artist list and the now-playing screen in the chosen style.
 */
public class MainActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST = 1;
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

    Toolbar toolbar;

    /**
     * The immediate check in onCreate and the request result both lead here, so either path shows
     * the same screen.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            showLibrary(new AlbumFragment());
        }

        @Override
        public void permissionRefused() {
            findViewById(R.id.permission_message).setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ImageLoader is process-wide, so it is configured only the first time any instance is
        // created.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // The album and artist pages set their own toolbar as the action bar; the other screens
        // get the main one back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                boolean ownToolbar = current instanceof AlbumInternalFragment || current instanceof ArtistInternalFragment;
                // Album and artist pages hide the main toolbar; any other screen shows it and
                // makes it the action bar again.
                toolbar.setVisibility(ownToolbar ? View.GONE : View.VISIBLE);
                if (!ownToolbar) {
                    setSupportActionBar(toolbar);
                }
            }
        });
        // Only on a fresh start: after a recreation the fragment manager restores the shown
        // fragment, and showing the library again would replace it.
        if (savedInstanceState == null) {
            if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.permissionGranted();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // An empty result, as when the request is cancelled, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.permissionGranted();
            } else {
                permissionCallback.permissionRefused();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SubMenu styles = menu.findItem(R.id.menu_style).getSubMenu();
        // Items titled Perfecto1 to Perfecto8 in order; each title is the stored theme value and
        // also the class name used by showNowPlaying.
        for (int i = 1; i <= 8; i++) {
            styles.add(R.id.menu_style, Menu.NONE, i, "Perfecto" + i);
        }
        // Exclusive, so at most one style is shown checked.
        styles.setGroupCheckable(R.id.menu_style, true, true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current == null) {
            // Returning false keeps the menu hidden while no fragment is shown, as when the
            // permission is pending or refused.
            return false;
        }
        // The entry for the list already shown is hidden.
        menu.findItem(R.id.menu_albums).setVisible(!(current instanceof AlbumFragment));
        menu.findItem(R.id.menu_artists).setVisible(!(current instanceof ArtistFragment));
        SubMenu styles = menu.findItem(R.id.menu_style).getSubMenu();
        String theme = PreferencesUtility.getInstance(this).getNowPlayingTheme();
        for (int i = 0; i < styles.size(); i++) {
            // Checks the style whose title equals the stored theme; with nothing stored that is
            // Perfecto1.
            styles.getItem(i).setChecked(theme.contentEquals(styles.getItem(i).getTitle()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A toolbar's menu is prepared again only when invalidated. This runs after the item is
        // handled, here or by a fragment, so the items follow what the choice changed. An item with
        // an action view (search) is left alone: the rebuilt menu would collapse it again.
        if (item.getActionView() == null) {
            invalidateOptionsMenu();
        }
        // Style items are added with Menu.NONE as their id, so they are recognised by their group.
        if (item.getGroupId() == R.id.menu_style) {
            PreferencesUtility.getInstance(this).setNowPlayingTheme(item.getTitle().toString());
            showNowPlaying();
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow pops one back-stack entry, returning to the screen beneath.
                getSupportFragmentManager().popBackStack();
                return true;
            case R.id.menu_albums:
                showLibrary(new AlbumFragment());
                return true;
            case R.id.menu_artists:
                showLibrary(new ArtistFragment());
                return true;
            case R.id.menu_now_playing:
                showNowPlaying();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLibrary(Fragment fragment) {
        // Pops every back-stack entry at once; the replace is then not added to the stack, so the
        // new list becomes the root and back leaves the activity.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showNowPlaying() {
        // Example: the theme Perfecto3 gives "com.evdatix.musicplayer.nowplaying.Perfecto3",
        // created by reflection, which needs a public no-argument constructor.
        String style = NowPlayingFragment.class.getPackage().getName() + "." + PreferencesUtility.getInstance(this).getNowPlayingTheme();
        openFragment(Fragment.instantiate(this, style));
    }

    /**
     * Shows the fragment over the current screen; back returns to it.
     */
    public void openFragment(Fragment fragment) {
        // Adding to the back stack also triggers the listener in onCreate, which sets the toolbar
        // for the new screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }
}
