/*
 * When the inherited forceRefresh flag is set, reloads the walk info with initWalkInfo and clears
 * the flag before the base onResume runs; description text size requests are ignored here.
 */
package com.calvaza.android.guide.main.custom_walk;

import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.util.Utils;

public class CsWalkInfoViewActivity extends WalkInfoViewBaseActivity {

    @Override
    public void onResume() {
        if (forceRefresh) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            initWalkInfo();
            forceRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void applyDescriptionTextSize(boolean textSizeLarge) {

    }


}
