/*
 * Click handler that opens the app's store listing through Utils.openUriForActionView.
 */
package app.upgrade;

import android.net.Uri;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.Utils;

public final class StoreLinkClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;

    public StoreLinkClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The URI is fixed, including its query parameters, and is opened with the activity's
        // context.
        Utils.openUriForActionView(activity.getContext(), Uri.parse("https://play.google.com/store/apps/details?id=com.example.tourguide&hl=en&referrer=utm_source%3Dstandalone"));
    }

}
