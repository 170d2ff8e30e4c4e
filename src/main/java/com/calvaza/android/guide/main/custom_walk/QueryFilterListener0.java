package com.calvaza.android.guide.main.custom_walk;

import android.view.View;

/**
 * Applies filter 0 with mode 4, keeping the current search text.
 */
public final class QueryFilterListener0 implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public QueryFilterListener0(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sortListDialog.dismiss();
        CWSelectAttractionsActivity.SightListAdapter.applyFilterAndSort(activity.sightAdapter, activity.searchView.getQuery().toString().toLowerCase(), 0, 4);
    }
}
