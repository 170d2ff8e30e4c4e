package com.google.android.material.snackbar;

import android.app.Activity;
import android.view.View;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

import customwalk.SightItemClickListener;

/**
 * A row of the attractions list (1): opens its sight.
 */
public final class SightRowClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity.SightListAdapter adapter;
    public final Sight sight;
    public final int action;

    public SightRowClickListener(CWSelectAttractionsActivity.SightListAdapter adapter, Sight sight, int action) {
        this.adapter = adapter;
        this.sight = sight;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Other action values leave the tap unhandled. openSight opens the sight without its
        // options menu.
        if (action == 1) {
            // The adapter was made with the activity as its context.
            SightItemClickListener.openSight((Activity) adapter.getContext(), sight);
        }
    }
}
