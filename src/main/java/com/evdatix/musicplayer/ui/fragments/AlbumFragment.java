/*
 * Shows the device's albums in a fast-scroll list that can switch between a two-column grid and a
 * single column, and filters it through the action-bar search box. onCreateView starts the
 * loadAlbums task, and when it finishes initRV builds the layout manager, the adapter over
 * albumList and the divider. Each change of search text cancels the pending SearchAlbums task and
 * queues a new one on a single-thread executor; its result replaces the adapter's contents, and a
 * blank query puts albumList back. The grid/list menu items store the preference and rebuild the
 * list, and BaseActivity's color callbacks recolor the scroller or redraw the items.
 */
package com.evdatix.musicplayer.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdatix.musicplayer.R;
import com.evdatix.musicplayer.adapters.AlbumAdapter;
import com.evdatix.musicplayer.listeners.ColorChangeListener;
import com.evdatix.musicplayer.loaders.AlbumLoader;
import com.evdatix.musicplayer.models.Album;
import com.evdatix.musicplayer.provider.SearchHistory;
import com.evdatix.musicplayer.ui.activities.BaseActivity;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.DividerItemDecoration;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlbumFragment extends Fragment implements SearchView.OnQueryTextListener, ColorChangeListener {
    /**
     * Obtained in onCreateView; hideInputManager checks it for null because the menu's search box
     * can exist without it.
     */
    private InputMethodManager mImm;
    FastScrollRecyclerView recyclerView;
    ArrayList<Album> albumList;
    ProgressBar progressBar;
    View rootView;
    PreferencesUtility preferences;
    AlbumAdapter adapter;
    TextView emptyView;
    SearchView searchView;
    /**
     * The single search that is running, if any; it is cancelled and replaced on each new query
     * and set back to null in showResults.
     */
    private AsyncTask mSearchTask = null;
    private ArrayList<Object> mSearchResults = new ArrayList();
    /**
     * With one thread, search tasks run one at a time in the order they were submitted.
     */
    private final Executor mSearchExecutor = Executors.newSingleThreadExecutor();
    private final Executor mAlbumExecutor = Executors.newSingleThreadExecutor();
    /**
     * Last search text seen; it lets repeated change events with the same text be skipped and is
     * what hideInputManager records in the search history.
     */
    String query;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Does nothing until onCreateOptionsMenu has created the search box; otherwise it hides the
     * keyboard, drops focus and saves the current query to SearchHistory.
     */
    public void hideInputManager() {
        if (searchView != null) {
            if (mImm != null)
                mImm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
            SearchHistory.getInstance(getActivity()).addSearchString(query);
        }
    }

    /**
     * Grid mode shows no dividers and removes any stored one. List mode replaces it with a new
     * divider.
     */
    public void initItemDecoration() {
        if (preferences.isAlbumsInGrid()) {
            if (mItemDecoration != null)
                recyclerView.removeItemDecoration(mItemDecoration);
        } else {
            // Removing the old divider first keeps dividers from piling up, since initRV calls
            // this again on every grid/list toggle.
            if (mItemDecoration != null)
                recyclerView.removeItemDecoration(mItemDecoration);
            mItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(mItemDecoration);
        }
    }

    /**
     * Builds a new layout manager and a new adapter over albumList on each call, so it has to run
     * after albumList is loaded; it is called from showAlbums and from both menu toggles. Grid
     * mode uses 2 spans per row and list mode uses 1, so the same GridLayoutManager type serves
     * both.
     */
    public void initRV() {

        if (preferences.isAlbumsInGrid()) {
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
        }

        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new AlbumAdapter(getActivity(), albumList);
        recyclerView.setAdapter(adapter);
        // The divider needs the activity as its context, so decoration is skipped while the
        // fragment is detached.
        if (getActivity() != null) {
            initItemDecoration();
        }
    }

    @Override
    public void onAccentColorChanged(String color) {
        // The color is read again from preferences rather than taken from the argument; the check
        // skips detached fragments.
        if (getActivity() != null) {
            recyclerView.setThumbColor(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity()).getAccentThemeColor()));
            recyclerView.setPopupBgColor(ColorUtil.getColor(PreferencesUtility.getInstance(getActivity()).getAccentThemeColor()));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    /**
     * Initializes the items in the action bar menu.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The inflater to be used to inflate the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_album_fragment, menu);

        // Get the SearchView and listen for query changes
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Routes every text change and submit to onQueryTextChange and onQueryTextSubmit below.
        searchView.setOnQueryTextListener(this);

        searchView.setQueryHint(getString(R.string.search_albums));

    }

    /**
     * Inflates the layout for this fragment and starts loading the albums.
     *
     * @param inflater  Layout inflater.
     * @param container Viewgroup container. Not used.
     * @param savedInstanceState Bundle. Not used.
     * @return View. Return the layout view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater
                .inflate(R.layout.fragment_album_card, null);
        recyclerView = rootView.findViewById(R.id.recycler_view_album_frag);
        progressBar = rootView.findViewById(R.id.progressBar);
        preferences = PreferencesUtility.getInstance(getActivity());
        // Kept for hideInputManager, which hides the keyboard after a search is submitted.
        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        emptyView = rootView.findViewById(R.id.empty_song);
        recyclerView.setThumbColor(ColorUtil.getColor(preferences.getAccentThemeColor()));
        recyclerView.setPopupBgColor(ColorUtil.getColor(preferences.getAccentThemeColor()));
        ((BaseActivity) getActivity()).setColorChangeListener(this);
        // Loads the albums off the UI thread; the progress bar stays visible until showAlbums
        // runs.
        new loadAlbums().execute(new String[0]);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The new mode is saved first because initRV and initItemDecoration read it back from
        // preferences.
        switch (item.getItemId()) {
            case R.id.menu_show_as_grid:
                preferences.setAlbumsInGrid(true);
                initRV();
                break;
            case R.id.menu_show_as_list:
                preferences.setAlbumsInGrid(false);
                initRV();
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ones included, so the selection is always reported
        // as handled.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the item that switches away from the current mode is shown; in grid mode that is
        // the list item.
        if (preferences.isAlbumsInGrid()) {
            menu.findItem(R.id.menu_show_as_list).setVisible(true);
            menu.findItem(R.id.menu_show_as_grid).setVisible(false);
        } else {
            menu.findItem(R.id.menu_show_as_grid).setVisible(true);
            menu.findItem(R.id.menu_show_as_list).setVisible(false);
        }
    }

    @Override
    public void onPrimaryColorChanged(String color) {
        // Redrawing the items lets the adapter apply the new primary color; before loading there
        // is no adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An event that repeats the current text is ignored, so no task is cancelled or restarted.
        if (!newText.equals(this.query)) {
            if (mSearchTask != null) {
                // cancel(false) does not interrupt the thread, but AsyncTask skips onPostExecute
                // for a cancelled task, so an older search's results never replace newer ones.
                mSearchTask.cancel(false);
                mSearchTask = null;
            }
            this.query = newText;
            // A blank or whitespace-only query restores the full list without starting a search
            // task; before the albums have loaded there is no list yet.
            if (this.query.trim().equals("")) {
                mSearchResults.clear();
                if (adapter != null) {
                    adapter.updateList(albumList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The query is passed as the task's only argument and read back as param[0].
                mSearchTask = new SearchAlbums().executeOnExecutor(mSearchExecutor, new String[]{this.query});
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A submit takes the same path as a text change, then hides the keyboard and records the
        // query.
        onQueryTextChange(s);

        hideInputManager();
        return true;
    }

    /**
     * Raw AsyncTask: doInBackground hands off to searchAlbums on the worker thread and
     * onPostExecute hands off to showResults on the UI thread.
     */
    class SearchAlbums extends AsyncTask {

        /**
         * Searches the album database for the query entered.
         *
         * @param param Search query.
         * @return ArrayList. Return the list of albums, or null if cancelled.
         */
        protected ArrayList<Album> searchAlbums(final String... param) {

            final ArrayList<Album> results = new ArrayList<>(27);

            final ArrayList<Album> albumResults = AlbumLoader.getAlbums(getActivity(), param[0], 7);
            if (!albumResults.isEmpty())
                results.addAll(albumResults);

            // Checked after the query runs, so a search cancelled meanwhile yields null and
            // nothing is shown.
            if (isCancelled())
                return null;

            return results;
        }

        /**
         * Displays the results of the search.
         *
         * @param result ArrayList Search list.
         */
        protected void showResults(final ArrayList<Album> result) {
            super.onPostExecute(result);
            // Clearing the reference means the next query has no finished task to cancel.
            mSearchTask = null;
            // A null result (cancelled) or a missing adapter (albums still loading) leaves the
            // list as it was.
            if (result != null && adapter != null) {
                adapter.updateList(result);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return searchAlbums((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((ArrayList<Album>) o);
        }
    }

    /**
     * Raw AsyncTask that loads the full album list on a worker thread and then sets up the list on
     * the UI thread.
     */
    class loadAlbums extends AsyncTask {

        protected ArrayList<Album> loadAlbumList(String... args) {
            // If the fragment has been detached, albumList is left as it was and that value is
            // returned.
            if (getActivity() != null) {
                albumList = new AlbumLoader().getAlbums(getActivity());
            }
            return albumList;
        }

        protected void showAlbums(ArrayList<Album> a) {
            super.onPostExecute(a);
            if (getActivity() != null) {
                // initRV is called here rather than in onCreateView because albumList only exists
                // once loading has finished.
                initRV();
                progressBar.setVisibility(View.GONE);
                // The empty-state text shows only when loading returned no albums; for example, 0
                // albums shows it and 12 hides it.
                if (albumList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadAlbumList((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showAlbums((ArrayList<Album>) o);
        }
    }


}
