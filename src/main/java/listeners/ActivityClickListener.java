package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

/**
 * 3: Next of the walk-name step, opening the attractions step in the chosen map or list mode.
 * 4: a screen's back button.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int action;

    public ActivityClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 3:
                // Action 3 must only be given a CWNameActivity, or this cast fails.
                CWNameActivity nameActivity = (CWNameActivity) activity;
                Intent intent = new Intent(nameActivity, CWSelectAttractionsActivity.class);
                // true opens the attractions step in list mode, false in map mode.
                intent.putExtra("isLstBtnChecked", nameActivity.listRadio.isChecked());
                // For result, so that this step closes too when a later step saves.
                nameActivity.startActivityForResult(intent, 0);
                break;
            case 4:
                // Goes through onBackPressed so the screen's own back handling runs.
                activity.onBackPressed();
                break;
        }
    }
}
