package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.guide.main.discovery.DscWalkInfoViewActivity;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;

import java.util.ArrayList;

/**
 * Opens the full-screen gallery at the tapped page of a pager. kind 0 is the discovery walk
 * gallery, 1 the sight photos; the pager's activity is the tapped view's context.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final int position;
    public final int kind;

    public ImageClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The activity must match kind: DscWalkInfoViewActivity for 0 and SfgSightInfoViewActivity
        // otherwise, or the cast fails.
        Activity activity = (Activity) v.getContext();
        if (kind == 0) {
            // The galleries list is handed over as is, not copied.
            GalleryViewActivity.setDiscoveryList(((DscWalkInfoViewActivity) activity).galleries);
        } else {
            // A copy: the gallery keeps the list it is given and clears it for the next gallery.
            GalleryViewActivity.setImageList(new ArrayList<>(((SfgSightInfoViewActivity) activity).imagePaths));
        }
        Intent intent = new Intent(activity, GalleryViewActivity.class);
        // The gallery opens at the tapped page.
        intent.putExtra("index", position);
        activity.startActivity(intent);
    }
}
