package listeners;

import androidx.viewpager2.widget.ViewPager2;

import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;

/**
 * Updates the photo counter of the sight screen when another page is shown.
 */
public final class PhotoPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final SfgSightInfoViewActivity activity;

    public PhotoPageChangeListener(SfgSightInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The new position is not passed on, so togglePosition must find the page itself.
        activity.togglePosition();
    }
}
