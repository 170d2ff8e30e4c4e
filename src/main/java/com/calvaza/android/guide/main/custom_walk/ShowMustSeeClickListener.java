/*
 * Same as ShowAllSightsClickListener except that it passes 1 instead of 0; it closes the sort
 * dialog and reruns applyFilterAndSort with the lowercased query.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.view.View;

public final class ShowMustSeeClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public ShowMustSeeClickListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sortListDialog.dismiss();
        CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(activity.sightAdapter, activity.searchView.getQuery().toString().toLowerCase(), 1, 4);
    }
}
