/*
 * Closes the sort dialog and reruns applyFilterAndSort with the lowercased query, keeping the
 * activity's current listFilterMode and passing 4, the same last value the show-all and must-see
 * listeners pass.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.view.View;

public final class SortByNameClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public SortByNameClickListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sortListDialog.dismiss();
        CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(activity.sightAdapter, activity.searchView.getQuery().toString().toLowerCase(), activity.listFilterMode, 4);
    }
}
