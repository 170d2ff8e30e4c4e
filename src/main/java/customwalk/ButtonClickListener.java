package customwalk;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CsWalkHelpActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;

/**
 * Buttons shared by every custom-walk step: 0 previous step, 1 leave the walk editor, 2 tips,
 * 3 save.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final CWBaseActivity activity;
    public final int button;

    public ButtonClickListener(CWBaseActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        switch (button) {
            case 0:
                // Goes through onBackPressed so the step's own back handling runs.
                activity.onBackPressed();
                break;
            case 1:
                // Unwinds every step like a save does, but drops the draft instead of saving it.
                CWBaseActivity.initPending = true;
                // These statics are set before finish(), so the steps below see them when they
                // return.
                CWBaseActivity.finishAfterResult = true;
                WalkInfoViewBaseActivity.forceRefresh = true;
                activity.finish();
                break;
            case 2:
                // Tips open on top, and the draft stays as it is.
                activity.startActivity(new Intent(activity, CsWalkHelpActivity.class));
                break;
            case 3:
                activity.saveCustomTour();
                break;
        }
    }
}
