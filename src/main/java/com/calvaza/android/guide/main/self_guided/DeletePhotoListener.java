/*
 * Runs when the Delete choice of the photo confirmation dialog is clicked. It deletes the photo
 * from backup storage, then from the activity's path and photo lists, and refreshes the pager and
 * position label.
 */
package com.calvaza.android.guide.main.self_guided;

import android.content.DialogInterface;

import app.backup2.BackupData;

import com.calvaza.android.entity.Photo;

public final class DeletePhotoListener implements DialogInterface.OnClickListener {
    public final SfgSightInfoViewActivity activity;
    public final Photo photo;

    public DeletePhotoListener(SfgSightInfoViewActivity activity, Photo photo) {

        super();
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.cancel();

        if (photo == null) return;
        BackupData.getInstance(activity.getContext()).deletePhoto(photo);

        // The path is removed by the current page index and the photo by identity. Deleting page
        // index 2, for example, moves the pager to index 1.
        int current = activity.viewPager.getCurrentItem();
        activity.imagePaths.remove(current);
        activity.photos.remove(photo);
        activity.photoAdapter.notifyDataSetChanged();
        activity.viewPager.setCurrentItem(current > 0 ? current - 1 : 0);
        activity.togglePosition();
    }
}
