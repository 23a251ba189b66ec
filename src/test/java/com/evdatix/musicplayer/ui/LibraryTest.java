/*
 * Robolectric tests of the album and artist lists in MainActivity. They cover sort order, the grid
 * or list layout saved in preferences, the empty view, and search through the toolbar's search
 * item. They also cover opening a detail page and returning, and recolouring on an accent change.
 * startWithSongs adds three albums by two artists and then starts the activity; a test that needs
 * more albums adds them before calling it. Some tests hold AsyncTask work in a list so that it
 * runs late.
 */
package com.evdatix.musicplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.evdatix.musicplayer.Device;
import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.ui.activities.MainActivity;
import com.evdatix.musicplayer.ui.fragments.AlbumFragment;
import com.evdatix.musicplayer.ui.fragments.AlbumInternalFragment;
import com.evdatix.musicplayer.ui.fragments.ArtistInternalFragment;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    MainActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    private void startWithSongs() {
        Device.addAlbum("Night Ferries", "The Lanterns", "Copper Sky");
        Device.addAlbum("Harbour Lights", "The Lanterns", "Morning Tide", "Paper Boats");
        Device.addAlbum("Dust Roads", "Mara Quill", "Red Clay");
        activity = Device.start();
    }

    /**
     * Looks a list up by id in the current layout; used for both the album and the artist lists.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Opens the search box as a tap on its icon does; it must stay open.
     */
    private SearchView openSearch() {
        Menu menu = Device.menu(activity, R.id.main_toolbar);
        // performIdentifierAction goes through the same menu handling as a tap on the icon, and
        // idling lets the expansion settle before the check.
        menu.performIdentifierAction(R.id.search, 0);
        Device.idle();
        assertTrue(menu.findItem(R.id.search).isActionViewExpanded());
        return (SearchView) menu.findItem(R.id.search).getActionView();
    }

    @Test
    public void albumsShowInTheSavedLayoutAndTheMenuSwitchesIt() {
        startWithSongs();
        // Albums are sorted by title. At full progress, the fast scroller's section label is the
        // first letter of the last title: N for Night Ferries.
        assertEquals(Arrays.asList("Dust Roads", "Harbour Lights", "Night Ferries"), Device.rows(list(R.id.recycler_view_album_frag)));
        assertEquals("N", ((FastScrollRecyclerView) list(R.id.recycler_view_album_frag)).scrollToPositionAtProgress(1f));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_song).getVisibility());
        // The list starts as a two-column grid. Choosing list view sets one column, stores false
        // in preferences and swaps which of the two layout items is visible.
        assertEquals(2, ((GridLayoutManager) list(R.id.recycler_view_album_frag).getLayoutManager()).getSpanCount());

        Menu menu = Device.menu(activity, R.id.main_toolbar);
        assertFalse(menu.findItem(R.id.menu_show_as_grid).isVisible());
        Device.select(activity, menu.findItem(R.id.menu_show_as_list));
        assertEquals(1, ((GridLayoutManager) list(R.id.recycler_view_album_frag).getLayoutManager()).getSpanCount());
        assertFalse(PreferencesUtility.getInstance(activity).isAlbumsInGrid());
        // The menu is fetched again after the switch, so the check reads the items' new
        // visibility.
        menu = Device.menu(activity, R.id.main_toolbar);
        assertTrue(menu.findItem(R.id.menu_show_as_grid).isVisible());
        assertFalse(menu.findItem(R.id.menu_show_as_list).isVisible());
    }

    @Test
    public void anEmptyDeviceShowsTheEmptyView() {
        activity = Device.start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_song).getVisibility());
    }

    @Test
    public void searchShowsAtMostSevenMatchesAndIsRecorded() throws Exception {
        // Adds nine albums, Album 1 to Album 9, which with the three from startWithSongs make
        // twelve. The query "bum" matches all nine, but the list is expected to stop at seven,
        // starting with Album 1.
        for (int i = 1; i <= 9; i++) {
            Device.addAlbum("Album " + i, "The Lanterns", "Song " + i);
        }
        startWithSongs();
        final RecyclerView albums = list(R.id.recycler_view_album_frag);
        SearchView search = openSearch();

        search.setQuery("bum", false);
        // Search results arrive later, so each query waits for its expected rows rather than
        // checking at once.
        Device.waitFor(() -> Device.rows(albums).size() == 7);
        assertEquals("Album 1", Device.rows(albums).get(0));
        // Only this query is submitted (second argument true), and the history database must hold
        // exactly one "roads" row. A blank query restores all twelve albums without waiting.
        search.setQuery("roads", true);
        Device.waitFor(() -> Device.rows(albums).equals(Arrays.asList("Dust Roads")));
        search.setQuery("nothing like it", false);
        Device.waitFor(() -> Device.rows(albums).isEmpty());
        search.setQuery("  ", false);
        assertEquals(12, albums.getAdapter().getItemCount());

        // Flag 0 is SQLiteDatabase.OPEN_READWRITE.
        SQLiteDatabase history = SQLiteDatabase.openDatabase(activity.getDatabasePath("searchhistory.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.longForQuery(history,
                "SELECT count(*) FROM searchhistory WHERE searchstring=?", new String[]{"roads"}));
    }

    @Test
    public void tappingAnAlbumOpensItsPageAndBackRestoresTheList() {
        startWithSongs();
        // In title order, row 1 is Harbour Lights. Its page replaces the list, shows the album
        // name in the collapsing toolbar and hides the main toolbar.
        list(R.id.recycler_view_album_frag).getChildAt(1).performClick();
        Device.idle();
        assertTrue(current() instanceof AlbumInternalFragment);
        assertEquals("Harbour Lights", String.valueOf(((android.support.design.widget.CollapsingToolbarLayout)
                activity.findViewById(R.id.album_internal_collapsing_toolbar)).getTitle()));
        assertEquals(View.GONE, activity.findViewById(R.id.main_toolbar).getVisibility());

        // Popping the back stack must bring back the album list, the main toolbar and the search
        // item.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Device.idle();
        assertTrue(current() instanceof AlbumFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_toolbar).getVisibility());
        assertTrue(Device.menu(activity, R.id.main_toolbar).findItem(R.id.search).isVisible());
    }

    @Test
    public void artistsListSearchAndOpen() throws Exception {
        startWithSongs();
        Device.select(activity, R.id.menu_artists);
        final RecyclerView artists = list(R.id.recycler_view_artist_frag);
        // Artists are sorted by name.
        assertEquals(Arrays.asList("Mara Quill", "The Lanterns"), Device.rows(artists));

        // The layout switch on the artist list sets one column and saves the artists' own
        // preference.
        Device.select(activity, Device.menu(activity, R.id.main_toolbar).findItem(R.id.menu_show_as_list));
        assertEquals(1, ((GridLayoutManager) artists.getLayoutManager()).getSpanCount());
        assertFalse(PreferencesUtility.getInstance(activity).isArtistsInGrid());

        // "lant" filters the list down to The Lanterns. Tapping that row opens the artist page
        // titled with the artist's name.
        openSearch().setQuery("lant", false);
        Device.waitFor(() -> Device.rows(artists).equals(Arrays.asList("The Lanterns")));
        artists.getChildAt(0).performClick();
        Device.idle();
        assertEquals("The Lanterns", String.valueOf(((android.support.design.widget.CollapsingToolbarLayout)
                activity.findViewById(R.id.artist_internal_collapsing_toolbar)).getTitle()));
        assertTrue(current() instanceof ArtistInternalFragment);
    }

    @Test
    public void searchingOrSwitchingBeforeAListLoadsKeepsIt() {
        ArrayList<Runnable> held = new ArrayList<>();
        // Queued AsyncTask work is kept in held instead of running, so the list's load is still
        // pending while the test searches, clears the search and switches layout. The held tasks
        // then run, and the list must end with all its rows: three albums or two artists.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        startWithSongs();
        for (int listId : new int[]{R.id.recycler_view_album_frag, R.id.recycler_view_artist_frag}) {
            if (listId == R.id.recycler_view_artist_frag) {
                Device.select(activity, R.id.menu_artists);
            }
            SearchView search = openSearch();
            search.setQuery("lant", false);
            search.setQuery("", false);
            Device.select(activity, Device.menu(activity, R.id.main_toolbar).findItem(R.id.menu_show_as_list));
            // Runs over a copy, so tasks queued while these run do not disturb the loop. held is
            // emptied afterwards.
            new ArrayList<>(held).forEach(Runnable::run);
            held.clear();
            Device.idle();
            assertEquals(listId == R.id.recycler_view_album_frag ? 3 : 2, Device.rows(list(listId)).size());
        }
    }

    @Test
    public void anAccentChangeRecoloursTheFastScroller() {
        startWithSongs();
        // Committing the accent preference is expected to recolour the fast scroller at once, read
        // from its private thumb colour field. 0xff00ff00 is #00ff00 with full alpha.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PreferencesUtility.ACCENT_COLOR, "#00ff00").commit();
        Object scrollbar = ReflectionHelpers.getField(list(R.id.recycler_view_album_frag), "mScrollbar");
        assertEquals(0xff00ff00, (int) ReflectionHelpers.getField(scrollbar, "mThumbActiveColor"));
    }
}
