/*
 * Closes the activity's sort dialog and reruns applyFilterAndSort on the sight adapter with the
 * lowercased search query and the arguments 0 and 4.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.view.View;

public final class ShowAllSightsClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public ShowAllSightsClickListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sortListDialog.dismiss();
        CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(activity.sightAdapter, activity.searchView.getQuery().toString().toLowerCase(), 0, 4);
    }
}
