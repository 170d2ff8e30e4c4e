package handlers;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.util.Utils;

/**
 * Hides the keyboard of the sight search whenever the list starts or stops scrolling.
 */
public final class SightScrollListener extends RecyclerView.OnScrollListener {

    public final AttractionsActivity activity;

    public SightScrollListener(AttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Runs on every state change, including when scrolling stops.
        Utils.hideSoftKeyboardIfFocused(activity.searchView);
    }
}
