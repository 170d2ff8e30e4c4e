/*
 * Closes the sort dialog and reruns applyFilterAndSort with the lowercased query, keeping the
 * activity's current listFilterMode and passing 6 as the last argument.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.view.View;

public final class SortByCategoryClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public SortByCategoryClickListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sortListDialog.dismiss();
        CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(activity.sightAdapter, activity.searchView.getQuery().toString().toLowerCase(), activity.listFilterMode, 6);
    }
}
