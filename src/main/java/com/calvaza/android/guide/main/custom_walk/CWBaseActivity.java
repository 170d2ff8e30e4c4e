/*
 * Base for the custom walk builder screens. It holds the walk being edited in static fields so
 * that every step screen works on the same Tour and sight list. onCreate sets up that shared state
 * once per builder run, guarded by initPending, and wires the common navigation bar.
 * saveCustomTour validates and stores the walk, then resets the flags so the next run starts
 * fresh. finishAfterResult lets screens still open in the chain close themselves after the save.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup2.BackupData;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import customwalk.ButtonClickListener;

public class CWBaseActivity extends AppCompatActivityLocationBase {
    public FrameLayout contentFrame;
    public TextView titleView, editView;
    public ImageView previousView, nextView;
    public ImageButton backButton, tipsButton, saveButton;
    /**
     * Static, so the walk and these flags outlive any one screen. Every step reads and writes this
     * same Tour.
     */
    public static Tour customTour;
    public static ArrayList allSights;
    /**
     * True means the next builder screen to be created reloads allSights and, outside edit mode,
     * starts a new Tour.
     */
    public static boolean initPending = true;
    public static boolean editMode;
    public static boolean finishAfterResult;
    /**
     * True means sights are reordered automatically by distance before display or save. Edit mode
     * and any completed sort switch it off, so an order the user has already seen is kept.
     */
    public static boolean autoSort = true;
    public static int savedTourId = -1;

    public static void setCustomTour(Tour tour) {
        customTour = tour;
    }

    public static void setCustomTourInEditMode(boolean editMode) {
        CWBaseActivity.editMode = editMode;
        autoSort = !editMode;
    }

    /**
     * Greedy nearest-neighbour ordering from the first sight, which stays fixed. For each root i,
     * the remaining sights are sorted by distance to arr[i], so arr[i+1] ends up nearest to
     * arr[i]. With A first and B at 2 km, C at 1 km from A, C moves to second. Distance calls grow
     * with the cube of the list size. It needs customTour to be set.
     */
    public static void sortSights(List<Sight> arr) {
        Sight root, sightJ, sightK;
        double distRootJ, distRootK;
        for (int i = 0; i < arr.size(); i++) {
            for (int j = i + 1; j < arr.size(); j++) {
                for (int k = j + 1; k < arr.size(); k++) {
                    root = arr.get(i);
                    sightJ = arr.get(j);
                    sightK = arr.get(k);
                    distRootJ = GeoUtils.distanceKm(root.getLocationLat(),
                            root.getLocationLon(),
                            sightJ.getLocationLat(),
                            sightJ.getLocationLon());
                    distRootK = GeoUtils.distanceKm(root.getLocationLat(),
                            root.getLocationLon(),
                            sightK.getLocationLat(),
                            sightK.getLocationLon());
                    if (distRootK < distRootJ) {
                        Utils.printMsg("Switching sights...");
                        Collections.swap(arr, j, k);
                    }
                }
            }
        }
        autoSort = false;
        // The stored distance and duration no longer match the new order, so they are zeroed.
        customTour.setDistanceInMeters(0.0);
        customTour.setDurationInMinutes(0.0);
        Utils.showToastDebug("Automatically resorted sights.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate runs first. Nothing else is set up when the map library fails.
        if (MapUtils.failedSKMapLibrary(this)) return;
        if (initPending) {
            initPending = false;
            allSights = new ArrayList(BackupData.getInstance().getAllSights());
            // In edit mode the existing tour, given beforehand through setCustomTour, is kept
            // instead of a new one.
            if (!editMode) {
                customTour = new Tour();
                customTour.setCustomTour(true);
            }
        }

        setContentView(R.layout.custom_tour_main_container);
        contentFrame = findViewById(R.id.customTourFrame);
        titleView = findViewById(R.id.fragmentTitle);
        previousView = findViewById(R.id.previousFragment);
        nextView = findViewById(R.id.nextFragment);
        backButton = findViewById(R.id.back);
        tipsButton = findViewById(R.id.tips);
        saveButton = findViewById(R.id.save);
        editView = findViewById(R.id.edit);
        // The numbers passed to the listener select which action each button triggers.
        previousView.setOnClickListener(new ButtonClickListener(this, 0));
        backButton.setOnClickListener(new ButtonClickListener(this, 1));
        tipsButton.setOnClickListener(new ButtonClickListener(this, 2));
        saveButton.setOnClickListener(new ButtonClickListener(this, 3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every builder screen clears these when destroyed.
        finishAfterResult = false;
        savedTourId = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once a save has set the flag, a screen receiving a result closes too, unwinding the
        // builder back to where it was opened.
        if (finishAfterResult) {
            finish();
        }
    }

    public final void saveCustomTour() {
        // A walk needs a non-blank name and at least two sights. Otherwise a dialog is shown and
        // nothing is saved.
        if (customTour.getTourName().trim().equals("")) {
            Utils.showBasicOkDialog(null, getString(R.string.cs_undefined_tour_name), this);
        } else if (customTour.getTourSights().size() < 2) {
            Utils.showBasicOkDialog(null, getString(R.string.cs_minimum_num_sights), this);
        } else {
            if (autoSort) {
                sortSights(customTour.getTourSights());
            }
            // All flags are reset before the save, so the next builder run starts with a new tour
            // and the lists on the main screen and walk info screen reload.
            autoSort = true;
            finishAfterResult = true;
            initPending = true;
            MainActivity.forceRefresh = true;
            WalkInfoViewBaseActivity.forceRefresh = true;
            customTour.setTourName(customTour.getTourName().trim());
            savedTourId = BackupData.getInstance().saveTour(customTour);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAfterResult = false;
        // Backing out of the name screen leaves the builder, so the next run must reinitialise.
        if (this instanceof CWNameActivity) {
            initPending = true;
            WalkInfoViewBaseActivity.forceRefresh = true;
        }
    }
}
