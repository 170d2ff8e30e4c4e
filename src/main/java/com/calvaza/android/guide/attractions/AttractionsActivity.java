/*
 * Shows the self-guided sights as a list that can be searched, filtered to must-see sights and
 * sorted. onCreate loads the sights from BackupData into `sights` and copies them into
 * `displayedSights`. The adapter shows `displayedSights` itself, so filtering and sorting change
 * that one list in place and then notify the adapter. filterSights rebuilds the shown subset and
 * then applies the sort code saved in sortingPrefs again. The static forceRefresh flag makes
 * onResume reload the data, and tapping a row opens the sight's detail screen through
 * InterstitialAdMob.
 */
package com.calvaza.android.guide.attractions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup2.AppPreferences;
import app.backup2.BackupData;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.InterstitialAdMob;
import com.calvaza.android.util.Utils;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import comparators.BaseComparator;
import handlers.SightScrollListener;
import handlers.SightSortKeyFunction;

public class AttractionsActivity extends AppCompatActivityLocationBase {

    /**
     * Static, so any code can set it to ask for a reload on the next onResume, which clears it
     * again.
     */
    public static boolean forceRefresh = false;
    /**
     * The adapter holds this exact list object, so it is cleared and refilled rather than
     * reassigned; a new list would leave the adapter showing the old one.
     */
    public LinkedList<Sight> displayedSights; // only display this subset
    /**
     * Full, unfiltered source that filterSights always reads from.
     */
    public List<Sight> sights;
    public SightListAdapter adapter;
    public AppPreferences sortingPrefs;
    public SearchView searchView;
    public RecyclerView recyclerView;
    public boolean mustSeeOnly = false;
    /**
     * Primary ordering for sort code 5, with SightSortKeyFunction(3) breaking its ties.
     */
    public final BaseComparator baseComparator = new BaseComparator(1);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.attractions_search, R.id.attractionsRootContainer, R.id.footerContainer, true);
        getLayoutInflater().inflate(R.layout.attractions_search_page, findViewById(R.id.attractions_fragment_container));
        getHeader().setVisibility(View.GONE);

        sortingPrefs = new AppPreferences(this);

        recyclerView = findViewById(R.id.recyclerView);
        searchView = findViewById(R.id.searchView);
        ImageButton sortButton = findViewById(R.id.sortButton);

        BackupData backup = BackupData.getInstance(this);
        sights = backup.getSightsSfg();
        // A separate copy, so clearing the displayed list never empties `sights`.
        displayedSights = new LinkedList<>(sights);

        adapter = new SightListAdapter(this, displayedSights, R.layout.attractions_list_row);
        adapter.setOnItemClickListener(new SightListAdapter.SightItemClickListener() {
            @Override
            public void onItemClicked(int selectedPosition) {
                // The position indexes `displayedSights`, the list the adapter draws, so it
                // matches the filtered and sorted order on screen.
                onSightSelected(displayedSights.get(selectedPosition), selectedPosition);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Load the default sorting
        sortSights(1);

        recyclerView.addOnScrollListener(new SightScrollListener(this));

        sortButton.setOnClickListener(view -> {
            // Display a menu with sorting options
            final @SuppressLint("RestrictTo")
            MenuBuilder menuBuilder = new MenuBuilder(AttractionsActivity.this);
            MenuInflater inflater = new MenuInflater(AttractionsActivity.this);
            inflater.inflate(R.menu.popup_attractions_sort, menuBuilder);
            @SuppressLint("RestrictTo")
            MenuPopupHelper optionsMenu = new MenuPopupHelper(AttractionsActivity.this, menuBuilder, view);
            optionsMenu.setForceShowIcon(true);

            // Set Item Click Listener
            menuBuilder.setCallback(new MenuBuilder.Callback() {

                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                    // The must-see item flips the flag and filters again with the current query
                    // before the sort below runs.
                    if (item.getItemId() == R.id.sorting_mustsee) {
                        mustSeeOnly = !mustSeeOnly;
                        item.setChecked(mustSeeOnly);
                        filterSights(searchView.getQuery().toString());
                    }
                    // The menu item's order value is used as the sort code; sortSights saves
                    // whatever value it gets as the last sorting, even one that matches no case.
                    sortSights(item.getOrder());
                    return true;
                }

                @Override
                public void onMenuModeChange(MenuBuilder menu) {
                }
            });

            optionsMenu.show();
        });

        // Setup the search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because onQueryTextChange already filters on
                // every keystroke.
                Utils.hideSoftKeyboardIfFocused(searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterSights(newText);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        processContentView(true, true);

        if(forceRefresh){
            Utils.showToastDebug(getLocalClassName()+".forceRefresh");
            // Reloading resets the shown list to every sight and then reapplies the saved sort
            // code.
            sights =  BackupData.getInstance(this).getSightsSfg();
            displayedSights.clear();
            displayedSights.addAll(sights);
            sortSights(sortingPrefs.getLastSorting());
            adapter.notifyDataSetChanged();
            forceRefresh = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main activity instead of the default finish.
        Utils.openMainActivity(getContext());
    }

    /**
     * Case-insensitive substring match on the name; an empty filter matches every sight, so "bri"
     * keeps "Old Bridge" while "" keeps them all. `filter` must not be null.
     */
    public final void filterSights(String filter) {
        displayedSights.clear();
        String lower = filter.toLowerCase();
        if (mustSeeOnly) {
            for (Sight sight : sights) {
                if (sight.getMustSee() == 1 && sight.getName().toLowerCase().contains(lower))
                    displayedSights.add(sight);
            }
        } else {
            for (Sight sight : sights) {
                if (sight.getName().toLowerCase().contains(lower))
                    displayedSights.add(sight);
            }
        }
        sortSights(sortingPrefs.getLastSorting());
    }

    /**
     * Code 1 sorts by key 0; code 3 sorts by key 1, then key 2; code 5 sorts by baseComparator,
     * then key 3. Other codes leave the order as it is. List.sort is stable, so equal items keep
     * their previous relative order.
     */
    public final void sortSights(int sight_sort){
        switch(sight_sort){
            case 1:
                displayedSights.sort(Comparator.comparing(new SightSortKeyFunction(0)));
                break;
            case 3:
                displayedSights.sort(Comparator.comparing(new SightSortKeyFunction(1)).thenComparing(new SightSortKeyFunction(2)));
                break;
            case 5:
                displayedSights.sort(baseComparator.thenComparing(new SightSortKeyFunction(3)));
                break;
        }

        // Saved so that filterSights and onResume can apply the same ordering again.
        sortingPrefs.setLastSorting(sight_sort);
        adapter.notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
    }

    public void onSightSelected(Sight sight, int position) {
        // A null sight falls back to using the list position as the id.
        int sightId = sight != null ? sight.getSightId() : position;
        Intent intent = new Intent(this, SfgSightInfoViewActivity.class);
        intent.putExtra("sightId", sightId);
        // The detail intent is passed to InterstitialAdMob together with the guide's unlock state
        // instead of being started here.
        InterstitialAdMob.startAdBlock(this, intent,
                Upgrade.isGuideUnlocked());
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // adapter is null until onCreate assigns it, and rows are redrawn only when
        // isLocationMoved reports a move, which updates the distance texts.
        if (adapter != null && isLocationMoved(location))
            adapter.notifyDataSetChanged();
    }

}
