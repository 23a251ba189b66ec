/*
 * Shows the device's artists in a fast-scroll RecyclerView that switches between a two-column grid
 * and a single-column list, and filters them from an action-bar SearchView. onCreateView wires up
 * the views and preferences, then starts loadArtists, which fills the shared artists field; its
 * onPostExecute calls initRV, which builds a fresh layout manager and adapter from that field.
 * Each change in the search box starts a searchArtists task on a single-thread executor, which
 * pushes its result into the same adapter through updateList; clearing the box hands the full
 * artists list back. The hosting activity reports accent and primary color changes through the
 * ColorChangeListener callbacks.
 */
package com.evdatix.musicplayer.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.evdatix.musicplayer.adapters.ArtistAdapter;
import com.evdatix.musicplayer.listeners.ColorChangeListener;
import com.evdatix.musicplayer.loaders.ArtistLoader;
import com.evdatix.musicplayer.models.Artist;
import com.evdatix.musicplayer.provider.SearchHistory;
import com.evdatix.musicplayer.ui.activities.BaseActivity;
import com.evdatix.musicplayer.util.ColorUtil;
import com.evdatix.musicplayer.util.DividerItemDecoration;
import com.evdatix.musicplayer.util.PreferencesUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ArtistFragment extends Fragment implements SearchView.OnQueryTextListener, ColorChangeListener{

    /**
     * Assigned in onCreateView; initRV, initItemDecoration and the menu callbacks read the
     * grid/list choice from here, not from artistsInGrid.
     */
    PreferencesUtility preferences;
    boolean artistsInGrid;
    Handler handler = new Handler(Looper.getMainLooper());

    View rootView;
    FastScrollRecyclerView recyclerView;
    /**
     * The full, unfiltered artist list, written on a background thread by loadArtists; a blank
     * query hands it back to the adapter. It stays null if the activity was gone when loading ran.
     */
    ArrayList<Artist> artists;
    ArtistAdapter adapter;
    SearchView searchView;
    /**
     * The last text seen by onQueryTextChange; comparing against it skips repeated callbacks that
     * carry the same text, and hideInputManager saves it to the search history.
     */
    String query;
    TextView emptyView;
    ProgressBar progressBar;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Holds the pending search, if any; a newer query cancels it, and its own onPostExecute clears
     * it.
     */
    private AsyncTask mSearchTask = null;
    private ArrayList<Object> mSearchResults = new ArrayList<>();
    /**
     * A single thread, so searches run one after another rather than in parallel.
     */
    private final Executor mSearchExecutor = Executors.newSingleThreadExecutor();

    private final Executor mArtistsExecutor = Executors.newSingleThreadExecutor();


    private InputMethodManager mImm;

    class loadArtists extends AsyncTask<String,Void,ArrayList<Artist>>{
        @Override
        protected ArrayList<Artist> doInBackground(String... strings) {
            // The fragment may have detached before this runs; then the field is left as it was
            // and returned unchanged.
            if(getActivity()!=null){
                artists = new ArtistLoader().getArtists(getActivity());
            }
            return artists;
        }

        @Override
        protected void onPostExecute(ArrayList<Artist> s) {
            super.onPostExecute(s);
            if(getActivity()!=null){
                // The adapter is built only after the list exists, so it starts with the loaded
                // artists; an empty library gives size 0, and the empty view is shown in place of
                // the list.
                initRV();
                progressBar.setVisibility(View.GONE);
                if (artists.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyView.setVisibility(View.GONE);
                }
            }

        }
    }

    class searchArtists extends AsyncTask<String, Void, ArrayList<Artist>> {

        @Override
        protected ArrayList<Artist> doInBackground(String... params) {
            ArrayList<Artist> results = new ArrayList<>(27);

            ArrayList<Artist> foundArtists = ArtistLoader.getArtists(getActivity(), params[0], 7);

            if(!foundArtists.isEmpty()){
                results.addAll(foundArtists);
            }

            // cancel(false) does not interrupt the query, so the flag is checked once the query
            // returns; AsyncTask also sends a cancelled task to onCancelled instead of
            // onPostExecute, so a stale result never reaches the adapter.
            if(isCancelled()){
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Artist> result) {
            super.onPostExecute(result);

            // Clearing the slot marks that no search is pending; the adapter check covers a result
            // that arrives before loadArtists has built one.
            mSearchTask = null;
            if (result != null && adapter != null)
            {
                adapter.updateList(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called after a submit: it hides the soft keyboard, takes focus off the search box and adds
     * the current query to the search history. It does nothing until the options menu has created
     * the SearchView.
     */
    public void hideInputManager(){
        if(searchView!=null){
            if(mImm!=null){

                mImm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            searchView.clearFocus();
            SearchHistory.getInstance(getActivity()).addSearchString(query);
        }
    }

    /**
     * Grid mode drops the divider. List mode replaces it with a new one.
     */
    public void initItemDecoration(){
        if(preferences.isArtistsInGrid()){
            if(mItemDecoration!=null){
                recyclerView.removeItemDecoration(mItemDecoration);
            }
        }
        else{
            if(mItemDecoration!=null){
                recyclerView.removeItemDecoration(mItemDecoration);
            }
            // The old divider is removed before a new one is added, so the list keeps at most one
            // however often the mode is toggled.
            mItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(mItemDecoration);
        }
    }

    /**
     * Rebuilds both the layout manager and the adapter on every call, so a mode switch also drops
     * any search filter the old adapter was showing. Span count is 2 for grid and 1 for list; a
     * one-column GridLayoutManager lays rows out like a plain vertical list.
     */
    public void initRV() {

        if(preferences.isArtistsInGrid()){
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        }
        else{
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
        }

        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new ArtistAdapter(getActivity(), artists);
        recyclerView.setAdapter(adapter);
        if(getActivity()!=null)
            initItemDecoration();
    }

    @Override
    public void onAccentColorChanged(String color) {
        if(getActivity()!=null){
            // The color argument is ignored; the accent is read again from preferences, so the
            // scroller shows whatever the preference holds at that moment.
            recyclerView.setThumbColor(ColorUtil.getColor(preferences.getAccentThemeColor()));
            recyclerView.setPopupBgColor(ColorUtil.getColor(preferences.getAccentThemeColor()));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment gets none of the menu callbacks below, so neither the
        // search box nor the grid/list toggle would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_artist_fragment, menu);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_artists));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_artist_card, null);
        recyclerView = rootView.findViewById(R.id.recycler_view_artist_frag);
        emptyView = rootView.findViewById(R.id.empty_song);
        progressBar = rootView.findViewById(R.id.progressBar);
        preferences = PreferencesUtility.getInstance(getActivity());
        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView.setThumbColor(ColorUtil.getColor(preferences.getAccentThemeColor()));
        recyclerView.setPopupBgColor(ColorUtil.getColor(preferences.getAccentThemeColor()));
        ((BaseActivity)getActivity()).setColorChangeListener(this);
        // Runs off the main thread; the progress bar stays visible until onPostExecute hides it.
        new loadArtists().execute();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_show_as_grid:
                preferences.setArtistsInGrid(true);
                initRV();
                break;
            case R.id.menu_show_as_list:
                preferences.setArtistsInGrid(false);
                initRV();
                break;
        }
        // Returns true for every item, including ones not handled here, so each selection is
        // reported as consumed.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        artistsInGrid = preferences.isArtistsInGrid();
        // Only the option that leaves the current mode is shown: grid mode offers the list option,
        // and list mode offers the grid option.
        if(preferences.isArtistsInGrid()){
            menu.findItem(R.id.menu_show_as_list).setVisible(true);
            menu.findItem(R.id.menu_show_as_grid).setVisible(false);
        }
        else{
            menu.findItem(R.id.menu_show_as_grid).setVisible(true);
            menu.findItem(R.id.menu_show_as_list).setVisible(false);
        }
    }

    @Override
    public void onPrimaryColorChanged(String color) {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Identical text returns early, so receiving the same text again neither cancels nor
        // restarts the pending search.
        if (!newText.equals(query)) {
            if (mSearchTask != null) {
                mSearchTask.cancel(false);
                mSearchTask = null;
            }
            query = newText;
            // Blank or whitespace-only text restores the full artist list without a query; before
            // the artists have loaded there is no list yet.
            if (query.trim().equals("")) {
                mSearchResults.clear();
                if (adapter != null) {
                    adapter.updateList(artists);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Runs on mSearchExecutor rather than the default executor, so it queues behind
                // any search still running.
                mSearchTask = new searchArtists().executeOnExecutor(mSearchExecutor, query);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Reuses the change path, which does nothing when the submitted text equals the last
        // query, then closes the keyboard and records the history entry.
        onQueryTextChange(query);
        hideInputManager();
        return true;
    }
}
