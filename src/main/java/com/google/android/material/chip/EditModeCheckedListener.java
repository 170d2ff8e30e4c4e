package com.google.android.material.chip;

import android.widget.CompoundButton;

import com.calvaza.android.guide.main.custom_walk.CsLocManageActivity;

/**
 * The Edit toggle of the personal places list (1): shows or hides the rows' delete check boxes.
 */
public final class EditModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CsLocManageActivity activity;
    public final int action;

    public EditModeCheckedListener(CsLocManageActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Other action values do nothing.
        if (action == 1) {
            activity.adapter.setInEditMode(checked);
            // -1 means no row selected, so no selection carries across a mode change.
            activity.adapter.selectedPosition = -1;
            // Redraws every row so the check boxes show or hide at once.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
