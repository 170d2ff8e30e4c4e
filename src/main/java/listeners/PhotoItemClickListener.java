package listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.custom_walk.DeletePhotoClickListener;
import com.calvaza.android.guide.main.helpers.GalleryViewActivity;
import com.calvaza.android.u33.R;

import java.util.ArrayList;

/**
 * A photo page of a personal place: 0 its delete button (asks first), 1 the image, opening the
 * full-screen gallery there. The pager's activity is the tapped view's context.
 */
public final class PhotoItemClickListener implements View.OnClickListener {
    public final CsLocViewActivity.PhotoPagerAdapter adapter;
    public final int position;
    public final int action;

    public PhotoItemClickListener(CsLocViewActivity.PhotoPagerAdapter adapter, int position, int action) {
        this.adapter = adapter;
        this.position = position;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The pager's context must be a CsLocViewActivity, or this cast fails.
        CsLocViewActivity activity = (CsLocViewActivity) view.getContext();
        if (action == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
            // Not cancelable, so only the buttons close it. Cancel is the positive button and
            // Delete the negative one, so swapping them swaps what each does.
            builder.setTitle(null).setMessage("Are you sure to remove this photo?")
                    .setCancelable(false)
                    .setPositiveButton("Cancel", new CancelDialogListener())
                    .setNegativeButton("Delete", new DeletePhotoClickListener(activity, activity.photos.get(position)));
            builder.create().show();
        } else {
            // A copy: the gallery keeps the list it is given and clears it for the next gallery.
            GalleryViewActivity.setImageList(new ArrayList<>(activity.photoFiles));
            Intent intent = new Intent(activity, GalleryViewActivity.class);
            intent.putExtra("index", position);
            activity.startActivity(intent);
        }
    }
}
